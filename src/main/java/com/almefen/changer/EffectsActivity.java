/*
 * Plays the current recording through a native FMOD-based engine and lets the user pick one effect
 * from a list, but only if FileHelper.checkIfCurrentRecordingExist returns true; otherwise the
 * activity finishes at once. onCreate builds the effect list from two parallel string arrays, then
 * a countdown timer starts a background thread that runs the native main on the recording path and
 * stored sample rate, and reveals the list. Row and dialog clicks come back through the adapter
 * and OptionDialog listeners, either as native buttonDown/buttonUp presses or as a jump to
 * SaveActivity. Lifecycle callbacks pass create/start/stop/destroy state to the native side, and
 * onDestroy joins the thread before FMOD.close.
 */
package com.almefen.changer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.almefen.changer.Effects.models.EffectItem;
import com.almefen.changer.adapters.EffectsArrayAdapter;
import com.almefen.changer.customComponents.OptionDialog;
import com.almefen.changer.helpers.FileHelper;

import java.util.ArrayList;

import org.fmod.FMOD;

public class EffectsActivity extends Activity implements EffectsArrayAdapter.EffectClickInterface,OptionDialog.OptionDialogInterface {

	static {
	    // Each library pair is tried in turn and a missing library is ignored, so every variant
	    // that is packaged gets loaded; the last two loads are unguarded, so an error from them
	    // propagates out of class initialisation.
	    try {
	        System.loadLibrary("fmodD");
	        System.loadLibrary("fmodstudioD");
	    } catch (UnsatisfiedLinkError e) {
	    }
	    try {
	        System.loadLibrary("fmodL");
	        System.loadLibrary("fmodstudioL");
	    } catch (UnsatisfiedLinkError e) {
	    }
	    try {
	        System.loadLibrary("fmod");
	        System.loadLibrary("fmodstudio");
	    } catch (UnsatisfiedLinkError e) {
	    }
	    System.loadLibrary("stlport_shared");
	    System.loadLibrary("mylibrary");
	}
	
	/**
	 * Filled once in onCreate with one EffectItem per entry of effectsName; a position in this
	 * list is the id that clickPlayButton receives.
	 */
	ArrayList<EffectItem> effects = new ArrayList<EffectItem>();
	String[] effectsName;
	String[] effectsImage; 
	RelativeLayout myRecordingsR;
	RelativeLayout recordNewR;
	ListView effectLists;
	ProgressBar progressBar1;
	EffectsArrayAdapter adapter;
	InterstitialAd interstitialAd;
	private Thread mThread;
	private CountDownTimer startTimer;
	private SharedPreferences mPrefs;
	AdView adView;
	
	int numOfEffect =24;
	int currentEffect = 0;
	/**
	 * Counts setStop calls; only every fourth one tries to show the interstitial.
	 */
	int clickStopCount = 0;
	/**
	 * Set when the activity is launched with extras; the next onAdLoaded then shows the
	 * interstitial once and clears the flag.
	 */
	boolean showOnLoad = false;
	
	
	/* SETS ADMOB INTERSTITIAL AD */
	void initialiseInterestial(){
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adMobInterstitial));
		final AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if(showOnLoad){
					showOnLoad =false;
					interstitialAd.show();
				}
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			// Reloading on both open and close keeps a fresh ad ready for the next show from
			// setStop.
			@Override
			public void onAdOpened() {
				interstitialAd.loadAd(adRequest);
			}

			@Override
			public void onAdClosed() {
				interstitialAd.loadAd(adRequest);
				
			}

			@Override
			public void onAdLeftApplication() {
			}
		});
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_effects);
		
		// Without a current recording none of the views, the adapter or the timer are set up.
		if(FileHelper.checkIfCurrentRecordingExist(this)){
			adView = this.findViewById(R.id.adView);
			
			progressBar1 = findViewById(R.id.progressBar1);
			progressBar1.setVisibility(ProgressBar.VISIBLE);
			
			
			// FMOD.init runs here, before the timer can start the native thread.
			FMOD.init(this);
			
			myRecordingsR = findViewById(R.id.myRecordingsR);
			
			myRecordingsR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(EffectsActivity.this, MyRecordingsActivity.class);
					startActivity(i);
					finish();
				}
			});
			
			recordNewR = findViewById(R.id.recordNewR);
			
			recordNewR.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(EffectsActivity.this, RecordingActivity.class);
					startActivity(i);
					finish();
				}
			});
			effectsName =  getResources().getStringArray(R.array.effectsName) ; 
			effectsImage = getResources().getStringArray(R.array.effectsImage) ; 
			
			// effectsImage must be at least as long as effectsName; each image name is resolved to
			// a drawable id in this package, and getIdentifier gives 0 for a name with no
			// drawable.
			for(int i =0 ; i< effectsName.length;i++){
				effects.add(new EffectItem(getResources().getIdentifier(effectsImage[i], "drawable", getPackageName()) ,effectsName[i]));
			}
			
			adapter = new EffectsArrayAdapter(this, effects);
			adapter.setListener(this);
			
			effectLists = findViewById(R.id.effectLists);
			
			// hidden until the native engine has started
			effectLists.setVisibility(ListView.INVISIBLE);
			
			effectLists.setAdapter(adapter);
			
			int startDelay = 1000;
			
			// With any extras the start delay grows from 1000 ms to 3000 ms, the interstitial is
			// shown as soon as it loads, and the list scrolls to currentEffectId, or to 0 when
			// that key is absent.
			Bundle b = getIntent().getExtras();
			if(b!=null){
				showOnLoad = true;
				startDelay = 3000;
				int currentEffectId = 0;
				if(b.containsKey("currentEffectId")){
					currentEffectId = b.getInt("currentEffectId");
				}
				effectLists.setSelection(currentEffectId);
			}
			
			int status =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
			// Without SUCCESS no ads are set up and interstitialAd stays null.
			if(status == ConnectionResult.SUCCESS){
				adView.loadAd(new AdRequest.Builder().build());
				initialiseInterestial();
			}
			
			// With a 1000 ms tick interval and a 1000 or 3000 ms delay, onTick does no work and
			// only onFinish matters; there the native thread is started and setStateCreate is
			// called on the UI thread before the list is shown.
			startTimer = new CountDownTimer(startDelay, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					mThread = new Thread(mainRun, "Example Main");
					if(!mThread.isAlive()){
						mThread.start();
					}
					
					setStateCreate();
					progressBar1.setVisibility(ProgressBar.GONE);
					effectLists.setVisibility(ListView.VISIBLE);
				}
			}.start();
			
			
		}
		else{
			finish();
		}
	}

	/**
	 * Runs on mThread, not the UI thread; the sample rate comes from the app's private
	 * preferences, defaults to 44100 and is widened to float for the native call.
	 */
	Runnable mainRun = new Runnable() {

		@Override
		public void run() {
			mPrefs = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
			 
			main(FileHelper.getFilePath(EffectsActivity.this), mPrefs.getInt("sampleRate", 44100));
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		setStateStart();
	}

	@Override
	protected void onStop() {
		// Sends the same 500 press and release that clickStopButton uses before telling the native
		// side the screen has stopped.
		buttonDown(500, 500);
		buttonUp(500);
		setStateStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// FMOD.close runs only after the native thread has been joined. If the activity is destroyed
		// before the start timer fires, the timer is cancelled and mThread stays null.
		if (startTimer != null)
			startTimer.cancel();
		setStateStop();
		setStateDestroy();
		
		try {
			if (mThread != null)
				mThread.join();
		} catch (InterruptedException e) {
		}
		FMOD.close();
		super.onDestroy();
	}


	@Override
	public void clickPlayButton(int id) {
		// Only the clicked row is marked as playing so the adapter redraws a single active item;
		// the native side then gets the id both as button and as id.
		for(int i =0;i<effects.size();i++){
			if(i==id){
				effects.get(i).setPlaying(true);
			} else {
				effects.get(i).setPlaying(false);
			}
		}
		
		buttonDown(id, id);
		buttonUp(id);
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Clears every playing flag at once, then on the UI thread counts the call; on calls 4, 8, 12
	 * and so on it shows the interstitial if one was created and has loaded, and finally refreshes
	 * the list.
	 */
	public void setStop(){
		
		for(int i =0;i<effects.size();i++){
			effects.get(i).setPlaying(false);
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				clickStopCount++;
				if(clickStopCount%4==0){
					if (interstitialAd!=null) {
						if(interstitialAd.isLoaded()){
							interstitialAd.show();
				    	}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
	}
	
	public void updateScreen(String mesage){
		runOnUiThread (new Runnable() {
		    @Override
		    public void run()
		    {
		       
		    }
		});
	}
	
	@Override
	public void clickStopButton() {
		buttonDown(500, 500);
		buttonUp(500);
	}

	@Override
	public void clickOptionButton(int id) {
		// The dialog reports the user's choice back through the clickOn.../clickAs... callbacks
		// below; its window is resized to full screen and flagged fullscreen only after show().
		OptionDialog dialog = new OptionDialog(EffectsActivity.this,false,id);

		dialog.setListener(EffectsActivity.this);
		dialog.show();

		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}

	/**
	 * Implemented in the native libraries loaded by the static block.
	 */
	private native void main(String recordingPath, float sampleRate);

	private native void save(String recordingPath, String newFilePath,
			float sampleRate, int id);

	private native void buttonDown(int button, int id);

	private native void buttonUp(int button);

	private native void setStateCreate();

	private native void setStateDestroy();

	private native void setStateStop();

	private native void setStateStart();
	
	@SuppressWarnings("unused")
	private native String getButtonLabel(int button);

	@Override
	public void clickOnShare(int effectId) {
		// Each of the four export actions opens SaveActivity with the effect id and a type code
		// (save 0, share 1, ringtone 2, notification 3) and then finishes this screen, which runs
		// onDestroy and its native shutdown.
		Intent i = new Intent(this, SaveActivity.class);
		i.putExtra("currentEffectId", effectId);
		i.putExtra("type", 1);
		startActivity(i);
		finish();
	}

	@Override
	public void clickOnSave(int effectId) {
		Intent i = new Intent(this, SaveActivity.class);
		i.putExtra("currentEffectId", effectId);
		i.putExtra("type", 0);
		startActivity(i);
		finish();
	}

	@Override
	public void clickAsRingtone(int effectId) {
		Intent i = new Intent(this, SaveActivity.class);
		i.putExtra("currentEffectId", effectId);
		i.putExtra("type", 2);
		startActivity(i);
		finish();
	}

	@Override
	public void clickAsNotific(int effectId) {
		Intent i = new Intent(this, SaveActivity.class);
		i.putExtra("currentEffectId", effectId);
		i.putExtra("type", 3);
		startActivity(i);
		finish();
	}

	@Override
	public void clickRename(int effectId, String newName) {
		
	}

	@Override
	public void clickDelete(int effectId) {
		
	}

}
