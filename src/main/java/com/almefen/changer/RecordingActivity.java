/*
 * Starts an ExtAudioRecorder writing to FileHelper.getFilePath, a one-second Timer that counts and
 * shows the elapsed time, and a looping microphone animation, all in onCreate. Recording ends
 * through stopRecording, which can be reached by tapping the container, by pressing back, or when
 * the timer reaches 121 seconds. stopRecording stops and releases the recorder and then moves on
 * to EffectsActivity. recordingTIme is written on the Timer thread and read on the UI thread
 * through runOnUiThread. onStop cancels only the timer, and onDestroy releases the recorder if it
 * is still open.
 */
package com.almefen.changer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.almefen.changer.customComponents.AutoResizeTextView;
import com.almefen.changer.helpers.ExtAudioRecorder;
import com.almefen.changer.helpers.FileHelper;
import com.almefen.changer.helpers.FontsHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Records audio to a .wav file for up to about two minutes, then opens the effects screen.
 */
public class RecordingActivity extends Activity {

	ImageView micI;
	ProgressBar progressBar;
	AutoResizeTextView timeT;
    AutoResizeTextView recordingInfo;
	Animation scaleDown, scaleUp;
    FontsHelper font;
	/**
	 * Elapsed seconds, incremented on the Timer thread before each display update; the first run
	 * at delay 0 already sets it to 1.
	 */
	int recordingTIme = 0;
	/**
	 * Set to null once cancelled, so onStop only cancels a timer that is still running.
	 */
	Timer recordingTimer;
	TimerTask recordingTimerTask;
	/**
	 * Set to null after release, so stop and release run at most once between stopRecording and
	 * onDestroy.
	 */
	ExtAudioRecorder extAudioRecorder;
	LinearLayout containerL;
    AdView adView;
    DisplayMetrics metrics;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Keeps the display awake while recording.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_recording);

        font = new FontsHelper(this);

        adView = this.findViewById(R.id.adView);
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

		micI = findViewById(R.id.micI);
		progressBar = findViewById(R.id.progressBar);

        timeT = findViewById(R.id.timeT);
        timeT.setTypeface(font.font);

        recordingInfo = findViewById(R.id.recordingInfo);
        recordingInfo.setTypeface(font.font);

        metrics = this.getResources().getDisplayMetrics();
        if (metrics.heightPixels < 480) {
            View emptyView1 = findViewById(R.id.emptyView1);
            // Width 10, height 0 and weight 0 collapse the spacer on screens shorter than 480
            // pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 0, 0);
            emptyView1.setLayoutParams(layoutParams);
            if (metrics.heightPixels < 400){
                emptyView1 = findViewById(R.id.emptyView1);
                emptyView1.setLayoutParams(layoutParams);
            }
        }

		containerL = findViewById(R.id.containerL);
		containerL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRecording();
			}
		});

		recordingTimer = new Timer();
		recordingTimerTask = new TimerTask() {

			@Override
			public void run() {
				recordingTIme++;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setProgress(recordingTIme);
						// For example, 75 gives minutes 1 and seconds 15, shown as "1:15"; 65
						// gives 5 seconds, shown as "1:05" through the ":0" branch.
						int minutes = recordingTIme / 60;
						int seconds = recordingTIme - minutes * 60;
						if (seconds < 10) {
							timeT.setText(String.valueOf(minutes) + ":0" + String.valueOf(seconds));
						} else {
							timeT.setText(String.valueOf(minutes) + ":" + String.valueOf(seconds));
						}
					}
				});
				// Runs happen at 0 s, 1 s, 2 s and so on, so the 121st run, at about 120 s,
				// reaches 121, cancels the timer and ends the recording.
				if (recordingTIme >= 121) {
					recordingTimer.cancel();
					recordingTimer = null;
					stopRecording();
				}
			}
		};

		recordingTimer.schedule(recordingTimerTask, 0, 1000);

		scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
		scaleDown.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The two animations start each other when they end, so the microphone pulses
				// until the screen goes away. scaleUp is only read at that point, after it has
				// been assigned below.
				micI.startAnimation(scaleUp);
			}
		});
		scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
		scaleUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				micI.startAnimation(scaleDown);
			}
		});

		micI.startAnimation(scaleDown);
		// The recorder is set up in this order: output file, then prepare, then start.
		extAudioRecorder = ExtAudioRecorder.getInstanse(this, false);
		extAudioRecorder.setOutputFile(FileHelper.getFilePath(this));
		extAudioRecorder.prepare();
		extAudioRecorder.start();
	}

	public void stopRecording() {
		// The null check lets the tap, back and timer paths all call this method while stopping
		// the recorder only once.
		if (extAudioRecorder != null) {
			extAudioRecorder.stop();
			extAudioRecorder.release();
			extAudioRecorder = null;
		}

		Intent intent = new Intent(this, EffectsActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (recordingTimer != null) {
			recordingTimer.cancel();
			recordingTimer = null;
		}
	}

	@Override
	protected void onDestroy() {
		// A screen ended without stopRecording, as the system may end a stopped one, still ends
		// the recording and frees the microphone.
		if (extAudioRecorder != null) {
			extAudioRecorder.stop();
			extAudioRecorder.release();
			extAudioRecorder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		stopRecording();
	}
}
