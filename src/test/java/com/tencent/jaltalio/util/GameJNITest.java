/*
 * Tests GameJNI's static calls against a running ActivityMain, which each test starts through
 * ActivityMainTest and stops afterwards. Device details, the network, the battery state and the
 * clipboard are set through Robolectric shadows before GameJNI is asked about them. Other apps are
 * faked as installed packages, with or without a launcher activity. The forum parameter is checked
 * by decrypting it with the JDK's DES and rebuilding the expected query. Notification alarms are
 * fired by sending their PendingIntent directly.
 */
package com.tencent.jaltalio.util;

import static com.tencent.jaltalio.xq.ActivityMainTest.waitFor;
import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tencent.jaltalio.xq.ActivityMain;
import com.tencent.jaltalio.xq.ActivityMainTest;
import com.tencent.jaltalio.xq.gdt.GDTSplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** What the game's native code asks GameJNI about the device and the app, on the running older screen. */
@RunWith(RobolectricTestRunner.class)
public class GameJNITest {
    private ActivityMain main;

    @Before
    public void startGame() {
        // The activity's system services and shadows are where each test sets up device state.
        main = ActivityMainTest.start().get();
    }

    @After
    public void stopGame() {
        ActivityMainTest.stop();
    }

    private static NetworkInfo network(int type, String typeName, String extraInfo) {
        // This builds a connected network of the given type. The shadow factory takes no type
        // name, so mTypeName is set by reflection, and extraInfo carries the APN name that the
        // mobile cases vary.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        shadowOf(info).setExtraInfo(extraInfo);
        return info;
    }

    @Test
    public void deviceAndAppInfo() {
        assertEquals(Build.MODEL, GameJNI.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, GameJNI.getSystemVersion());
        assertEquals("1.0", GameJNI.getVersionName());
        assertEquals(1, GameJNI.getVersionCode());

        // The IMEI is set on TelephonyManager's shadow.
        shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        assertEquals("860000000000001", GameJNI.getDeviceIMEI());
        // Build.SERIAL is a static final field; it is changed by reflection and restored in
        // finally so later tests see the real value.
        String serial = Build.SERIAL;
        try {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SN42");
            assertEquals("SN42", GameJNI.getDeviceId());
            Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
            // An empty serial and Build.UNKNOWN both count as no serial, and the id falls back to
            // ANDROID_ID.
            for (String none : new String[] { "", Build.UNKNOWN }) {
                ReflectionHelpers.setStaticField(Build.class, "SERIAL", none);
                assertEquals("a1b2c3", GameJNI.getDeviceId());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
    }

    @Test
    public void apnTypeFollowsTheNetwork() {
        GameJNI.setNetworkInfo(null);
        // No network gives 0xffffffff, which is -1 as an int.
        assertEquals(0xffffffff, GameJNI.GetAPNType());
        GameJNI.setNetworkInfo(network(ConnectivityManager.TYPE_WIFI, "WIFI", null));
        assertEquals(0x8, GameJNI.GetAPNType());
        // For mobile networks the code follows the extra info: CMWAP gives 0x4, 3gnet gives 0x2000
        // and no extra info gives 0.
        GameJNI.setNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "CMWAP"));
        assertEquals(0x4, GameJNI.GetAPNType());
        GameJNI.setNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "3gnet"));
        assertEquals(0x2000, GameJNI.GetAPNType());
        GameJNI.setNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "MOBILE", null));
        assertEquals(0, GameJNI.GetAPNType());
    }

    @Test
    public void powerStatusTellsLevelAndCharger() {
        // With no battery broadcast sent yet, the answer is -2.
        assertEquals(-2, GameJNI.getPowerStatus());

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 90)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // The broadcast is sticky, so the state stays readable afterwards. Level 45 of scale 90 is
        // one half, reported per thousand as 500.
        main.sendStickyBroadcast(battery);
        assertEquals(500, GameJNI.getPowerStatus());
        // putExtra changes the same Intent, so level and scale stay and only status and plug are
        // replaced. Charging on USB adds 10000 (giving 10500), and full on AC adds 20000 (giving
        // 20500).
        main.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals(10500, GameJNI.getPowerStatus());
        main.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(20500, GameJNI.getPowerStatus());
    }

    @Test
    public void otherAppsAreFoundAndStartedOrDownloaded() {
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        // An installed package with a launcher entry: isInstallApp finds it and startApp launches
        // that activity.
        shadowOf(main.getPackageManager()).installPackage(chat);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.chat";
        launcher.activityInfo.name = "com.example.chat.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.chat"), launcher);

        assertTrue(GameJNI.isInstallApp("com.example.chat"));
        assertFalse(GameJNI.isInstallApp("com.example.absent"));

        GameJNI.startApp("com.example.chat", "http://localhost/chat.apk");
        assertEquals("com.example.chat.Main", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A package that is not installed is sent to its download URL as an ACTION_VIEW.
        GameJNI.startApp("com.example.absent", "http://localhost/absent.apk");
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://localhost/absent.apk"), download.getData());

        PackageInfo service = new PackageInfo();
        service.packageName = "com.example.service";
        shadowOf(main.getPackageManager()).installPackage(service);
        // This package is installed but has no launcher activity. checkActivities(true) makes
        // starting an unresolvable intent throw, so the null shows that startApp started nothing
        // and passed no exception on.
        shadowOf(main.getApplication()).checkActivities(true);
        GameJNI.startApp("com.example.service", "http://localhost/service.apk");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forumParamIsTheDesEncryptedQuery() throws Exception {
        // The arguments are openid, nickname, head image URL, key, QQ number and a last value that
        // does not appear in the query.
        String param = GameJNI.buildForumURLDesDataParam("oid7", "棋手", "http://localhost/a b.png", "k3y-8byt", 10001L, 0L);

        // Plain "DES" in the JDK means ECB mode with PKCS5 padding; the parameter is the
        // ciphertext written in hex.
        Cipher des = Cipher.getInstance("DES");
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("k3y-8byt".getBytes(StandardCharsets.UTF_8))));
        String query = new String(des.doFinal(HexFormat.of().parseHex(param)), StandardCharsets.UTF_8);
        // The token is the MD5 of openid followed by the key, as 32 lowercase hex digits; %032x
        // restores leading zeros that BigInteger drops.
        String token = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("oid7k3y-8byt".getBytes(StandardCharsets.UTF_8))));
        // Only the image URL is form-encoded (':' becomes %3A, '/' becomes %2F and a space becomes
        // '+'); the nickname stays as given.
        assertEquals("openid=oid7&nickname=棋手&headimgurl=http%3A%2F%2Flocalhost%2Fa+b.png&token=" + token + "&qq=10001", query);

        // A key shorter than 8 bytes cannot make a DES key, and the call answers with an empty
        // string.
        assertEquals("", GameJNI.buildForumURLDesDataParam("oid7", "棋手", "", "short", 0L, 0L));
    }

    @Test
    public void clipboardTextIsRead() throws Exception {
        // An empty clipboard reads as an empty string.
        assertEquals("", GameJNI.GetClipBoardContent());
        main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("invite", "房间 2046"));
        assertEquals("房间 2046", GameJNI.GetClipBoardContent());

        main.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("invite", "房间 2047"));
        // The clipboard is read again from a plain thread, off the main thread; waitFor polls
        // until the task is done.
        FutureTask<String> fromGameThread = new FutureTask<>(GameJNI::GetClipBoardContent);
        new Thread(fromGameThread).start();
        waitFor(fromGameThread::isDone);
        assertEquals("房间 2047", fromGameThread.get());
    }

    @Test
    public void localNotificationIsSetForItsTimeAndPostedThen() throws Exception {
        AlarmManager am = main.getSystemService(AlarmManager.class);

        // The second argument is in seconds and becomes a trigger time of that value times 1000
        // ms. Each id gets its own alarm, so the two calls leave two alarms.
        GameJNI.StartNotificationWithAlarm(5, 1893456000, 1, "该下棋了");
        GameJNI.StartNotificationWithAlarm(6, 1893457000, 1, "比赛开始");

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(2, alarms.size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.stream().filter(a -> a.getTriggerAtMs() == 1893456000L * 1000).findFirst().get();
        assertEquals(AlarmManager.RTC, alarm.getType());

        // Sending the alarm's PendingIntent and idling runs what the app does when the alarm goes
        // off.
        alarm.operation.send();
        idle();
        NotificationManager nm = main.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(nm).getNotification(5);
        assertEquals(ActivityMain.getAppName(), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("该下棋了", posted.extras.getString(Notification.EXTRA_TEXT));
        // The channel the notification names must exist.
        assertTrue(nm.getNotificationChannel(posted.getChannelId()) != null);
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(GDTSplashActivity.class.getName(), open.getComponent().getClassName());

        // Cancelling id 5 leaves id 6's alarm in place.
        GameJNI.CancleNotificationAlarm(5);
        alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(1893457000L * 1000, alarms.get(0).getTriggerAtMs());
    }
}
