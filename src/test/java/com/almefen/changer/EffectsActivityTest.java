/*
 * Robolectric tests of the effects screen. Each test makes a current recording through
 * TestRecordings, builds the activity, and advances the main looper by a second so the engine
 * start can reveal the list. The tests read package-visible fields of the activity (effectLists,
 * adapter, effects, clickStopCount). They use waitFor for work that finishes off the main thread
 * and end with the pause, stop, destroy teardown.
 */
package com.almefen.changer;

import static com.almefen.changer.TestRecordings.makeCurrentRecording;
import static com.almefen.changer.TestRecordings.nonePlaying;
import static com.almefen.changer.TestRecordings.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    @Before
    public void mountStorage() {
        // Every test starts with storage reported mounted; closesWithoutRecording therefore closes
        // because no recording file exists, not because storage is missing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the effects screen on a recording of the given length and waits for the engine. */
    private ActivityController<EffectsActivity> open(double seconds) throws Exception {
        makeCurrentRecording(RuntimeEnvironment.getApplication(), seconds);
        ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
        // Checked right after setup, to prove the list appears only once the looper runs and not
        // during creation.
        assertEquals(View.INVISIBLE, controller.get().effectLists.getVisibility());
        // One second of main-looper time covers the screen's delayed engine start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, controller.get().effectLists.getVisibility());
        return controller;
    }

    /** The play button of a row, as the list builds the row when it scrolls into view. */
    private static View playButton(EffectsActivity effects, int position) {
        // A new row is built on each call, so each lookup returns a button bound to that
        // position's current data.
        return effects.adapter.getView(position, null, effects.effectLists).findViewById(R.id.playR);
    }

    @Test
    public void listShowsEveryEffectOnceTheEngineStarted() throws Exception {
        ActivityController<EffectsActivity> controller = open(0.5);
        EffectsActivity effects = controller.get();
        // 24 rows at positions 0 to 23, with Echo at 8 and Squirrel at 23, which the playback test
        // relies on.
        assertEquals(24, effects.effectLists.getAdapter().getCount());
        assertEquals("Echo", effects.effects.get(8).getTitle());
        assertEquals(R.drawable.effect_echo, effects.effects.get(8).getResourceId());
        controller.pause().stop().destroy();
    }

    @Test
    public void closesWithoutRecording() {
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        // No current recording was made, so setup ends with the activity finishing itself.
        assertTrue(effects.isFinishing());
    }

    @Test
    public void leavingBeforeTheEngineStartsStartsNothing() throws Exception {
        makeCurrentRecording(RuntimeEnvironment.getApplication(), 0.5);
        ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
        // Torn down before the looper advances, so the delayed start then meets a destroyed screen
        // and must leave the list hidden.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, controller.get().effectLists.getVisibility());
    }

    @Test
    public void playStopAndPlaybackEndingByItself() throws Exception {
        ActivityController<EffectsActivity> controller = open(1);
        EffectsActivity effects = controller.get();
        View playEcho = playButton(effects, 8);

        // The first click marks Echo playing at once; the second stops it, and the stop ends off
        // the main thread, so the test waits on clickStopCount before checking that no row plays.
        playEcho.performClick();
        assertTrue(effects.effects.get(8).isPlaying());
        playEcho.performClick();
        waitFor(() -> effects.clickStopCount == 1);
        assertTrue(nonePlaying(effects.effects));

        // Squirrel plays the one-second recording twice as fast; the engine tells when it ends.
        playButton(effects, 23).performClick();
        assertTrue(effects.effects.get(23).isPlaying());
        long start = System.nanoTime();
        // The row clears by itself: the one-second recording at double speed lasts about 0.5 s, so
        // more than 0.3 s must pass, and a count of 2 shows the natural end goes through the same
        // stop path as a click.
        waitFor(() -> nonePlaying(effects.effects));
        assertEquals(2, effects.clickStopCount);
        assertTrue(System.nanoTime() - start > 300_000_000L);
        controller.pause().stop().destroy();
    }

    @Test
    public void linksOpenMyRecordingsAndRecordNew() throws Exception {
        ActivityController<EffectsActivity> controller = open(0.5);
        EffectsActivity effects = controller.get();
        effects.findViewById(R.id.myRecordingsR).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // Record new launch.
        assertEquals(MyRecordingsActivity.class.getName(), shadowOf(effects).getNextStartedActivity().getComponent().getClassName());
        effects.findViewById(R.id.recordNewR).performClick();
        assertEquals(RecordingActivity.class.getName(), shadowOf(effects).getNextStartedActivity().getComponent().getClassName());
        // Record new also finishes the effects screen; the My recordings link is not checked for
        // this.
        assertTrue(effects.isFinishing());
        controller.pause().stop().destroy();
    }
}
