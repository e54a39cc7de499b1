/*
 * Robolectric tests that start ActivityMain on its own and then call GameJNI and ActivityMain
 * statics the way the game's native code would. Each test checks the results through views,
 * dialogs, shadowed system services and the lines that fakes log under tags such as WGPlatform,
 * TVK and native. start() saves the process's default uncaught-exception handler before the screen
 * installs its own. stop() runs after every test, and ActivityMainUpdateTest calls it too; it puts
 * that handler back and clears ActivityMain.instance and Channel, so one test's statics never
 * reach the next. Most steps are followed by idle(), because the screen posts its work to the main
 * looper.
 */
package com.tencent.jaltalio.xq;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.jaltalio.util.GameJNI;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The older main screen, started directly, driven through GameJNI and its statics as the game's native code drives them. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * Static because the default uncaught-exception handler belongs to the whole process and
     * outlives any one activity; it is written by start() and read back by stop().
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /** Starts the screen; its crash handler is taken back by {@link #stop()}. */
    public static ActivityController<ActivityMain> start() {
        // Read before setup(), because creating ActivityMain replaces the default handler, as the
        // first test checks.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully up
        // when it is returned.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // Lets work that creation posted, such as showing the loading dialog, run before any test
        // looks at the screen.
        idle();
        return controller;
    }

    /** The statics the screen sets for the whole process, back as they were. */
    public static void stop() {
        // Without this the next test would begin with ActivityMain's handler as the default one.
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        ActivityMain.instance = null;
        // Reset to 0 so the next test finds the channel unset, as
        // channelComesFromNativeOnceAndIsKept expects at its start.
        ActivityMain.Channel = 0;
    }

    /** For what runs on threads of its own, timed by the wall clock: the main looper is run meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 300 times, 10 ms of wall time apart, so about three seconds in all; idle()
        // runs each round because the background work usually ends by posting to the main looper.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        // Checked once more after the loop so that a timeout fails here rather than passing
        // silently.
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void clearLog() {
        // Tests read log lines by tag, so lines left by an earlier test must not count.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        stop();
    }

    /** The view added last over the game's GL view. */
    private static View added(Activity activity) {
        // Views that GameJNI calls add go to the end of android.R.id.content, after the game's own
        // view, so the last child is the newest one.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void startInitsTheSdksAndWiresGameJni() {
        ActivityController<ActivityMain> controller = start();
        ActivityMain main = controller.get();

        assertSame(main, ActivityMain.instance);
        // The list is compared whole: init, then handleCallback with the launch intent, then
        // onResume, with nothing else forwarded during creation.
        assertEquals(List.of("Initialized com.tencent.jaltalio.xq.ActivityMain qqAppId=YOUR_QQ_APP_ID wxAppId=YOUR_WX_APP_ID offerId=YOUR_QQ_APP_ID",
                "handleCallback " + main.getIntent(), "onResume"), logged("WGPlatform"));
        assertTrue(logged("GCloudVoiceEngine").contains("init with com.tencent.jaltalio.xq.ActivityMain"));
        // The video SDK is set up during creation with debug turned off.
        assertEquals(List.of("setDebugEnable false", "initSdk"), logged("TVK"));
        assertSame(main, GameJNI.getContext());
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // GameJNI holds the display size taken at creation; GetDeviceDpi gives the density factor,
        // not densityDpi.
        assertEquals(dm.widthPixels, GameJNI.GetDeviceWidth());
        assertEquals(dm.heightPixels, GameJNI.GetDeviceHeight());
        assertEquals(dm.density, GameJNI.GetDeviceDpi(), 0f);
        assertEquals(main.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(), GameJNI.getNetworkInfo());
        // The keep-screen-on window flag is set on the screen's window.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ActivityMain.UncaughtExceptionHandler);
        assertTrue(logged("native").contains("jniPrintLog: onCreate,"));

        // Cleared so the second list holds only the lines that these lifecycle calls produce.
        ShadowLog.clear();
        // The start() after restart() adds no line below, so onStart is not forwarded, while
        // onRestart and the rest are.
        controller.pause().stop().restart().start().resume();
        // A new intent reaches WGPlatform as handleCallback with that intent, as the expected list
        // shows.
        controller.newIntent(new Intent("again"));
        main.finish();
        controller.pause().stop().destroy();
        // The destroy line, spelled as logged, comes last and carries the activity's class name.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onResume", "handleCallback Intent { act=again }",
                "onPause", "onStop", "onDestory com.tencent.jaltalio.xq.ActivityMain"), logged("WGPlatform"));
    }

    @Test
    public void loadingDialogComesAndGoesWithGameJni() {
        start();
        // The dialog shown during start is still up, cannot be cancelled and shows the fixed
        // message.
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        assertFalse(shadowOf(first).isCancelable());
        assertEquals("正在努力为您加载资源，请稍候...", shadowOf(first).getMessage().toString());

        // delLoading posts its dismissal, so the check waits for idle().
        GameJNI.delLoading();
        idle();
        assertFalse(first.isShowing());

        // Two addLoading calls in a row leave exactly one showing dialog, a new one rather than
        // the dismissed first one.
        GameJNI.addLoading();
        GameJNI.addLoading();
        idle();
        ProgressDialog last = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertNotSame(first, last);
        assertTrue(last.isShowing());
        // All dialogs ever shown are counted, so a second stacked dialog from the double call
        // would make this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    }

    @Test
    public void webViewIsPlacedHiddenShownAndRemoved() {
        ActivityMain main = start().get();
        DisplayMetrics dm = main.getResources().getDisplayMetrics();

        // The numbers after the url set the page's area: 20 is both side margins, 40 the top and
        // 100 the height, while the 0 in fifth place shows in no margin.
        GameJNI.showWebView(1, "http://localhost/notice.html", 20, 40, 0, 100);
        GameJNI.showWebView(2, "http://localhost/rank.html", 0, 0, 0, 50);
        idle();

        // Both pages share one RelativeLayout added over the content; no view with the gameWebview
        // id is in the hierarchy.
        RelativeLayout container = (RelativeLayout) added(main);
        assertNull(main.findViewById(R.id.gameWebview));
        assertEquals(2, container.getChildCount());
        WebView notice = (WebView) container.getChildAt(0);
        assertEquals("http://localhost/notice.html", shadowOf(notice).getLastLoadedUrl());
        assertFalse(notice.getSettings().getJavaScriptEnabled());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) notice.getLayoutParams();
        // The bottom margin is the screen height minus top and height; on an 800 px tall screen,
        // 800 - 40 - 100 = 660, leaving the page 100 px tall.
        assertEquals(List.of(20, 40, 20, dm.heightPixels - 40 - 100),
                List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        // Hiding takes the WebView out of its parent instead of changing its visibility.
        GameJNI.setWebViewVisible(1, false);
        idle();
        assertNull(notice.getParent());
        GameJNI.setWebViewVisible(1, true);
        idle();
        // Showing appends the page again, so it comes back as child 1, after the rank page.
        assertSame(notice, container.getChildAt(1));

        GameJNI.cleanWebView(2);
        // An id with no page (3) changes nothing.
        GameJNI.cleanWebView(3);
        idle();
        assertEquals(1, container.getChildCount());
        // The container stays visible while any page is left and turns INVISIBLE, not GONE, once
        // it is empty.
        assertEquals(View.VISIBLE, container.getVisibility());
        GameJNI.cleanWebView(1);
        idle();
        assertEquals(0, container.getChildCount());
        assertEquals(View.INVISIBLE, container.getVisibility());

        GameJNI.showWebView(4, "http://localhost/again.html", 0, 0, 0, 10);
        idle();
        // The empty container is reused for the next page instead of a second one being added.
        assertSame(container, added(main));
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void assetVideoPlaysFullScreenAndItsEndIsToldToNative() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of each MediaPlayer made, so the test can take the latest one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // the system knows the video: one second long
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityMain main = start().get();

        GameJNI.playVideo("video/sample.mp4");
        idle();

        // The video view is added over the content at the full screen size.
        VideoView video = (VideoView) added(main);
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, video.getLayoutParams().width);
        assertEquals(dm.heightPixels, video.getLayoutParams().height);
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The player is prepared from the media info at once, but it does not start yet.
        assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());

        SurfaceHolder holder = video.getHolder();
        // Robolectric makes no real surface, so the surface callbacks are fired by hand; the
        // player starts only on surfaceCreated.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertFalse(logged("native").contains("nativeOnVideoFinish: "));
        // Moving the looper on by the one-second length lets the shadow player complete, and
        // completion is passed on to native.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(logged("native").contains("nativeOnVideoFinish: "));

        // disposeVideo hides the view with GONE and releases the player, which moves it to END.
        GameJNI.disposeVideo();
        idle();
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void onlineVideoOpensInItsRectangleAndFollowsGameJni() {
        ActivityMain main = start().get();
        DisplayMetrics dm = main.getResources().getDisplayMetrics();
        // Cleared so the TVK list below holds only this video's calls and not the SDK setup done
        // at start.
        ShadowLog.clear();

        // The rectangle works as it does for web pages: 10 is both side margins, 30 the top and
        // 120 the height; the vid and play type go unchanged to openMediaPlayer.
        GameJNI.showTVKVideoView("v0012", 2, 10, 30, 0, 120);
        idle();

        // The view added over the content wraps layout_videolayout, which holds the SDK's video
        // view at full width.
        View helper = added(main);
        ViewGroup container = main.findViewById(R.id.layout_videolayout);
        assertSame(helper, container.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        assertEquals(List.of(10, 30, 10, dm.heightPixels - 30 - 120),
                List.of(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        View videoView = container.getChildAt(0);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, videoView.getLayoutParams().width);
        // The expected order is: controller view attached, player opened, ad skipped, then start
        // once the video is prepared.
        assertEquals(List.of("attachControllerView 5 settings", "openMediaPlayer vid=v0012 playType=2", "skipAd", "onVideoPrepared", "start"),
                logged("TVK"));

        ShadowLog.clear();
        // Pause and resume go straight to the player.
        GameJNI.pauseTVKVideoView();
        GameJNI.resumeTVKVideoView();
        GameJNI.setTVKVideoVisible(false);
        // The second hide logs nothing more, as the single "updatePlayerVideoView none" below
        // shows.
        GameJNI.setTVKVideoVisible(false);
        idle();
        // Hiding takes the video view out of its container and makes the wrapper INVISIBLE;
        // showing puts both back.
        assertNull(videoView.getParent());
        assertEquals(View.INVISIBLE, helper.getVisibility());
        GameJNI.setTVKVideoVisible(true);
        idle();
        assertSame(container, videoView.getParent());
        assertEquals(View.VISIBLE, helper.getVisibility());
        // Closing stops and releases the player and takes both the wrapper and the video view off
        // the screen.
        GameJNI.closeTVKVideoView();
        idle();
        assertEquals(List.of("pause", "start", "updatePlayerVideoView none", "updatePlayerVideoView video view", "stop", "release"),
                logged("TVK"));
        assertNull(helper.getParent());
        assertNull(videoView.getParent());

        GameJNI.showTVKVideoView("v0013", 2, 0, 0, 0, 10);
        idle();
        // A show after a close builds a new wrapper rather than reusing the old one.
        assertNotSame(helper, added(main));
        assertSame(added(main), ((View) main.findViewById(R.id.layout_videolayout)).getParent());

        // opened again without a close: the video before is closed first
        View before = ((ViewGroup) main.findViewById(R.id.layout_videolayout)).getChildAt(0);
        ShadowLog.clear();
        GameJNI.showTVKVideoView("v0014", 2, 0, 0, 0, 10);
        idle();
        // The old player's stop and release are logged before anything for v0014.
        assertEquals(List.of("stop", "release"), logged("TVK").subList(0, 2));
        assertNull(before.getParent());
        // The old video view has left the container, which again holds exactly one child.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layout_videolayout)).getChildCount());

        // the SDK makes no player: the close after it has none to stop
        GameJNI.closeTVKVideoView();
        idle();
        TVK_IProxyFactory sdk = TVK_SDKMgr.getProxyFactory();
        // The replacement factory makes real video views through the SDK's own factory but returns
        // no player.
        ReflectionHelpers.setField(main, "mfactory", new TVK_IProxyFactory() {
            public IVideoViewBase createVideoView(Context context) {
                return sdk.createVideoView(context);
            }

            public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
                return null;
            }
        });
        // v0015 gets no player, and the close after it has nothing to stop; neither call may fail.
        GameJNI.showTVKVideoView("v0015", 2, 0, 0, 0, 10);
        GameJNI.closeTVKVideoView();
        GameJNI.showTVKVideoView("v0016", 2, 0, 0, 0, 10);
        idle();
        // The show for v0016 after that still reaches openMediaPlayer.
        assertTrue(logged("TVK").contains("openMediaPlayer vid=v0016 playType=2"));
    }

    @Test
    public void networkChangesReachGameJniAndNative() {
        ActivityMain main = start().get();
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // A connected wifi info built by hand; mTypeName is set by reflection so that it names
        // WIFI as its type.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // True here from the default active network of the shadowed manager.
        assertTrue(ActivityMain.isNetworkAvailable());

        // Registration is posted, so idle() runs before the broadcast is sent.
        ActivityMain.registerConnChangeBroadcast();
        idle();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // While registered, a connectivity broadcast makes GameJNI take the new active info and
        // tells native once.
        assertSame(wifi, GameJNI.getNetworkInfo());
        // GetAPNType gives 0x8 for this wifi info.
        assertEquals(0x8, GameJNI.GetAPNType());
        assertEquals(1, logged("native").stream().filter(m -> m.equals("nativeChangeNetworkInfo: ")).count());

        // After unregistering, a broadcast with no active network changes nothing: GameJNI keeps
        // the wifi info and native hears no second change.
        ActivityMain.unregisterConnChangeBroadcast();
        idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertSame(wifi, GameJNI.getNetworkInfo());
        assertEquals(1, logged("native").stream().filter(m -> m.equals("nativeChangeNetworkInfo: ")).count());
        // isNetworkAvailable asks the manager itself, so it sees the null active network that
        // GameJNI missed.
        assertFalse(ActivityMain.isNetworkAvailable());
    }

    @Test
    public void channelComesFromNativeOnceAndIsKept() {
        start();

        // getChannel gives 0 until the native answer, 1001, arrives on the next idle.
        assertEquals(0, ActivityMain.getChannel());
        idle();
        assertEquals(1001, ActivityMain.getChannel());
        assertEquals(1001, ActivityMain.getChannel());
        idle();
        // Later calls and idles send no new request, so native is asked exactly once.
        assertEquals(List.of("nativeGetChannel: 1001"), logged("native").stream().filter(m -> m.startsWith("nativeGetChannel")).toList());
    }

    @Test
    public void midasPaymentAnswersUnpaidOrAsksForLogin() {
        start();

        ActivityMain.MidasPayInit("open1", "key1", "pf1", "pfkey1", "release", true, 100);
        // The second init, with 7 last, leaves no lines of its own: only one setEnv, setLogEnable
        // and init are logged.
        ActivityMain.MidasPayInit("open1", "key1", "pf1", "pfkey1", "release", true, 7);
        idle();
        List<String> midas = logged("APMidasPayAPI");
        assertEquals(List.of("setEnv release", "setLogEnable true"), midas.subList(0, 2));
        assertEquals(3, midas.size());
        assertTrue(midas.get(2).startsWith("init APMidasGameRequest"));
        // With 100 as the last argument, the init request uses openid and kp_actoken as its
        // session fields.
        assertTrue(midas.get(2).contains("\nsessionId=openid\nsessionType=kp_actoken"));

        ShadowLog.clear();
        ActivityMain.MidasPayDiamond("open1", "key1", "pf1", "pfkey1", "60", 101);
        ActivityMain.MidasPayDiamond("open1", "", "pf1", "pfkey1", "60", 100);
        ActivityMain.MidasPayDiamond("open1", "key1", "pf1", "pfkey1", "60", 7);
        idle();
        midas = logged("APMidasPayAPI");
        // The first pay request, for 101, uses hy_gameid and wc_actoken and carries the amount 60
        // with the diamond drawable as its resource.
        assertTrue(midas.get(0).contains("\nsessionId=hy_gameid\nsessionType=wc_actoken\n"));
        assertTrue(midas.get(0).contains("\nsaveValue=60\nresId=" + R.drawable.midaspay_diamond + "\n"));
        // Of the three pay calls, two reach launchPay; native receives one not-paid callback and
        // one need-login request.
        assertEquals(2, midas.stream().filter(m -> m.startsWith("launchPay")).count());
        assertEquals(List.of("nativeMidasPayCallBack type 1, resultCode -1, resultMsg: not paid: payment service not available",
                "nativeMidasPayNeedLogin: "), logged("native").stream().filter(m -> m.startsWith("nativeMidas")).toList());
    }

    @Test
    public void photoFromTheCameraReachesNativeAtAThirdOfItsSize() throws Exception {
        ActivityMain main = start().get();

        // The camera intent is started at once, with no idle needed, and asks for the photo to be
        // written to temp.png in the external cache dir.
        GameJNI.openPicLib();

        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(main.getExternalCacheDir(), "temp.png");
        assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The test plays the camera's part by writing a 31 by 62 red PNG to that file.
        Bitmap taken = Bitmap.createBitmap(31, 62, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A cancelled result sends nothing to native.
        shadowOf(main).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(logged("native").stream().anyMatch(m -> m.startsWith("setPicData")));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);

        // 31 / 3 and 62 / 3 round down to 10 and 20; at four bytes per ARGB_8888 pixel that gives
        // 10 * 20 * 4 = 800 bytes passed to setPicData.
        assertEquals(List.of("setPicData: " + (10 * 20 * 4) + " bytes"), logged("native").stream().filter(m -> m.startsWith("setPicData")).toList());
        // The result also goes to WGPlatform, with request code 1 and RESULT_OK (-1).
        assertTrue(logged("WGPlatform").contains("onActivityResult 1 -1"));
    }

    @Test
    public void exitGameClosesTheScreen() {
        ActivityMain main = start().get();

        // exitGame posts its finish, so idle() runs before the check.
        GameJNI.exitGame(true);
        idle();

        assertTrue(main.isFinishing());
    }
}
