/*
 * Tests the shop screen that the game's JS opens: JSBNativeUtils.openYouZan starts YouzanActivity,
 * whose YouzanFragment holds the YouzanBrowser. Each test raises what the page or the user would
 * do, such as a title, an SDK event, a long-press, back, close or full-screen video, then checks
 * views, dialogs, toasts and the fake SDK's "YouzanSDK" and "YouzanBrowser" log lines. The game is
 * launched before each test, and YouZanManager's static inited flag is set back to false by
 * reflection after each, so every test sees init run afresh. The image test serves real bytes from
 * a local HttpServer and polls for the result, since the save completes only after later looper
 * work.
 */
package com.tencent.jaltalio.xq.youzan;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.launch;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;
import com.tencent.jaltalio.Utils.JSBNativeUtils;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.R;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YouzanTest {
    /**
     * Passed to openYouZan, then expected as the loaded page, the shared link and the base of the
     * history entries.
     */
    private static final String URL = "https://shop.example/goods";

    private AppActivity app;
    private ActivityController<YouzanActivity> controller;
    private YouzanActivity activity;
    private YouzanFragment fragment;
    private YouzanBrowser browser;

    @Before
    public void startGame() {
        app = launch().get();
        ShadowLog.clear();
    }

    @After
    public void notInited() throws Exception {
        // inited is static, so without this a later test would skip init and its "init" log line.
        Field inited = YouZanManager.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
    }

    /** JS opens the shop; the screen it starts comes up. */
    private Intent open() {
        // The key "uid" and value "42" come back as the cookie_key and cookie_value extras of the
        // started intent.
        JSBNativeUtils.openYouZan(URL, "uid", "42");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start, resume and visible; the idle lets work they posted, such as
        // loading the page, run.
        controller = Robolectric.buildActivity(YouzanActivity.class, intent).setup();
        idle();
        activity = controller.get();
        // The fragment lives in the R.id.placeholder container, and its browser is the one the
        // events below are raised on.
        fragment = (YouzanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.placeholder);
        browser = fragment.getWebView();
        return intent;
    }

    private WebChromeClient chrome() {
        return shadowOf(browser).getWebChromeClient();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * Clicks each ImageButton in the toolbar, the one that acts as the toolbar's back button in
     * these tests.
     */
    private void toolbarBack() {
        for (int i = 0; i < toolbar().getChildCount(); i++) {
            if (toolbar().getChildAt(i) instanceof ImageButton) {
                toolbar().getChildAt(i).performClick();
            }
        }
    }

    /** The browser's provider hands a long-press to the view's listener (Robolectric's has none). */
    private boolean longPress() {
        return shadowOf(browser).getOnLongClickListener().onLongClick(browser);
    }

    /**
     * Counts exact matches only, so a line that merely contains the text does not count.
     */
    private long count(List<String> lines, String line) {
        return lines.stream().filter(line::equals).count();
    }

    @Test
    public void initRunsOncePerProcessThenLogsOut() {
        // Two inits in one process log a single init line; the second call logs only userLogout.
        JSBNativeUtils.initYouZan();
        JSBNativeUtils.initYouZan();

        assertEquals(Arrays.asList("init clientId=YOUR_CLIENT_ID adapter=YouZanSDKX5Adapter ready=true", "userLogout"),
                logged("YouzanSDK"));
    }

    @Test
    public void openStartsTheShopScreenOnTheUrl() {
        Intent intent = open();

        assertTrue(logged("YouzanSDK").contains("init clientId=YOUR_CLIENT_ID adapter=YouZanSDKX5Adapter ready=true"));
        assertEquals(YouzanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(URL, intent.getStringExtra("url"));
        assertEquals("uid", intent.getStringExtra("cookie_key"));
        assertEquals("42", intent.getStringExtra("cookie_value"));
        // The browser loaded the intent's URL and was resumed through WebViewFragment.onResume,
        // and the title shows the loading text until a page title arrives.
        assertEquals(URL, shadowOf(browser).getLastLoadedUrl());
        assertTrue(shadowOf(browser).wasOnResumeCalled());
        assertEquals(activity.getString(R.string.loading_page), ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void pageTitleFollowsTheRules() {
        open();
        TextView title = activity.findViewById(R.id.title);

        chrome().onReceivedTitle(browser, "Goods");
        assertEquals("Goods", title.getText().toString());
        // null, a one-character title, a URL and the two escaped titles listed are all ignored,
        // leaving the previous title; the message names the rejected one on failure.
        for (String rejected : new String[] {null, "x", "https://shop.example/goods", "\u4e13\u680f\u8be6\u60c5", "\u8df3\u8f6c\u4e2d..."}) {
            chrome().onReceivedTitle(browser, rejected);
            assertEquals(rejected, "Goods", title.getText().toString());
        }
        // This escaped title is not shown as it came but swapped for a different escaped text.
        chrome().onReceivedTitle(browser, "\u5728\u7ebf\u5ba2\u670d");
        assertEquals("\u8054\u7cfb\u5ba2\u670d", title.getText().toString());
    }

    @Test
    public void authEventSyncsTheCookieTokenAndASecondOneSoonEndsTheScreen() {
        open();
        ShadowLog.clear();
        AbsAuthEvent auth = browser.raise(AbsAuthEvent.class).get(0);

        // The first auth event syncs the "uid" cookie token to both the SDK and the browser.
        auth.call(activity, false);
        assertEquals(Arrays.asList("sync uid"), logged("YouzanSDK"));
        assertTrue(logged("YouzanBrowser").contains("sync uid"));

        // A second auth event syncs nothing more and shows an expiry dialog; only its positive
        // button, after an idle, finishes the screen.
        auth.call(activity, false);
        assertEquals(1, count(logged("YouzanSDK"), "sync uid"));
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(expired.isShowing());
        assertFalse(activity.isFinishing());
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chosenFileGoesBackToTheBrowserAndLoginResultSyncs() {
        open();
        ShadowLog.clear();
        ShadowActivity shadow = shadowOf(activity);

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // The chooser event with request code 7 starts the picker for a result, and the URI it
        // returns reaches the browser as "receiveFile 7 ...".
        browser.raise(AbsChooserEvent.class).get(0).call(activity, pick, 7);
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivityForResult().intent.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertTrue(logged("YouzanBrowser").contains("receiveFile 7 content://media/1"));

        Intent login = new Intent("login");
        // 0x1000 is 4096: an OK login result syncs uid, a cancelled one logs syncNot, and neither
        // is passed to the browser as a file.
        fragment.startActivityForResult(login, 0x1000);
        shadow.receiveResult(login, Activity.RESULT_OK, null);
        assertTrue(logged("YouzanSDK").contains("sync uid"));
        fragment.startActivityForResult(login, 0x1000);
        shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(logged("YouzanBrowser").contains("syncNot"));
        assertFalse(logged("YouzanBrowser").stream().anyMatch(line -> line.startsWith("receiveFile 4096")));
    }

    @Test
    public void shareEventAndShareItemOpenTheShareSheet() {
        open();
        ShadowLog.clear();

        // The share event opens a sheet; its WeChat button closes it and logs the goods image URL
        // as what is shared.
        browser.raise(AbsShareEvent.class).get(0).call(activity, new GoodsShareModel("Goods", "Nice", URL, "https://shop.example/goods.png"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.btn_share_wx).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(logged("YouzanFragment").contains("share to btn_share_wx:https://shop.example/goods.png"));

        // The toolbar's share action opens a new sheet for the page link, closed here by its
        // QQ-zone button.
        assertTrue(toolbar().getMenu().performIdentifierAction(R.id.action_share, 0));
        Dialog pageSheet = ShadowDialog.getLatestDialog();
        assertNotSame(sheet, pageSheet);
        assertTrue(pageSheet.isShowing());
        assertTrue(logged("YouzanFragment").contains("share link:" + URL));
        pageSheet.findViewById(R.id.btn_share_qqzone).performClick();
        assertFalse(pageSheet.isShowing());
        assertTrue(logged("YouzanFragment").contains("share to btn_share_qqzone"));
    }

    @Test
    public void longPressOnImageSavesItAsJpegOnceAllowed() throws Exception {
        // The app's own PNG is served so that the downloaded bytes decode as a real image.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/share_icon.png"));
        // Port 0 picks a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/img/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.createContext("/img/chunked.png", exchange -> {
            // A length of 0 makes HttpServer send the body chunked, with no Content-Length header.
            exchange.sendResponseHeaders(200, 0); // no length: the body comes in chunks
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(png);
            }
        });
        server.start();
        try {
            open();
            String picture = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/img/pic.png";
            shadowOf(browser).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, picture));

            // A long-press on an image first asks for WRITE_EXTERNAL_STORAGE with request code
            // 4096, before any dialog.
            assertTrue(longPress());
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(4096, request.requestCode);
            assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

            // The permission is granted in the shadow and the result delivered by hand; only then
            // does the save-confirmation dialog appear.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            activity.onRequestPermissionsResult(4096, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.ask_save_image), shadowOf(ask).getMessage().toString());
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            String saved = activity.getString(R.string.save_image_success);
            // Waits up to 100 rounds of 100 ms, about ten seconds, idling the looper each round,
            // until the success toast shows.
            for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                idle();
            }
            assertEquals(saved, ShadowToast.getTextOfLatestToast());
            byte[] written = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "YZdownload/pic.png").toPath());
            // FF D8 opens every JPEG file, so the PNG was written as JPEG even though the file
            // keeps its .png name.
            assertEquals((byte) 0xFF, written[0]);
            assertEquals((byte) 0xD8, written[1]);

            // Resetting the toast makes the wait below need a fresh success toast; with permission
            // already granted, the second long-press goes straight to the dialog.
            ShadowToast.reset();
            shadowOf(browser).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, picture.replace("pic", "chunked")));
            assertTrue(longPress());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                idle();
            }
            // A body with no declared length still yields a non-empty saved file.
            assertTrue(new File(Environment.getExternalStorageDirectory(), "YZdownload/chunked.png").length() > 0);
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void refusedStoragePermissionToasts() {
        open();
        shadowOf(browser).setHitTestResult(ShadowWebView.createHitTestResult(android.webkit.WebView.HitTestResult.IMAGE_TYPE, "https://shop.example/pic.png"));
        longPress();

        // A denied result shows the refusal toast and no save dialog, so the image is never
        // fetched.
        activity.onRequestPermissionsResult(4096, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_refused), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backWalksThePageHistoryBeforeClosing() {
        open();
        shadowOf(browser).pushEntryToHistory(URL);
        shadowOf(browser).pushEntryToHistory(URL + "/2");

        // With two pages in history, the toolbar's back goes back once, and the screen stays open.
        toolbarBack();
        assertEquals(1, shadowOf(browser).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(browser).pushEntryToHistory(URL + "/3");
        // The system back also walks history while there is a page to go back to, making two
        // goBack calls.
        activity.onBackPressed();
        assertEquals(2, shadowOf(browser).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The next toolbar back makes no further goBack call and closes the screen instead.
        toolbarBack();
        assertEquals(2, shadowOf(browser).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeButtonClosesAndTheClosedScreenLogsOutAndTellsJs() {
        open();
        ShadowLog.clear();

        // The close button finishes the screen; running it down to destroy then destroys the
        // browser, logs the user out and has the bridge emit QuitYouZanWebview to the game's JS.
        activity.findViewById(R.id.close_btn).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        idle();

        assertTrue(shadowOf(browser).wasDestroyCalled());
        assertEquals(Arrays.asList("userLogout"), logged("YouzanSDK"));
        assertTrue(logged("JSB").contains("evalString: window[\"cc\"] && cc.game && cc.game.emit('QuitYouZanWebview', '{}');"));
    }

    @Test
    public void fullScreenVideoHidesThePageInLandscapeAndLeavingRestoresIt() {
        open();
        View video = new View(activity);
        // Only these two flags are masked in, so the checks ignore any other window flags.
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        // Showing a custom view hides the browser and toolbar, places the video in the browser's
        // parent, turns to landscape and sets both window flags.
        chrome().onShowCustomView(video, () -> { });
        assertEquals(View.GONE, browser.getVisibility());
        assertEquals(View.GONE, toolbar().getVisibility());
        assertSame(browser.getParent(), video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(flags, activity.getWindow().getAttributes().flags & flags);

        // Hiding it removes the video, shows the browser and toolbar again, turns back to portrait
        // and clears both flags.
        chrome().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(View.VISIBLE, toolbar().getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & flags);
    }
}
