/*
 * Drives the splash-ad screen the way a phone reaches it. Before each test a running game marks,
 * through JSBNativeUtils, that an ad is wanted at cold and at hot start and was due a minute ago;
 * each test then starts GDTSplashActivity from a launcher intent or by sending the game to the
 * background and back. The fake SDK's "TGSplashAD" log, the children of the splash container and
 * the report values read back from JSBNativeUtils show whether an ad was fetched, shown and
 * reported. A cold start ends by passing through MSDKPolicyActivity to AppActivity with its "from"
 * extra kept; a hot start just finishes over the running game.
 */
package com.tencent.jaltalio.xq.gdt;

import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.jaltalio.Utils.JSBNativeUtils;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;
import com.tencent.jaltalio.xq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GDTSplashActivityTest {
    private ActivityController<AppActivity> game;
    private AppActivity app;

    /** The game, running, asks for a splash ad at the next launch (as its JS does). */
    @Before
    public void gameAsksForAnAd() {
        game = AppLaunchTest.launch();
        app = game.get();
        JSBNativeUtils.setIsNeedShowAd(true);
        JSBNativeUtils.setHotStartNeedShowAd(true);
        // The time is in seconds; one minute in the past makes the ad due now.
        JSBNativeUtils.saveNextShowSplashADTime(System.currentTimeMillis() / 1000 - 60);
        // These load parameters reach the SDK's fetch line as openid=openid-1 loginType=QQ.
        app.SaveLoadAdParams("openid-1", 2);
        ShadowLog.clear();
    }

    @After
    public void coldStartAgain() {
        // isHotStart is static, so a hot-start test would otherwise leave the next test starting
        // hot.
        GDTSplashActivity.isHotStart = false;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** As on a phone: a screen that finishes in onCreate goes no further. */
    private static GDTSplashActivity start(Intent intent) {
        // Only create runs first; a splash that hands on at once finishes in onCreate and is then
        // never started or resumed.
        ActivityController<GDTSplashActivity> controller = Robolectric.buildActivity(GDTSplashActivity.class, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Checks the hand-off chain: the splash is finishing, it started the policy screen, and that
     * screen started AppActivity with the same "from" extra.
     */
    private static void handsOnToTheGame(GDTSplashActivity splash, String extra) {
        assertTrue(splash.isFinishing());
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(MSDKPolicyActivity.class.getName(), policy.getComponent().getClassName());
        // Creating the policy screen is enough, since its onCreate already starts the game here.
        MSDKPolicyActivity policyActivity = Robolectric.buildActivity(MSDKPolicyActivity.class, policy).create().get();
        Intent game = shadowOf(policyActivity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(extra, game.getStringExtra("from"));
    }

    @Test
    public void splashAdShowsAtLaunchThenTheGameStarts() {
        long before = System.currentTimeMillis() / 1000;
        GDTSplashActivity splash = start(launcher().putExtra("from", "icon"));
        ViewGroup container = splash.findViewById(R.id.splash_container);
        // Nothing is attached right after start; the ad view only arrives after looper time.
        assertEquals(0, container.getChildCount());

        // Half a second lets the fetch finish and the ad view join the container.
        idle(500);
        assertEquals(1, container.getChildCount());
        assertTrue(logged("TGSplashAD").stream().anyMatch(m -> m.startsWith("fetchAdOnly ") && m.contains("openid=openid-1 loginType=QQ")));
        SharedPreferences sp = app.getSharedPreferences(AppActivity.SPLASHAD_SP, 0);
        // Showing the ad clears the stored next-show time to 0 and both show flags, while the
        // report state is still 0 until the ad ends.
        assertEquals(0L, sp.getLong(AppActivity.NEXT_SHOW_AD_TIME, -1));
        assertFalse(sp.getBoolean(AppActivity.NEED_SHOW_AD_KEY, true));
        assertFalse(sp.getBoolean(AppActivity.HOTSTART_SHOW_AD_KEY, true));
        assertEquals(0, JSBNativeUtils.getReportShowState());

        // Back and Home are both consumed while the ad is up, and neither finishes the screen nor
        // starts another.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Five more seconds run the ad out: report state turns 1, the show time falls between
        // before and after in seconds, start type 0 marks a cold start, and the game is started.
        idle(5000);
        long after = System.currentTimeMillis() / 1000;
        assertEquals(1, JSBNativeUtils.getReportShowState());
        assertTrue(JSBNativeUtils.getReportShowTime() >= before && JSBNativeUtils.getReportShowTime() <= after);
        assertEquals(0, JSBNativeUtils.getReportStartType());
        handsOnToTheGame(splash, "icon");
    }

    @Test
    public void withoutADueAdOrWhenBroughtToFrontItHandsOnAtOnce() {
        // Three starts hand on with no fetch: a next-show time an hour ahead, a "url" extra even
        // with the time at 0, and FLAG_ACTIVITY_BROUGHT_TO_FRONT; the report state stays -1.
        JSBNativeUtils.saveNextShowSplashADTime(System.currentTimeMillis() / 1000 + 3600);
        handsOnToTheGame(start(launcher().putExtra("from", "later")), "later");

        JSBNativeUtils.saveNextShowSplashADTime(0);
        handsOnToTheGame(start(launcher().putExtra("from", "link").putExtra("url", "x")), "link");

        handsOnToTheGame(start(launcher().putExtra("from", "front").addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)), "front");

        assertTrue(logged("TGSplashAD").isEmpty());
        assertEquals(-1, JSBNativeUtils.getReportShowState());
    }

    /** The game goes to the background and comes back; what it started meanwhile. */
    private Intent backFromBackground() {
        // Pause, stop, restart and resume stand for leaving the game and coming back; any screen
        // the game's resume starts is returned.
        game.pause().stop().restart().resume();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void hotStartShowsTheAdOverTheRunningGame() {
        Intent intent = backFromBackground();
        // With an ad due and hot start on, the returning game starts the splash itself.
        assertEquals(GDTSplashActivity.class.getName(), intent.getComponent().getClassName());
        GDTSplashActivity splash = start(intent);
        // The game is paused and stopped because the splash is now in front of it.
        game.pause().stop();
        idle(500);
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(logged("TGSplashAD").stream().anyMatch(m -> m.startsWith("fetchAdOnly ") && m.contains("hotStart=true")));

        // Start type 1 marks a hot start; the splash finishes without starting anything, as the
        // game is still underneath.
        idle(5000);
        assertEquals(1, JSBNativeUtils.getReportStartType());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Coming back to the game after the hot-start ad starts no second splash, and isHotStart
        // is false again.
        game.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(GDTSplashActivity.isHotStart);
    }

    @Test
    public void noHotStartAdWhenItIsOffOrNotYetDue() {
        // Hot start turned off, or a next-show time an hour ahead, each leaves the returning game
        // starting nothing.
        JSBNativeUtils.setHotStartNeedShowAd(false);
        assertNull(backFromBackground());

        JSBNativeUtils.setHotStartNeedShowAd(true);
        JSBNativeUtils.saveNextShowSplashADTime(System.currentTimeMillis() / 1000 + 3600);
        assertNull(backFromBackground());
    }
}
