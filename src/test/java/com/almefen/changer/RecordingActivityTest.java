/*
 * Tests of the recording screen with a microphone that yields a counting ramp of 16-bit samples at
 * real-time pace, so the recorder's worker writes a real WAV. With frames paused, the timer label
 * advances only with the clock, and the tests poll it with waitFor. They cover the timer and
 * progress, jumping the time field, stopping by tap, by teardown and at the two-minute limit, and
 * a file holding every sample in order.
 */
package com.almefen.changer;

import static com.almefen.changer.TestRecordings.samples;
import static com.almefen.changer.TestRecordings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.almefen.changer.helpers.FileHelper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

    @Before
    public void microphone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The microphone pulses without end; frames are drawn only as the clock moves, not at every idle.
        ShadowChoreographer.setPaused(true);
        // The microphone gives samples 0, 1, 2, ... in real time (at 44100 Hz, the rate a device takes first).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            short next = 0;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Each byte pair is one little-endian sample, low byte first, matching the WAV;
                // next wraps from 32767 to -32768, which the (short) cast in the check also does.
                for (int i = 0; i + 1 < size; i += 2, next++) {
                    buffer[offset + i] = (byte) next;
                    buffer[offset + i + 1] = (byte) (next >> 8);
                }
                try {
                    // Sleeps for the bytes' playing time: size bytes are size/2 samples, so
                    // size*500/44100 ms; for example 8820 bytes sleep 100 ms.
                    Thread.sleep(size * 500L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Always reports the full request, as a blocking read does.
                return size;
            }
        });
    }

    private static String shownTime(RecordingActivity recording) {
        return ((TextView) recording.findViewById(R.id.timeT)).getText().toString();
    }

    @Test
    public void recordsAWavUntilTappedThenOpensEffects() throws Exception {
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        waitFor(() -> shownTime(recording).equals("0:02"));
        // Progress counts seconds, like the label.
        assertEquals(2, recording.progressBar.getProgress());
        // Setting the field jumps the timer: from 64, the next tick shows 1:05.
        recording.recordingTIme = 64;
        waitFor(() -> shownTime(recording).equals("1:05"));

        recording.findViewById(R.id.containerL).performClick();
        assertEquals(EffectsActivity.class.getName(), shadowOf(recording).getNextStartedActivity().getComponent().getClassName());
        assertTrue(recording.isFinishing());
        int rate = recording.getSharedPreferences(recording.getPackageName(), Context.MODE_PRIVATE).getInt("sampleRate", 0);
        // 44100 is the first rate ExtAudioRecorder tries, and the shadow accepts it.
        assertEquals(44100, rate);
        short[] recorded = samples(new File(FileHelper.getFilePath(recording)), rate);
        // More than a second of samples, each equal to its index as a short, so no bytes were
        // lost, repeated or reordered across reads and the header rewrite.
        assertTrue(recorded.length > rate);
        for (int i = 0; i < recorded.length; i++) {
            assertEquals((short) i, recorded[i]);
        }
    }

    @Test
    public void endedWithoutAStopTheScreenStillClosesTheWav() throws Exception {
        ActivityController<RecordingActivity> controller = Robolectric.buildActivity(RecordingActivity.class).setup();
        File recorded = new File(FileHelper.getFilePath(controller.get()));
        // Waits for audio past the 44-byte header before teardown, so the finished header has data
        // to describe.
        waitFor(() -> recorded.length() > 44);
        controller.pause().stop().destroy();
        // Reading the file back is the check here, with no assertion of its own.
        samples(recorded, 44100);
    }

    @Test
    public void stopsByItselfAtTheTwoMinuteLimit() throws Exception {
        RecordingActivity recording = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        // From 119 the ticks show 2:00 and then 2:01, at which point the screen stops itself and
        // opens effects.
        recording.recordingTIme = 119;
        // peek leaves the intent in place for the next line to take.
        waitFor(() -> shadowOf(recording).peekNextStartedActivity() != null);
        Intent next = shadowOf(recording).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2:01", shownTime(recording));
        assertTrue(recording.isFinishing());
    }
}
