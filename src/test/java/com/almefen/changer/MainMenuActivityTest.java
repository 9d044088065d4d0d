/*
 * Robolectric tests of the start menu. startMenu builds the menu and checks that, after setup's
 * looper pass, the container shows and the progress bar is gone. The start-record label then tells
 * whether a usable current recording exists. A recording with a positive duration sends the menu
 * straight to effects; a zero duration or an unreadable file is deleted and a new recording is
 * offered. With storage unmounted, every entry shows a toast instead of opening a screen.
 */
package com.almefen.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.almefen.changer.helpers.FileHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private MainMenuActivity startMenu() {
        // setup() runs the main looper, where the stand-in ads report the start interstitial's failure.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.containerL).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.progressBar1).getVisibility());
        return menu;
    }

    private String startRecordLabel(MainMenuActivity menu) {
        return ((TextView) menu.findViewById(R.id.startRecordT)).getText().toString();
    }

    private String nextActivity(MainMenuActivity menu) {
        Intent next = shadowOf(menu).getNextStartedActivity();
        // Null when nothing was started; getNextStartedActivity also removes what it returns, so
        // each call sees only later launches.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void menuAppearsWithStartRecordingOnceTheStartAdFails() {
        MainMenuActivity menu = startMenu();
        assertEquals(menu.getString(R.string.startRecording), startRecordLabel(menu));
        // Without a current recording, the menu starts nothing by itself.
        assertNull(nextActivity(menu));
    }

    @Test
    public void currentRecordingGoesStraightToEffects() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestRecordings.makeCurrentRecording(RuntimeEnvironment.getApplication(), 1.5);

        MainMenuActivity menu = startMenu();
        assertEquals(menu.getString(R.string.currentRecording), startRecordLabel(menu));
        // The menu opens effects on its own, and a tap on the label opens it again; the first
        // intent was consumed above, so the second assert sees the tap's.
        assertEquals(EffectsActivity.class.getName(), nextActivity(menu));
        menu.findViewById(R.id.startRecordT).performClick();
        assertEquals(EffectsActivity.class.getName(), nextActivity(menu));
    }

    @Test
    public void emptyRecordingIsDroppedAndRecordingStartsAnew() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File recording = new File(FileHelper.getFilePath(RuntimeEnvironment.getApplication()));
        // The retriever reports a duration of "0" for that path, which the menu treats as an empty
        // recording.
        ShadowMediaMetadataRetriever.addMetadata(recording.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");

        MainMenuActivity menu = startMenu();
        assertEquals(menu.getString(R.string.startRecording), startRecordLabel(menu));
        // The empty recording is deleted rather than handed on to effects.
        assertFalse(recording.exists());
        menu.findViewById(R.id.startRecordI).performClick();
        assertEquals(RecordingActivity.class.getName(), nextActivity(menu));

        // A device's media service cannot read the empty file that the path getter leaves.
        FileHelper.getFilePath(RuntimeEnvironment.getApplication());
        // The retriever now throws for that path, and the menu must handle this like a zero
        // duration.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(recording.getAbsolutePath()), new RuntimeException("setDataSource failed"));
        // A second menu is built on the same application and reads the file afresh.
        assertEquals(menu.getString(R.string.startRecording), startRecordLabel(startMenu()));
        assertFalse(recording.exists());
    }

    @Test
    public void menuEntriesOpenTheirScreens() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.startRecordT).performClick();
        assertEquals(RecordingActivity.class.getName(), nextActivity(menu));
        menu.findViewById(R.id.myRecordI).performClick();
        assertEquals(MyRecordingsActivity.class.getName(), nextActivity(menu));
        menu.findViewById(R.id.myRecordT).performClick();
        assertEquals(MyRecordingsActivity.class.getName(), nextActivity(menu));
        // Back finishes the menu instead of opening anything.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void unmountedStorageShowsToastInstead() {
        // With MEDIA_REMOVED both entries are blocked; the toast checked is the latest one, from
        // the second tap.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainMenuActivity menu = startMenu();
        menu.findViewById(R.id.myRecordI).performClick();
        menu.findViewById(R.id.startRecordI).performClick();
        assertNull(nextActivity(menu));
        assertEquals(menu.getString(R.string.external_storage_message), ShadowToast.getTextOfLatestToast());
    }
}
