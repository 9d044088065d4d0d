/*
 * Start screen that sends the user to recording, the recordings list or the effects screen.
 * onCreate hides the menu container and, only when Play services report SUCCESS, loads a banner
 * and two interstitials. The start interstitial shows itself once loaded; when it closes or fails
 * to load, the menu appears and, if a current recording exists, the effects screen opens directly.
 * onResume rechecks the recording, updates the start label and rebinds the click handlers. Back
 * shows the second interstitial when it has loaded.
 */
package com.almefen.changer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.almefen.changer.customComponents.AutoResizeTextView;
import com.almefen.changer.helpers.FileHelper;
import com.almefen.changer.helpers.FontsHelper;

public class MainMenuActivity extends Activity {
	ImageView startRecordI, myRecordI;
	AutoResizeTextView startRecordT, myRecordT;
	FontsHelper fonts;
	AdView adView;
	ProgressBar progressBar1;
	LinearLayout containerL;
	boolean currentRecordingExist = false;
	InterstitialAd interstitialStartAd;
	InterstitialAd interstitialAd;
	
	/**
	 * Loaded in advance for onBackPressed; its onAdOpened finishes this activity, so showing it
	 * takes the place of the normal back handling.
	 */
	void initialiseInterestial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adMobInterstitial));
		final AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				
			}

			@Override
			public void onAdOpened() {
				finish();
			}

			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
	}
	
	void initialiseInterestialOnStart(){
		interstitialStartAd = new InterstitialAd(this);
		interstitialStartAd.setAdUnitId(getString(R.string.adMobInterstitialStart));
		final AdRequest adRequest = new AdRequest.Builder().build();
		interstitialStartAd.loadAd(adRequest);
		
		interstitialStartAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialStartAd.show();
			}

			// ProgressBar.VISIBLE and GONE are the View visibility constants, so this shows the
			// menu container and hides the spinner, the same as onAdClosed does.
			@Override
			public void onAdFailedToLoad(int errorCode) {
				containerL.setVisibility(ProgressBar.VISIBLE);
				progressBar1.setVisibility(ProgressBar.GONE);
				
				if(currentRecordingExist){
					startRecordT.setText(getString(R.string.currentRecording));
					openEffectsActivity();
				}
				else{
					startRecordT.setText(getString(R.string.startRecording));
				}
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdClosed() {
				containerL.setVisibility(ProgressBar.VISIBLE);
				progressBar1.setVisibility(ProgressBar.GONE);
				if(currentRecordingExist){
					startRecordT.setText(getString(R.string.currentRecording));
					openEffectsActivity();
				}
				else{
					startRecordT.setText(getString(R.string.startRecording));
				}
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);

		
		fonts = new FontsHelper(this);
		containerL = findViewById(R.id.containerL);
		containerL.setVisibility(ProgressBar.GONE);
		progressBar1 = findViewById(R.id.progressBar1);
		startRecordI = findViewById(R.id.startRecordI);
		myRecordI = findViewById(R.id.myRecordI);
		myRecordT = findViewById(R.id.myRecordT);
		startRecordT = findViewById(R.id.startRecordT);
		
		myRecordT.setTypeface(fonts.font);
		startRecordT.setTypeface(fonts.font);
		 
		 
		adView = this.findViewById(R.id.adView);
		int status =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if(status == ConnectionResult.SUCCESS){
			// Read here so the start ad's callbacks can decide whether to jump to the effects
			// screen; onResume reads it again.
			currentRecordingExist = FileHelper.checkIfCurrentRecordingExist(this);
			 
			adView.loadAd(new AdRequest.Builder().build());
			
			initialiseInterestial();
			initialiseInterestialOnStart();
		}
		 
		
		 
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume so the label and click target follow changes made while
		// another screen was in front.
		currentRecordingExist = FileHelper.checkIfCurrentRecordingExist(this);
		
		if(currentRecordingExist){
			startRecordT.setText(getString(R.string.currentRecording));
		}else{
			startRecordT.setText(getString(R.string.startRecording));
		}
		
		// The image and the text of each action share one behaviour; the listeners read
		// currentRecordingExist at click time, so they follow the latest check.
		startRecordI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentRecordingExist){
					openEffectsActivity();
				}
				else{
					openRecordingActivity();
				}
				
			}
		});
		myRecordI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyRecordingsActivity();
			}
		});
		
		myRecordT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMyRecordingsActivity();
			}
		});
		
		startRecordT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(currentRecordingExist){
					openEffectsActivity();
				}
				else{
					openRecordingActivity();
				}
			}
		});
	}
	
	
	public void openRecordingActivity(){
		// Each open method requires mounted external storage, and otherwise shows a long toast and
		// starts nothing; none of them finish this activity, so back returns here.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent i = new Intent(this, RecordingActivity.class);
			startActivity(i);
		} else {
			Toast.makeText(this, getString(R.string.external_storage_message), Toast.LENGTH_LONG).show();
		}
	}
	
	public void openMyRecordingsActivity(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent i = new Intent(this, MyRecordingsActivity.class);
			startActivity(i);
		} else {
			Toast.makeText(this, getString(R.string.external_storage_message), Toast.LENGTH_LONG).show();
		}
	}
	
	public void openEffectsActivity(){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent i = new Intent(this, EffectsActivity.class);
			startActivity(i);
		} else {
			Toast.makeText(this, getString(R.string.external_storage_message), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed(){
		// With no interstitial, or one that has not loaded yet, back behaves as usual; otherwise
		// showing the ad triggers its onAdOpened, which finishes the activity.
		if(interstitialAd !=null){
			if(interstitialAd.isLoaded()){
				interstitialAd.show();
		    }else{
		    	super.onBackPressed();
		    }
		}else{
			super.onBackPressed();
		}
	}
	
	
}
