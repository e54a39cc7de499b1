/*
 * Checks the reward-video handler under Robolectric by making, in order, the calls the game's
 * native side makes, then reading what the fake ad SDK logged under "TangramRewardAD" and what the
 * handler logged under its own tag. Each test starts from a launched AppActivity and a new handler
 * with its load parameters set and the log cleared, so every count of loadAD and showAD lines
 * belongs to that test alone. Time passes only by idling the main looper, which lets a preload
 * finish, a video play to its close, or a cached video expire.
 */
package com.tencent.jaltalio.xq.gdt;

import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The game's native side drives the handler: each call here is one it makes. */
@RunWith(RobolectricTestRunner.class)
public class GDTRewardVideoHandlerTest {
    private AppActivity app;
    private GDTRewardVideoHandler handler;

    /**
     * Clearing the log last keeps the launch's own lines out of every count the tests make.
     */
    @Before
    public void gameRuns() {
        app = AppLaunchTest.launch().get();
        handler = new GDTRewardVideoHandler();
        // The 2 and "openid-1" come back in the SDK's loadAD line as puin=2 and openid=openid-1.
        handler.setLoadAdParams(2, "qq-app", "openid-1");
        ShadowLog.clear();
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The trailing space keeps a call name from matching a longer name that merely starts with it.
     */
    private static List<String> sdk(String call) {
        return logged("TangramRewardAD").stream().filter(m -> m.startsWith(call + " ")).collect(Collectors.toList());
    }

    private View adView() {
        ViewGroup content = app.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void preloadedVideoPlaysAndReportsToNative() {
        // These extra and again parameters show up in the loadAD line as the extraRewardTitle JSON
        // field and as dynamicData=again at its end.
        handler.setGDTExtraRewardParams(1, "title", "desc", "button", "icon", "gift");
        handler.setGDTAgainRewardParams("again");
        handler.preLoadRewardVideo("app-1", "pos-1", 3, 0, "");
        idle(Duration.ofSeconds(1));

        String load = sdk("loadAD").get(0);
        assertTrue(load, load.contains("openid=openid-1 loginType=QQ loginAppId=QQ_APP_ID_PLACEHOLDER"));
        assertTrue(load, load.contains("puin=2") && load.contains("atid=3") && load.contains("experimentType=0 experimentId=null"));
        assertTrue(load, load.contains("\"extraRewardTitle\":\"title\"") && load.endsWith("dynamicData=again"));
        assertTrue(logged("GDTRewardVideoHandler").contains("onVideoCached"));
        // A preload only caches: nothing is shown, and the reported ECPM is still 0.
        assertTrue(sdk("showAD").isEmpty());
        assertEquals(0, handler.getAdECPM());

        // Playing a cached video loads nothing new (loadAD stays at 1) and shows at once, with no
        // idling needed.
        handler.playRewardVideo("app-1", "pos-1", 3, 0, "");
        assertEquals(1, sdk("loadAD").size());
        assertEquals(List.of("showAD pos-1"), sdk("showAD"));
        assertTrue(logged("GDTRewardVideoHandler").containsAll(List.of("onADShow", "onADExpose")));
        View ad = adView();
        ad.performClick();
        assertTrue(logged("GDTRewardVideoHandler").contains("onADClick"));

        // Fifteen seconds of looper time run the video through reward, completion and close, and
        // closing takes the ad view off the screen.
        idle(Duration.ofSeconds(15));
        assertTrue(logged("GDTRewardVideoHandler").containsAll(List.of("onReward", "onVideoComplete", "onADClose")));
        assertNull(ad.getParent());
    }

    @Test
    public void showLoadsAndPlaysUnlessStopped() {
        handler.clearGDTExtraRewardParams();
        handler.showRewardVideo("app-1", "pos-1", 3, 7, "exp-1");
        // Stopping right after a show lets its load go ahead but cancels the show, so no showAD
        // appears after the load.
        handler.stopRewardVideo();
        idle(Duration.ofSeconds(1));
        // The experiment id comes out as a bracketed list, and cleared extra parameters log as
        // extraRewardInfo=null dynamicData=null.
        assertTrue(sdk("loadAD").get(0).contains("experimentType=7 experimentId=[exp-1] extraRewardInfo=null dynamicData=null"));
        assertTrue(sdk("showAD").isEmpty());

        // The video that loaded under the stopped show is used by the next play: still one load,
        // one show.
        handler.playRewardVideo("app-1", "pos-1", 3, 7, "exp-1");
        assertEquals(1, sdk("loadAD").size());
        assertEquals(List.of("showAD pos-1"), sdk("showAD"));

        // A show for another position loads afresh, so loads go to 2 and the shows for pos-1 and
        // pos-2 appear in that order.
        handler.showRewardVideo("app-1", "pos-2", 4, 0, "");
        idle(Duration.ofSeconds(1));
        assertEquals(2, sdk("loadAD").size());
        assertEquals(List.of("showAD pos-1", "showAD pos-2"), sdk("showAD"));
    }

    @Test
    public void playDuringAPreloadWaitsForItsVideo() {
        handler.preLoadRewardVideo("app-1", "pos-1", 3, 0, "");
        // A play during an unfinished preload waits for that load instead of loading again or
        // reporting onProcessError to native.
        handler.playRewardVideo("app-1", "pos-1", 3, 0, "");
        idle(Duration.ofSeconds(1));

        assertEquals(1, sdk("loadAD").size());
        assertEquals(List.of("showAD pos-1"), sdk("showAD"));
        assertFalse(logged("native").stream().anyMatch(m -> m.startsWith("onProcessError")));
    }

    @Test
    public void aShownOrExpiredVideoIsLoadedAgainAndPlayed() {
        handler.preLoadRewardVideo("app-1", "pos-1", 3, 0, "");
        idle(Duration.ofSeconds(1));
        handler.playRewardVideo("app-1", "pos-1", 3, 0, "");
        idle(Duration.ofSeconds(20));

        // Counting loads: preload 1, play after the shown video 2, preload 3, play after 31
        // minutes 4; counting shows: 1, 2, then 3, since an expired video is never shown.
        handler.playRewardVideo("app-1", "pos-1", 3, 0, "");
        assertEquals(2, sdk("loadAD").size());
        idle(Duration.ofSeconds(1));
        assertEquals(2, sdk("showAD").size());
        idle(Duration.ofSeconds(20));

        handler.preLoadRewardVideo("app-1", "pos-1", 3, 0, "");
        // After 31 idle minutes the cached video counts as expired and nothing shows on its own.
        idle(Duration.ofMinutes(31));
        assertEquals(2, sdk("showAD").size());
        handler.playRewardVideo("app-1", "pos-1", 3, 0, "");
        assertEquals(4, sdk("loadAD").size());
        idle(Duration.ofSeconds(1));
        assertEquals(3, sdk("showAD").size());
    }

    @Test
    public void onlyError6000OfAShowIsRetriedAndOnlyOnce() {
        handler.showRewardVideo("app-1", "pos-1", 3, 0, "");
        // Error 6000 on a show retries the load once (1 to 2); a second 6000 is not retried, nor
        // is 5001 (3 stays 3), nor 6000 during a preload (4 stays 4).
        handler.onError(new AdError(6000, "no fill"));
        assertEquals(2, sdk("loadAD").size());
        handler.onError(new AdError(6000, "no fill"));
        assertEquals(2, sdk("loadAD").size());

        handler.showRewardVideo("app-1", "pos-1", 3, 0, "");
        handler.onError(new AdError(5001, "other"));
        assertEquals(3, sdk("loadAD").size());

        handler.preLoadRewardVideo("app-1", "pos-1", 3, 0, "");
        handler.onError(new AdError(6000, "no fill"));
        assertEquals(4, sdk("loadAD").size());
    }
}
