/*
 * Builds the effect list from two string arrays, reads currentEffectId and type from the intent,
 * and shows a CustomDialog. For type 0 the dialog takes a file name, and clickOnRight then waits 2
 * s before starting a worker thread. For a positive type the worker starts after 3 s without
 * asking. The worker runs mainRun, which calls native save on the recording with the stored sample
 * rate. setStop dismisses the dialog on the UI thread and finishes according to type. Native state
 * calls follow onStart, onStop and onDestroy, between FMOD.init in onCreate and FMOD.close in
 * onDestroy.
 */
package com.almefen.changer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.almefen.changer.Effects.models.EffectItem;
import com.almefen.changer.adapters.EffectsArrayAdapter;
import com.almefen.changer.customComponents.CustomDialog;
import com.almefen.changer.helpers.FileHelper;
import com.almefen.changer.helpers.RingtoneSeter;

import java.io.File;
import java.util.ArrayList;

import org.fmod.FMOD;

/**
 * Applies the chosen effect to the recording through native FMOD code and then
 * saves, shares or sets the result as ringtone or notification sound.
 */
public class SaveActivity extends Activity implements CustomDialog.CustomDialogInterface {

	ArrayList<EffectItem> effects = new ArrayList<EffectItem>();
	EffectsArrayAdapter adapter;
	ListView effectLists;
	int numOfEffect = 24;
	String[] effectsName;
	String[] effectsImage;
	/**
	 * Index of the chosen effect, passed to native save as id and handed back to EffectsActivity
	 * so the list returns to the same row.
	 */
	int currentEffectId = 0;
	CustomDialog customDialog;
	private SharedPreferences mPrefs;
	RelativeLayout recordNewR;
	private Thread mThread;
	private CountDownTimer startTimer;
	private String currentFileName = "";
	/**
	 * Selects the outcome in setStop: 0 saves under a name, 1 shares, 2 sets a ringtone and 3 sets
	 * a notification sound.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_effects);

		// Initialised before any native call and closed in onDestroy after the worker has been
		// joined.
		FMOD.init(this);

		effectsName = this.getResources().getStringArray(R.array.effectsName);
		effectsImage = this.getResources().getStringArray(R.array.effectsImage);
		for (int i = 0; i < effectsName.length; ++i) {
			// Each drawable is looked up by name from effectsImage at the same index, so
			// effectsImage must be at least as long as effectsName.
			effects.add(new EffectItem(this.getResources().getIdentifier(effectsImage[i], "drawable", getPackageName()), effectsName[i]));
		}

		adapter = new EffectsArrayAdapter(this, effects);

		effectLists = findViewById(R.id.effectLists);
		effectLists.setAdapter(adapter);

		// Get data from intent
		Bundle b = getIntent().getExtras();
		// Without extras, currentEffectId and type stay 0 and the list is not scrolled.
		if (b != null) {
			if (b.containsKey("currentEffectId")) {
				currentEffectId = b.getInt("currentEffectId");
			}
			if (b.containsKey("type")) {
				type = b.getInt("type");
			}
			effectLists.setSelection(currentEffectId);
		}

		// Only the naming dialog gets a listener; with a negative type no dialog is shown and
		// nothing is saved.
		if (type == 0) {
			customDialog = new CustomDialog(this, 0);
			customDialog.show();
			customDialog.setListener(this);
			customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (type > 0) {
			customDialog = new CustomDialog(this, 2);
			customDialog.show();
			customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// onFinish runs on the main thread after 3 s, starts the worker and then calls the
			// native create and start state methods.
			startTimer = new CountDownTimer(3000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					mThread = new Thread(mainRun, "Example Main");
					if (!mThread.isAlive()) {
						mThread.start();
					}
					setStateCreate();
					setStateStart();
				}
			}.start();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The native start and stop state calls track when the screen becomes visible and hidden.
		setStateStart();
	}

	@Override
	protected void onStop() {
		setStateStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A start delay still running is cancelled, and the worker is joined before FMOD.close, so
		// no native save runs when FMOD shuts down.
		if (startTimer != null) {
			startTimer.cancel();
		}
		setStateDestroy();
		try {
			if (mThread != null) {
				mThread.join();
			}
		} catch (InterruptedException e) {
		}
		FMOD.close();
		super.onDestroy();
	}

	Runnable mainRun = new Runnable() {
		// Runs on the worker thread. The source is always FileHelper.getFilePath, the same path
		// RecordingActivity records to. sampleRate falls back to 44100 when nothing is stored.
		public void run() {
			mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
			if (type == 0) {
				save(FileHelper.getFilePath(SaveActivity.this), FileHelper.getSaveFilePath(SaveActivity.this, currentFileName), mPrefs.getInt("sampleRate", 44100), currentEffectId);
			} else if (type > 0) {
				// Every non-zero type writes to the fixed share path, which setStop then shares or
				// sets as a ringtone or notification sound.
				save(FileHelper.getFilePath(SaveActivity.this), FileHelper.getFileSharePath(SaveActivity.this), mPrefs.getInt("sampleRate", 44100), currentEffectId);
			}
		}
	};

	public void updateScreen(String title) {

	}

	public void setStop() {
		// The work is posted to the UI thread, so this method can be called from the worker.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				customDialog.dismiss();

				if (type == 0) {
					Intent intent = new Intent(SaveActivity.this, EffectsActivity.class);
					intent.putExtra("currentEffectId", currentEffectId);
					startActivity(intent);
					SaveActivity.this.finish();
				} else if (type == 1) {
					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("audio/*");
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + FileHelper.getFileSharePath(SaveActivity.this)));
					// The request code equals type, so 1 here is the code that onActivityResult
					// waits for.
					startActivityForResult(Intent.createChooser(share, SaveActivity.this.getString(R.string.shareTitle)), type);
				} else if (type == 2) {
					RingtoneSeter.setRingtoneFromExternalStorage(SaveActivity.this, 0, new File(FileHelper.getFileSharePath(SaveActivity.this)));
					Intent intent = new Intent(SaveActivity.this, EffectsActivity.class);
					intent.putExtra("currentEffectId", currentEffectId);
					startActivity(intent);
					SaveActivity.this.finish();
				} else if (type == 3) {
					RingtoneSeter.setRingtoneFromExternalStorage(SaveActivity.this, 1, new File(FileHelper.getFileSharePath(SaveActivity.this)));
					Intent intent = new Intent(SaveActivity.this, EffectsActivity.class);
					intent.putExtra("currentEffectId", currentEffectId);
					startActivity(intent);
					SaveActivity.this.finish();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the share chooser started in setStop uses code 1, so returning from it leads back
		// to EffectsActivity at the same effect.
		if (requestCode == 1) {
			Intent intent = new Intent(SaveActivity.this, EffectsActivity.class);
			intent.putExtra("currentEffectId", currentEffectId);
			startActivity(intent);
			SaveActivity.this.finish();
		}
	}

	@Override
	public void clickOnLeft() {
		// Cancelling the naming dialog returns to the effects screen without saving.
		if (type == 0) {
			Intent intent = new Intent(this, EffectsActivity.class);
			intent.putExtra("currentEffectId", currentEffectId);
			startActivity(intent);
			this.finish();
		}
	}

	@Override
	public void clickOnRight(String nameT) {
		if (type == 0) {
			// The typed name is stored before the worker starts, because mainRun reads it when
			// building the save path.
			currentFileName = nameT;
			customDialog = new CustomDialog(this, 2);
			customDialog.show();
			customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			// The 2 s delay lets the new dialog appear before the native save begins.
			startTimer = new CountDownTimer(2000, 1000) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					mThread = new Thread(mainRun, "Example Main");
					if (!mThread.isAlive()) {
						mThread.start();
					}
					setStateCreate();
					setStateStart();
				}
			}.start();
		}
	}

	/**
	 * These methods are bound to the native libraries loaded in the static block below.
	 */
	private native void setStateCreate();

	private native void setStateStart();

	private native void setStateStop();

	private native void setStateDestroy();

	private native void buttonDown(int button, int id);

	private native void buttonUp(int button);

	private native void main(String recordingPath, float sampleRate);

	private native void save(String recordingPath, String newFilePath, float sampleRate, int id);

	private native String getButtonLabel(int button);

	static {
		// Three pairs of FMOD library names are tried in turn, and a missing library in any pair
		// is ignored.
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
		// These two loads are not guarded, so a missing library here throws an
		// UnsatisfiedLinkError when the class loads.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("mylibrary");
	}
}
