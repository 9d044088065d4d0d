/*
 * Tests of the saved-recordings screen, run against two half-second WAVs registered with
 * Robolectric's media player, plus a dot file and a non-WAV file that must not become rows. Rows
 * are found by title, so no test depends on list order. Buttons come from freshly built adapter
 * rows, and option dialogs are read back through ShadowDialog. The tests cover one-at-a-time
 * playback and player release, sharing and ringtone settings through a media-store provider, and
 * renames and deletes that must change files and rows together.
 */
package com.almefen.changer;

import static com.almefen.changer.TestRecordings.RATE;
import static com.almefen.changer.TestRecordings.nonePlaying;
import static com.almefen.changer.TestRecordings.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.almefen.changer.Effects.models.EffectItem;
import com.almefen.changer.helpers.FileHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyRecordingsActivityTest {
    private File takeOne, takeTwo;
    private ActivityController<MyRecordingsActivity> controller;
    private MyRecordingsActivity recordings;

    /** A saved recording of half a second, which the device's media player knows. */
    private static File save(String name) throws Exception {
        File file = new File(FileHelper.getSaveFilePath(RuntimeEnvironment.getApplication(), name));
        // The file and the 500 ms duration registered below describe the same half second.
        Files.write(file.toPath(), wav(RATE, RATE / 2));
        // MediaInfo's second value is the preparation delay; 0 makes prepare finish at once, so a
        // tap starts playback immediately.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(500, 0));
        return file;
    }

    @Before
    public void openWithTwoRecordings() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        takeOne = save("Take one");
        takeTwo = save("Take two");
        // Both extra files sit in the same folder; the listing test expects only the two takes, so
        // both must be filtered out.
        new File(takeOne.getParentFile(), ".hidden.wav").createNewFile();
        new File(takeOne.getParentFile(), "notes.txt").createNewFile();
        controller = Robolectric.buildActivity(MyRecordingsActivity.class).setup();
        recordings = controller.get();
    }

    /**
     * Linear search by title, returning -1 when the title is absent, which the tests use to prove
     * a row was removed.
     */
    private int row(String title) {
        for (int i = 0; i < recordings.effects.size(); i++) {
            if (recordings.effects.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** A row's button, as the list builds the row when it scrolls into view. */
    private View button(String title, int id) {
        return recordings.adapter.getView(row(title), null, recordings.effectLists).findViewById(id);
    }

    private Dialog options(String title) {
        button(title, R.id.optionR).performClick();
        // getLatestDialog returns the last dialog shown, so each call must follow its own click.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsSavedRecordingsAndPlaysOneAtATime() {
        List<String> titles = new ArrayList<>();
        for (EffectItem effect : recordings.effects) {
            titles.add(effect.getTitle());
        }
        // Sorted, so the check does not depend on the order in which the screen lists files.
        Collections.sort(titles);
        assertEquals(Arrays.asList("Take one", "Take two"), titles);

        View play = button("Take one", R.id.playR);
        play.performClick();
        assertTrue(recordings.effects.get(row("Take one")).isPlaying() && recordings.mp.isPlaying());
        // The first player is kept to show that starting another recording releases it and puts a
        // new player in mp.
        MediaPlayer first = recordings.mp;
        button("Take two", R.id.playR).performClick();
        // State END means the first player was released, not merely paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertFalse(recordings.effects.get(row("Take one")).isPlaying());
        assertTrue(recordings.effects.get(row("Take two")).isPlaying());
        // Tapping the playing row again stops playback and leaves no row flagged.
        button("Take two", R.id.playR).performClick();
        assertTrue(nonePlaying(recordings.effects) && !recordings.mp.isPlaying());

        play.performClick();
        // 600 ms of looper time passes the 500 ms duration, so completion clears the row without a
        // tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(nonePlaying(recordings.effects) && !recordings.mp.isPlaying());

        recordings.findViewById(R.id.recordNewR).performClick();
        assertEquals(RecordingActivity.class.getName(), shadowOf(recordings).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
        // Destroying the screen releases whatever player mp holds at that point.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(recordings.mp).getState());
    }

    @Test
    public void optionsShareAndSetAsRingtoneOrNotificationSound() {
        // The test's media-store provider is registered under MediaStore's authority, so the
        // screen's inserts and queries reach it.
        Robolectric.setupContentProvider(TestRecordings.LegacyMediaStore.class, MediaStore.AUTHORITY);
        options("Take one").findViewById(R.id.shareContainerL).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(recordings).getNextStartedActivityForResult();
        // 555 is the share request code; the chooser wraps the SEND intent in EXTRA_INTENT.
        assertEquals(555, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///" + takeOne.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        options("Take one").findViewById(R.id.setAsRingtoneContainerL).performClick();
        assertEquals(recordings.getString(R.string.infoSetRingtone), ShadowToast.getTextOfLatestToast());
        options("Take two").findViewById(R.id.setAsNotificContainerL).performClick();
        assertEquals(recordings.getString(R.string.infoSetNotification), ShadowToast.getTextOfLatestToast());
        // Each setting inserted one media-store row: id 1 for Take one as ringtone, then id 2 for
        // Take two as notification sound.
        assertEquals("1", RingtoneManager.getActualDefaultRingtoneUri(recordings, RingtoneManager.TYPE_RINGTONE).getLastPathSegment());
        assertEquals("2", RingtoneManager.getActualDefaultRingtoneUri(recordings, RingtoneManager.TYPE_NOTIFICATION).getLastPathSegment());
    }

    @Test
    public void renameChecksTheNameAndDeleteAsksFirst() {
        options("Take one").findViewById(R.id.renameContainerL).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.nameT);
        assertEquals("Take one", name.getText().toString());
        // An underscore is refused with the special-character toast, and the file keeps its old
        // name.
        name.setText("take_2");
        rename.findViewById(R.id.rightB).performClick();
        assertEquals(recordings.getString(R.string.specCharInfo), ShadowToast.getTextOfLatestToast());
        assertTrue(takeOne.exists());
        // Another recording's name leaves both files and rows as they were.
        name.setText("Take two");
        rename.findViewById(R.id.rightB).performClick();
        assertTrue(takeOne.exists() && row("Take one") != -1);
        // Options are opened again to get a new rename dialog before the valid name is tried.
        options("Take one").findViewById(R.id.renameContainerL).performClick();
        rename = ShadowDialog.getLatestDialog();
        name = rename.findViewById(R.id.nameT);
        name.setText("Renamed");
        rename.findViewById(R.id.rightB).performClick();
        File renamed = new File(takeOne.getParentFile(), "Renamed.wav");
        assertTrue(renamed.exists() && !takeOne.exists());
        // myRecordings runs parallel to effects: the same index gives a row and its file, so a
        // rename must update both.
        assertEquals(renamed, recordings.myRecordings.get(row("Renamed")));

        options("Take two").findViewById(R.id.deleteContainerL).performClick();
        Dialog delete = ShadowDialog.getLatestDialog();
        // leftB dismisses the dialog without deleting; rightB below confirms the delete.
        delete.findViewById(R.id.leftB).performClick();
        assertTrue(takeTwo.exists());
        options("Take two").findViewById(R.id.deleteContainerL).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rightB).performClick();
        assertFalse(takeTwo.exists());
        assertEquals(-1, row("Take two"));
        // One row is left, the renamed take.
        assertEquals(1, recordings.effects.size());
    }
}
