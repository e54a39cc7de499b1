/*
 * Launches the app as a phone does, through the splash and policy screens to AppActivity, then
 * checks the game screen at creation, on back, through its lifecycle, and when a second instance
 * or a finished game is met. logged() and idle() are shared with the ActivityMain tests: one gives
 * the messages logged under a tag, the other moves the main looper on by 100 ms. Static state that
 * would outlive a test is reset by hand: the cached directories before each launch and
 * AppActivity's g_isGameFinished after each test.
 */
package com.tencent.jaltalio.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.jaltalio.xq.gdt.GDTSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {
    @Before
    public void clearLog() {
        ShadowLog.clear();
    }

    @After
    public void gameNotFinished() throws Exception {
        // Reset after each test because finish() sets it, and while it is set any new AppActivity
        // finishes at once, as afterFinishLaterInstancesFinishAtOnce shows.
        Field finished = AppActivity.class.getDeclaredField("g_isGameFinished");
        finished.setAccessible(true);
        finished.setBoolean(null, false);
    }

    public static List<String> logged(String tag) {
        // Keeps only each entry's message, in logged order.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    public static void idle() {
        // 100 ms of looper time, not wall time: tasks due within that window run, and longer
        // delays need more calls or a direct idleFor, as the video test does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** FileProvider and QQChessHelper keep the directories they were first given in statics, but each test has its own. */
    private static void forgetCachedDirectories() {
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            Field sdCard = QQChessHelper.class.getDeclaredField("sSdDirectory");
            sdCard.setAccessible(true);
            sdCard.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A failed reflection step fails the test at once instead of letting it run with stale
            // directories.
            throw new AssertionError(e);
        }
    }

    /** The way a phone starts the app: launcher → policy screen → game screen. */
    public static ActivityController<AppActivity> launch() {
        forgetCachedDirectories();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create() runs, because the splash screen starts the policy screen and finishes
        // itself already there.
        GDTSplashActivity splash = Robolectric.buildActivity(GDTSplashActivity.class, main).create().get();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(MSDKPolicyActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        MSDKPolicyActivity policyActivity = Robolectric.buildActivity(MSDKPolicyActivity.class, policy).create().get();
        // The policy screen, given that intent, finishes during create and starts AppActivity.
        assertTrue(policyActivity.isFinishing());
        Intent game = shadowOf(policyActivity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
        // The game screen gets the full setup and one idle, so work posted at creation has run.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, game).setup();
        idle();
        return controller;
    }

    @Test
    public void newUserLaunchReachesTheGameScreen() {
        AppActivity app = launch().get();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.getRequestedOrientation());
        assertEquals(app, AppActivity.mInstance);
        // At creation child 1 of the content view is an ImageView over the game view.
        assertTrue(app.getContentView().getChildAt(1) instanceof ImageView);
        assertTrue(logged("GCloudAppLifecycle").contains("observer not available: com.tencent.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle"));
        assertTrue(logged("GCloudAppLifecycle").contains("onCreate"));
        List<String> reports = logged("native").stream().filter(m -> m.startsWith("AddReportItem id")).collect(Collectors.toList());
        // The report items must come in exactly this order, with onStart's begin and end after
        // onCreate's.
        assertEquals(List.of("AddReportItem id: onCreate-begin", "AddReportItem id: onCreate-splash2", "AddReportItem id: onCreate-msdk-begin",
                "AddReportItem id: onCreate-end", "AddReportItem id: onStart-begin", "AddReportItem id: onStart-end"), reports);
        // The push registration logs a device token of 32 lowercase hex digits.
        assertTrue(logged("native").stream().anyMatch(m -> m.matches("jniPrintLog: TPush,注册成功，设备token为：[0-9a-f]{32}")));
        assertTrue(logged("SDKWrapper").containsAll(List.of("init", "setGLSurfaceView", "onStart")));
        assertTrue(app.getGLSurfaceView().getKeepScreenOn());
        // Creation also sends JS an event about the navigation bar height.
        assertTrue(logged("JSB").stream().anyMatch(js -> js.contains("cc.game.emit('NavigationBarHeightChanged'")));
    }

    @Test
    public void backKeyIsHandedToJs() {
        AppActivity app = launch().get();
        ShadowLog.clear();

        // onBackPressed posts the JS call, so it is missing before idle() and present after it.
        app.onBackPressed();
        assertFalse(logged("JSB").contains("evalString: fdk && fdk.$SceneFrame && fdk.$SceneFrame.onKeyBackReleased();"));
        idle();

        assertTrue(logged("SDKWrapper").contains("onBackPressed"));
        assertTrue(logged("JSB").contains("evalString: fdk && fdk.$SceneFrame && fdk.$SceneFrame.onKeyBackReleased();"));
        // Back is left to JS, and the activity does not finish.
        assertFalse(app.isFinishing());
    }

    @Test
    public void lifecycleCallsReachGCloudAndSdkWrapper() {
        ActivityController<AppActivity> controller = launch();
        ShadowLog.clear();

        // Each callback is driven once; the permission result is called directly and the activity
        // result is delivered through the shadow.
        controller.pause().stop().restart().start().resume();
        controller.newIntent(new Intent("again"));
        controller.get().onRequestPermissionsResult(7, new String[0], new int[0]);
        Intent request = new Intent("pick");
        controller.get().startActivityForResult(request, 5);
        shadowOf(controller.get()).receiveResult(request, 0, null);
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
        Bundle state = new Bundle();
        controller.saveInstanceState(state);

        assertTrue(logged("GCloudAppLifecycle").containsAll(List.of("onPause", "onStop", "onRestart", "onResume", "onNewIntent", "onRequestPermissionsResult 7")));
        assertTrue(logged("SDKWrapper").containsAll(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onConfigurationChanged", "onSaveInstanceState")));
        // The activity result reaches SDKWrapper exactly once.
        assertEquals(1, logged("SDKWrapper").stream().filter(m -> m.startsWith("onActivityResult")).count());

        ShadowLog.clear();
        // Destroy after finish reaches both GCloud and SDKWrapper.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(logged("GCloudAppLifecycle").contains("onDestroy"));
        assertTrue(logged("SDKWrapper").contains("onDestroy"));
    }

    @Test
    public void destroyWithoutFinishKeepsTheSdks() {
        ActivityController<AppActivity> controller = launch();
        ShadowLog.clear();
        // Destroy without finish leaves SDKWrapper without an onDestroy.
        controller.pause().stop().destroy();
        assertFalse(logged("SDKWrapper").contains("onDestroy"));
    }

    @Test
    public void secondInstanceThatIsNotTaskRootReturnsEarly() {
        launch();
        AppActivity first = AppActivity.mInstance;
        ShadowLog.clear();

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class);
        // Marked as not task root before create() runs, since that is when the screen checks it.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();

        // The second instance leaves mInstance and SDK init alone and does not finish itself.
        assertEquals(first, AppActivity.mInstance);
        assertFalse(logged("SDKWrapper").contains("init"));
        assertFalse(second.get().isFinishing());
    }

    @Test
    public void afterFinishLaterInstancesFinishAtOnce() {
        AppActivity first = launch().get();
        first.finish();
        // finish() marks the game as finished process-wide.
        assertTrue(AppActivity.GetIsAppFinished());

        AppActivity later = Robolectric.buildActivity(AppActivity.class).create().get();
        // A new instance created afterwards finishes during create.
        assertTrue(later.isFinishing());
    }
}
