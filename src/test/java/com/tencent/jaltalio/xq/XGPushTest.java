/*
 * Tests the push receiver by broadcasting intents with the push service's action names to this
 * app, running the looper, and checking what came out. Results for MSDK are read from the IT log
 * tag as "onPluginRetCallback 502 #" lines followed by JSON. Other effects show up in the native
 * and MSDK log tags and in the NotificationManager count. setUp clears the log so only the current
 * test's lines are read. The @After method resets the static XGPushActivity.pushParam so that a
 * value left by one test does not reach another.
 */
package com.tencent.jaltalio.xq;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.launch;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.android.tpush.NotificationAction;
import com.tencent.jaltalio.xq.gdt.GDTSplashActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XGPushTest {
    private Application app;

    @Before
    public void setUp() {
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void noPushParam() {
        // pushParam is static, so it is emptied after each test; otherwise getXGMsg in a later
        // test could return this test's value.
        XGPushActivity.pushParam = "";
    }

    /** A broadcast as the push service sends it to the app. */
    private void deliver(String action, String type, String... extras) {
        // The action is the push prefix plus the name given, such as FEEDBACK or PUSH_MESSAGE.
        // setPackage restricts the broadcast to this app.
        Intent intent = new Intent("com.tencent.android.xg.vip.action." + action).setPackage(app.getPackageName());
        // A null type adds no type extra, as with PUSH_MESSAGE.
        if (type != null) intent.putExtra("type", type);
        // The extras are key/value pairs in order. An odd count would read past the array at
        // extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        idle();
    }

    /** The push results MSDK received for the game. */
    private List<JSONObject> msdkResults() throws Exception {
        List<JSONObject> results = new ArrayList<>();
        for (String line : logged("IT")) {
            // Every IT line must be a 502 callback, and the line itself is the failure message.
            // The JSON is parsed from the first '{'.
            assertTrue(line, line.startsWith("onPluginRetCallback 502 #"));
            results.add(new JSONObject(line.substring(line.indexOf('{'))));
        }
        return results;
    }

    private NotificationManager notificationWaiting() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Posts one notification so each test can tell whether the receiver cleared it (size 0) or
        // left it (size 1).
        manager.notify(1, new Notification.Builder(app, "push").setContentTitle("t").build());
        return manager;
    }

    @Test
    public void clickedNotificationGoesToMsdkAndClearsNotifications() throws Exception {
        NotificationManager manager = notificationWaiting();

        deliver("FEEDBACK", "clicked", "title", "Game", "content", "Your move", "custom_content", "{\"room\":5}");

        List<JSONObject> results = msdkResults();
        assertEquals(1, results.size());
        JSONObject ret = results.get(0);
        // A click is reported as method 519 with retCode 0 and type -1. custom_content becomes the
        // notification, and extraJson carries content and customContent.
        assertEquals(519, ret.getInt("methodNameID"));
        assertEquals(0, ret.getInt("retCode"));
        assertEquals(-1, ret.getInt("type"));
        assertEquals("{\"room\":5}", ret.getString("notification"));
        JSONObject extra = new JSONObject(ret.getString("extraJson"));
        assertEquals("Your move", extra.getString("content"));
        assertEquals("{\"room\":5}", extra.getString("customContent"));
        assertTrue(logged("native").stream().anyMatch(m -> m.startsWith("jniPrintLog: XGPush,通知被打开 :")));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationsStayWhenTheMsdkConfigKeepsThem() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        Bundle before = info.metaData;
        info.metaData = new Bundle();
        // With this metadata flag set, the click is still reported once but the notification stays
        // in place. The original metadata is put back in finally, even when an assertion fails.
        info.metaData.putBoolean("XG_KEEP_NOTIFICATIONS_IN_CENTER_ANDROID", true);
        try {
            NotificationManager manager = notificationWaiting();
            deliver("FEEDBACK", "clicked", "content", "Your move", "custom_content", "{}");
            assertEquals(1, logged("IT").size());
            assertEquals(1, shadowOf(manager).size());
        } finally {
            info.metaData = before;
        }
    }

    @Test
    public void deletedNotificationAndNullClickDoNotReachMsdk() {
        NotificationManager manager = notificationWaiting();
        Intent delete = new Intent("com.tencent.android.xg.vip.action.FEEDBACK").setPackage(app.getPackageName())
                .putExtra("type", "clicked").putExtra("content", "Your move").putExtra("action_type", NotificationAction.delete.getType());
        app.sendBroadcast(delete);
        idle();

        XGPushReceiver receiver = new XGPushReceiver();
        // A null message, with or without a context, must neither throw nor report anything to
        // MSDK.
        receiver.onNotificationClickedResult(app, null);
        receiver.onNotificationClickedResult(null, null);

        assertTrue(logged("IT").isEmpty());
        assertTrue(logged("native").stream().anyMatch(m -> m.startsWith("jniPrintLog: XGPush,通知被清除 :")));
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void messagesAndShownNotificationsReachMsdkAndResultsAreLogged() throws Exception {
        launch();
        // After launch, registration is logged under MSDK with error code 0 and a token of 32
        // lowercase hex characters.
        assertTrue(logged("MSDK").stream().anyMatch(m -> m.matches("errorCode : 0, registerResult : \\{\"token\":\"[0-9a-f]{32}\"\\}")));
        ShadowLog.clear();

        // Of these five broadcasts, only the pushed message (519 is clicks, 517 is messages) and
        // the shown notification (518) reach MSDK, in that order. The message uses custom_content
        // as its notification. The shown notification uses content and puts the title in
        // extraJson. The tag, account and attribute results appear only in the MSDK log.
        deliver("PUSH_MESSAGE", null, "title", "Game", "content", "Your move", "custom_content", "{\"room\":5}");
        deliver("FEEDBACK", "showed", "title", "Game", "content", "Your move", "custom_content", "{\"room\":5}");
        deliver("FEEDBACK", "setTag", "name", "vip");
        deliver("FEEDBACK", "deleteAccount", "name", "player1");
        deliver("FEEDBACK", "setAttribute", "name", "level");

        List<JSONObject> results = msdkResults();
        assertEquals(2, results.size());
        assertEquals(517, results.get(0).getInt("methodNameID"));
        assertEquals("{\"room\":5}", results.get(0).getString("notification"));
        assertEquals(518, results.get(1).getInt("methodNameID"));
        assertEquals("Your move", results.get(1).getString("notification"));
        assertEquals("Game", new JSONObject(results.get(1).getString("extraJson")).getString("title"));
        assertTrue(logged("MSDK").containsAll(List.of("onSetTagResult errorCode : 0, tagName : vip",
                "onDeleteAccountResult errorCode : 0, account: player1",
                "onSetAttributeResult errorCode : 0, attribute: level")));
    }

    @Test
    public void pushParameterThatOpenedXGPushActivityReachesTheGame() {
        launch();

        Intent opened = new Intent(app, XGPushActivity.class).setData(Uri.parse("xq://push?room=5"));
        // Opened with a data URI, XGPushActivity finishes within onCreate. It brings the splash
        // screen forward through a launcher intent and stores the URI string, which getXGMsg hands
        // out once.
        XGPushActivity push = Robolectric.buildActivity(XGPushActivity.class, opened).create().get();

        assertTrue(push.isFinishing());
        Intent front = shadowOf(push).getNextStartedActivity();
        assertEquals(GDTSplashActivity.class.getName(), front.getComponent().getClassName());
        assertTrue(front.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("xq://push?room=5", QQChessHelper.getXGMsg());
        assertEquals("", QQChessHelper.getXGMsg());
    }
}
