/*
 * Lists the recordings found by FileHelper.getListFiles, plays one at a time through a single
 * MediaPlayer, and runs the option-dialog actions (share, ringtone, notification, rename, delete)
 * on a chosen row. The id passed to every click callback is used as an index into both effects and
 * myRecordings, so those lists must stay in the same order. Any change to one of them must be made
 * at the same position in the other. mp is created in onCreate, replaced on each play and released
 * in onDestroy. interstitialAd is null unless Play services were available, and an ad is shown on
 * every fourth stop or finished playback and after most dialog actions.
 */
package com.almefen.changer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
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
import com.almefen.changer.helpers.RingtoneSeter;

import java.io.File;
import java.util.ArrayList;

public class MyRecordingsActivity extends Activity implements EffectsArrayAdapter.EffectClickInterface, OptionDialog.OptionDialogInterface  {
    /**
     * One row per recording, in the same order as myRecordings; the row title is the file name
     * without ".wav".
     */
    ArrayList<EffectItem> effects = new ArrayList<EffectItem>();
    EffectsArrayAdapter adapter;
    ListView effectLists;
    ArrayList<File> myRecordings;
    /**
     * Never null after onCreate, so isPlaying and release can be called on it at any time.
     */
    MediaPlayer mp;
    RelativeLayout recordNewR;
    OptionDialog dialog;
    /**
     * Counts both stop clicks and natural playback ends; each multiple of four shows an
     * interstitial if one is loaded.
     */
    int clickStopCount = 0;
    /**
     * Left null when Play services are unavailable, which is why every show is guarded by a null
     * check.
     */
    InterstitialAd interstitialAd;
    AdView adView;

    /**
     * The listener reuses the captured adRequest to load a fresh ad when one opens and again when
     * it closes, so a loaded ad is usually ready for the next show.
     */
    void initialiseInterestial(){
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.adMobInterstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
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
                interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(adRequest);
            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);
        recordNewR = findViewById(R.id.recordNewR);
        // Recording a new clip starts RecordingActivity and finishes this screen rather than
        // keeping it below, so the list is built again from disk when it is next opened.
        recordNewR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRecordingsActivity.this, RecordingActivity.class);
                MyRecordingsActivity.this.startActivity(intent);
                MyRecordingsActivity.this.finish();
            }
        });
        adView = this.findViewById(R.id.adView);
        // Ads are requested only when Play services report SUCCESS; otherwise neither the banner
        // nor the interstitial is loaded.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            initialiseInterestial();
        }

        // An idle player lets the first clickPlayButton, onPause and onDestroy call isPlaying or
        // release before any file was chosen.
        mp = new MediaPlayer();
        myRecordings = FileHelper.getListFiles(this);
        for(int i = 0; i < myRecordings.size(); ++i ){
            // String.replace removes every ".wav", so "take1.wav" becomes "take1" and "a.wav.wav"
            // becomes "a"; the image id is 0 for all recordings.
            effects.add(new EffectItem(0, myRecordings.get(i).getName().replace(".wav", "")));
        }
        adapter = new EffectsArrayAdapter(this, effects);
        adapter.setListener(this);
        effectLists = findViewById(R.id.effectLists);
        effectLists.setAdapter(adapter);
    }

    @Override
    public void clickPlayButton(int id) {
        // Only the clicked row is flagged as playing, so the adapter shows one active row at a
        // time.
        for(int i = 0; i < effects.size(); ++i){
            if(i == id){
                effects.get(i).setPlaying(true);
            }else{
                effects.get(i).setPlaying(false);
            }
        }
        adapter.notifyDataSetChanged();
        // The old player is stopped and released before mp is replaced by a player for the chosen
        // file.
        if(mp.isPlaying()){
            mp.stop();
        }
        mp.release();
        // MediaPlayer.create returns a player that is already prepared, so start can follow
        // directly without a prepare call.
        mp = MediaPlayer.create(getApplicationContext(), Uri.fromFile(new File(myRecordings.get(id).getAbsolutePath())));
        mp.setVolume(100, 100);
        // A natural end counts toward the ad counter like a stop click and clears every playing
        // flag, so the row buttons return to idle.
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                clickStopCount++;
                if (clickStopCount % 4 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
                for (int i = 0; i < effects.size(); ++i) {
                    effects.get(i).setPlaying(false);
                }
                adapter.notifyDataSetChanged();
            }
        });
        mp.start();
    }

    @Override
    public void clickStopButton() {
        // For example, after three earlier stops or completions this makes the count 4, and 4 % 4
        // == 0 shows a loaded ad.
        clickStopCount++;
        if (clickStopCount % 4 == 0 && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // The player is only stopped here; it is released when the next file is played or in
        // onDestroy.
        if(mp.isPlaying()){
            mp.stop();
        }
        for(int i = 0; i < effects.size(); ++i){
            effects.get(i).setPlaying(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void clickOptionButton(int id) {
        // The dialog is kept in a field because every action callback below dismisses it, so those
        // callbacks rely on this method having run first.
        dialog = new OptionDialog(this, true, id);
        dialog.setEffectTitle(effects.get(id).getTitle());
        dialog.setListener(this);
        dialog.show();
        // The window is made full-screen only after show has been called.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void clickOnShare(int effectId) {
        dialog.dismiss();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + myRecordings.get(effectId).getAbsolutePath()));
        // Request code 555 is matched in onActivityResult, which shows an interstitial once the
        // chooser returns.
        startActivityForResult(Intent.createChooser(share, this.getString(R.string.shareTitle)), 555);
    }

    @Override
    public void clickOnSave(int effectId) {
    }

    @Override
    public void clickAsRingtone(int effectId) {
        dialog.dismiss();
        // The 0 passed here and the 1 in clickAsNotific are the only difference between the two
        // handlers.
        RingtoneSeter.setRingtoneFromExternalStorage(this, 0, myRecordings.get(effectId));
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void clickAsNotific(int effectId) {
        dialog.dismiss();
        RingtoneSeter.setRingtoneFromExternalStorage(this, 1, myRecordings.get(effectId));
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void clickRename(int effectId, String title) {
        dialog.dismiss();
        File from = myRecordings.get(effectId);
        // The new name is placed in the save directory with ".wav" appended. getSaveFilePath leaves
        // a new name as an empty file, so a file with content is another recording and is kept.
        File to = new File(FileHelper.getSaveFilePath(this, title));

        // All three lists are updated at the same index to keep them aligned, once the file has
        // its new name.
        if(to.length() == 0 && from.renameTo(to)){
            effects.get(effectId).setTitle(title);
            adapter.rename(title , effectId);
            myRecordings.set(effectId, to);
            adapter.notifyDataSetChanged();
        }
        // The ad is shown whether or not the rename succeeded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void clickDelete(int effectId) {
        dialog.dismiss();
        File from = myRecordings.get(effectId);
        // The lists change only if the file was really deleted. Both removals shift every later
        // index down by one, which keeps the ids from the adapter aligned with myRecordings.
        boolean deleted = from.delete();
        if(deleted){
            myRecordings.remove(effectId);
            // The row is removed through the adapter by its item, not by its position.
            adapter.remove(effects.get(effectId));
            adapter.notifyDataSetChanged();
        }
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback stops when the screen leaves the foreground, but the player is kept so it can
        // be replaced or released later.
        if(mp.isPlaying()){
            mp.stop();
        }
    }

    @Override
    protected void onDestroy() {
        mp.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 555 is the request code of the share chooser opened in clickOnShare.
        if(requestCode == 555) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }
}
