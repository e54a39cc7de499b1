/*
 * Checks MTTimer's timers by counting the "nativeOnTimer: id" lines logged under the native tag,
 * using real sleeps. Each test starts the older screen. Afterwards it kills timer 7 and resumes
 * the timers, so neither a running timer nor a pause carries into the next test.
 */
package com.tencent.jaltalio.util;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static com.tencent.jaltalio.xq.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.tencent.jaltalio.xq.ActivityMainTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The native timers of the older screen; they run on a java.util.Timer, so by the wall clock. */
@RunWith(RobolectricTestRunner.class)
public class MTTimerTest {
    @Before
    public void startGame() {
        ActivityMainTest.start();
        ShadowLog.clear();
    }

    @After
    public void stopGame() {
        MTTimer.KillTimer(7);
        MTTimer.timerResume();
        ActivityMainTest.stop();
    }

    private static long ticks(int id) {
        return logged("native").stream().filter(m -> m.equals("nativeOnTimer: " + id)).count();
    }

    /** What is under way when the timer stops is let through first. */
    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        // idle runs ticks that already reached the main thread; the log is cleared after it, so
        // only later ticks are counted.
        idle();
        ShadowLog.clear();
    }

    @Test
    public void timerTicksToNativeUntilKilled() throws Exception {
        // A 20 ms period; three ticks show the timer repeats.
        MTTimer.SetTimer(7, 20);
        waitFor(() -> ticks(7) >= 3);

        MTTimer.KillTimer(7);
        settle();
        // 100 ms is five periods, and none of them may tick.
        Thread.sleep(100);
        idle();
        assertEquals(0, ticks(7));
    }

    @Test
    public void pausedTimersHoldTheirTicksUntilResumed() throws Exception {
        MTTimer.SetTimer(7, 20);
        waitFor(() -> ticks(7) >= 1);

        MTTimer.timerPause();
        settle();
        Thread.sleep(100);
        idle();
        assertEquals(0, ticks(7));

        MTTimer.timerResume();
        // After timerResume the held timer ticks again.
        waitFor(() -> ticks(7) >= 1);
    }
}
