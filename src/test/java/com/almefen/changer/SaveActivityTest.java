/*
 * Tests of the screen that renders the current recording through an effect and then saves it,
 * shares it, or sets it as ringtone or notification sound. open passes the action as "type" (0
 * save, 1 share, 2 ringtone, 3 notification, as used here) and the effect index as
 * "currentEffectId". The screen waits before rendering, so tests advance the main looper by
 * seconds and then poll until the next screen starts. Outputs are read back as samples and
 * compared in length and content with the half-second source.
 */
package com.almefen.changer;

import static com.almefen.changer.TestRecordings.RATE;
import static com.almefen.changer.TestRecordings.makeCurrentRecording;
import static com.almefen.changer.TestRecordings.samples;
import static com.almefen.changer.TestRecordings.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;

import com.almefen.changer.helpers.FileHelper;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {
    /**
     * Effect-list indexes: 0 is the unchanged sound and 23 is Squirrel, as in the effects screen
     * test.
     */
    private static final int NORMAL = 0, SQUIRREL = 23;

    private File recording;

    @Before
    public void makeRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Kept so each test can compare rendered output with its source.
        recording = makeCurrentRecording(RuntimeEnvironment.getApplication(), 0.5);
    }

    private ActivityController<SaveActivity> open(int type, int effectId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("currentEffectId", effectId).putExtra("type", type);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup();
    }

    /** Waits out the screen's start delay and the render, then returns what it opened next. */
    private static Intent renderAndWait(SaveActivity save, int delaySeconds) throws Exception {
        // Looper time comes first so the delayed render starts; the render ends off the main
        // thread, hence the polling afterwards.
        ShadowLooper.idleMainLooper(delaySeconds, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(save).peekNextStartedActivity() != null);
        return shadowOf(save).getNextStartedActivity();
    }

    @Test
    public void saveChecksTheNameThenWritesTheEffect() throws Exception {
        ActivityController<SaveActivity> controller = open(0, NORMAL);
        SaveActivity save = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.nameT);
        // An underscore and an empty name both get the same toast, so exactly two toasts have been
        // shown by the count below.
        for (String bad : new String[]{"take_2", ""}) {
            name.setText(bad);
            dialog.findViewById(R.id.rightB).performClick();
            assertEquals(save.getString(R.string.specCharInfo), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        // Spaces and a dot are accepted.
        name.setText("Take 2.1");
        dialog.findViewById(R.id.rightB).performClick();

        Intent next = renderAndWait(save, 2);
        assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
        short[] recorded = samples(recording, RATE);
        short[] saved = samples(new File(FileHelper.getSaveFilePath(save, "Take 2.1")), RATE);
        // With no effect the source comes out unchanged at the start, and the test allows up to
        // 1023 extra samples at the end.
        assertTrue(saved.length >= recorded.length && saved.length < recorded.length + 1024);
        assertArrayEquals(recorded, Arrays.copyOf(saved, recorded.length));
        controller.pause().stop().destroy();
    }

    @Test
    public void shareRendersTheEffectThenOffersIt() throws Exception {
        ActivityController<SaveActivity> controller = open(1, SQUIRREL);
        SaveActivity save = controller.get();
        // The saving dialog is not cancelable: Back leaves it showing.
        Dialog saving = ShadowDialog.getLatestDialog();
        saving.onBackPressed();
        assertTrue(saving.isShowing());
        // Three seconds cover the share path's start delay before polling for the chooser.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitFor(() -> shadowOf(save).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(save).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File effect = new File(FileHelper.getFileSharePath(save));
        assertEquals(Uri.parse("file:///" + effect.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Squirrel plays at twice the speed: half as many samples.
        int half = samples(recording, RATE).length / 2;
        int length = samples(effect, RATE).length;
        // The same 1024-sample slack, applied to half the source: for example, 2000 source samples
        // allow 1000 to 2023.
        assertTrue(length >= half && length < half + 1024);

        // An OK result for the chooser request sends the screen on to effects.
        shadowOf(save).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(EffectsActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void leavingDuringTheStartDelayRendersNothing() throws Exception {
        ActivityController<SaveActivity> share = open(1, NORMAL);
        // Share is torn down during its start delay, and save right after its name is confirmed,
        // both before the looper runs.
        share.pause().stop().destroy();
        ActivityController<SaveActivity> save = open(0, NORMAL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rightB).performClick();
        save.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Any live thread named "Example Main" is joined, so its work has ended before the checks;
        // the looper then runs once more for anything it posted.
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (worker.getName().equals("Example Main")) {
                worker.join();
            }
        }
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(share.get()).getNextStartedActivityForResult());
        assertNull(shadowOf(save.get()).getNextStartedActivity());
        // No saved file appeared among the saved recordings.
        assertTrue(FileHelper.getListFiles(save.get()).isEmpty());
    }

    @Test
    public void ringtoneAndNotificationSoundAreSetFromTheRenderedEffect() throws Exception {
        Robolectric.setupContentProvider(TestRecordings.LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Types 2 and 3 are paired by index with the ringtone kind and the toast each shows.
        int[] types = {2, 3};
        int[] kinds = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION};
        int[] messages = {R.string.infoSetRingtone, R.string.infoSetNotification};
        for (int i = 0; i < types.length; i++) {
            ActivityController<SaveActivity> controller = open(types[i], NORMAL);
            SaveActivity save = controller.get();
            Intent next = renderAndWait(save, 3);
            assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(save.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // The first registers Effect.wav in the media store; the second finds its row by name.
            assertEquals("1", RingtoneManager.getActualDefaultRingtoneUri(save, kinds[i]).getLastPathSegment());
            // Each screen is torn down inside the loop before the next one opens on the same
            // provider.
            controller.pause().stop().destroy();
        }
    }
}
