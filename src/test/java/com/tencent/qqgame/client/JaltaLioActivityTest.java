/*
 * Robolectric tests that build JaltaLioActivity, drive it through lifecycle steps and check which
 * calls reached the game engine and its resources, read back as tagged log lines through
 * logged(tag). Each test starts from an activity that has been through create, start and resume,
 * with the log cleared just before that setup. Tests that check a later step clear the log again
 * first, so only that step's lines remain. Private exit flags are read through reflection after
 * requestExit.
 */
package com.tencent.qqgame.client;

import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.qqgame.client.adapter.ClientAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JaltaLioActivityTest {
    private ActivityController<JaltaLioActivity> controller;

    @Before
    public void start() {
        // Clearing before setup leaves only this activity's setup lines in the log, so the first
        // test sees exactly "init" then "screen resumed".
        ShadowLog.clear();
        controller = Robolectric.buildActivity(JaltaLioActivity.class).setup();
    }

    @Test
    public void startShowsTheAdaptersMainViewOverTheEngine() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(ClientAdapter.getInstance().getMainView(), content.getChildAt(0));
        assertTrue(ClientAdapter.getInstance().getMainView().hasFocus());
        assertEquals(List.of("init", "screen resumed"), logged("GameEngine"));
    }

    @Test
    public void keysGoToTheMainViewAlone() {
        JaltaLioActivity screen = controller.get();
        // Back gives false and leaves the activity running, so the activity does not finish itself
        // on back.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.isFinishing());
        // Android's View.onKeyDown treats Enter on a clickable view as a press, so the true result
        // shows the key was passed to the main view.
        ClientAdapter.getInstance().getMainView().setClickable(true);
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
    }

    @Test
    public void pauseResumeAndRestartReachTheEngine() {
        ShadowLog.clear();
        // Comparing a list checks order and count, so an extra "screen resumed" or a missing
        // "reset" would fail.
        controller.pause().stop().restart().start().resume();
        assertEquals(List.of("screen paused", "reset", "screen resumed"), logged("GameEngine"));
    }

    @Test
    public void destroyReleasesResourcesButKeepsTheEngineUnlessExitWasAsked() throws Exception {
        ShadowLog.clear();
        // Destroy without requestExit: the engine sees only pause and reset, and resources are
        // released once.
        controller.pause().stop().destroy();
        assertEquals(List.of("screen paused", "reset"), logged("GameEngine"));
        assertEquals(List.of("releaseAll"), logged("EngineResources"));

        // A second activity is built because the first one was destroyed above.
        JaltaLioActivity screen = Robolectric.buildActivity(JaltaLioActivity.class).setup().get();
        screen.requestExit();
        assertTrue(screen.isFinishing());
        // Both flags are private, so setAccessible is needed before getBoolean can read them.
        for (String flag : new String[]{"shouldReleaseEngine", "shouldExitProcess"}) {
            Field field = JaltaLioActivity.class.getDeclaredField(flag);
            field.setAccessible(true);
            assertTrue(field.getBoolean(screen));
        }
    }
}
