/*
 * Drives JSBNativeUtils the way the game's JavaScript does, against a game launched fresh for each
 * test. Results are checked through the activity, its views, its shared preferences, the shadowed
 * permission and activity records, and the tagged log entries that logged() collects. The crypto
 * helpers at the top of the class decrypt the bridge's outputs independently of the code under
 * test.
 */
package com.tencent.jaltalio.Utils;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.tencent.jaltalio.Utils.adapt.AdaptUtil;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** The JS bridge's jobs, called the way the game's JavaScript calls them on the running game. */
@RunWith(RobolectricTestRunner.class)
public class JSBNativeUtilsTest {
    /**
     * The launched game activity that each test inspects.
     */
    private AppActivity app;

    @Before
    public void startGame() {
        app = AppLaunchTest.launch().get();
        // Clears the log left by launching, so logged() sees only this test's entries.
        ShadowLog.clear();
    }

    @After
    public void forgetDevice() {
        // These statics outlive a test. Clearing them keeps a cached device id, or a model forced
        // by the screen test, from leaking into the next test.
        JSBNativeUtils.DeviceId = null;
        JSBNativeUtils.DeviceModel = null;
    }

    @Test
    public void deviceAndNetworkInfo() {
        assertEquals(Build.BRAND, JSBNativeUtils.getDeviceBrand());
        assertEquals(Build.MODEL, JSBNativeUtils.getDeviceName());
        assertEquals(Build.VERSION.RELEASE, JSBNativeUtils.getSystemVersion());
        assertTrue(JSBNativeUtils.getMemoryInfo().matches("FreeRAM: \\d+B, TotalRAM: \\d+B"));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        assertEquals(connectivity.getActiveNetworkInfo().getTypeName(), JSBNativeUtils.getConnectedTypeName());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, the type name is an empty string, not null.
        assertEquals("", JSBNativeUtils.getConnectedTypeName());

        JSBNativeUtils.initTGPA();
        String id = JSBNativeUtils.getDeviceId();
        assertNotNull(id);
        // The same instance on the second call shows that the id is cached after the first call.
        assertSame(id, JSBNativeUtils.getDeviceId());
        assertFalse(JSBNativeUtils.checkAccessibility());
        assertTrue(JSBNativeUtils.checkNetworkTest());
    }

    @Test
    public void initMSDKRecordsConsentAndKeepsTheScreenOn() {
        JSBNativeUtils.setPowerScreenStatus(false);
        assertFalse(app.getGLSurfaceView().getKeepScreenOn());
        // Starts with the screen-on flag off and no consent recorded, so the assertions after
        // initMSDK can only pass because of it.
        assertFalse(app.isAgreePermission());

        JSBNativeUtils.initMSDK();
        idle();

        assertTrue(app.isAgreePermission());
        // Consent is stored in preferences as well as on the activity, so it is still there after
        // a restart.
        assertTrue(app.getSharedPreferences(AppActivity.AGREE_PERMISSION_SP, 0).getBoolean(AppActivity.AGREE_PERMISSION_KEY, false));
        assertTrue(app.getGLSurfaceView().getKeepScreenOn());
    }

    /**
     * A separate MD5 written with %02x, so the token check does not use StringUtil's hex code.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String desEcbDecrypt(String key, String hex) throws Exception {
        // Each pair of hex digits becomes one byte. For example, "0aff" gives {0x0a, (byte) 0xff}.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // A bare "DES" resolves to the provider's default mode and padding, which is ECB with
        // PKCS5 padding.
        Cipher cipher = Cipher.getInstance("DES");
        // DESKeySpec takes only the first 8 bytes of the key, so only the start of the package
        // name acts as the key.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    @Test
    public void forumParameterIsTheDesEncryptedQuery() throws Exception {
        String pkg = "com.tencent.jaltalio.xq";
        String hex = JSBNativeUtils.buildForumURLDesDataParam("OPENID", "棋手", "http://a.b/c.png", pkg, 12345, 678);
        // The avatar URL is percent-encoded, and the token is the MD5 of the openid followed by
        // the package name.
        assertEquals("openid=OPENID&nickname=棋手&headimgurl=http%3A%2F%2Fa.b%2Fc.png&token=" + md5("OPENID" + pkg)
                + "&qq=12345&weixin=678", desEcbDecrypt(pkg, hex));

        // An empty avatar is replaced by a fixed default logo URL. A qq and weixin of 0 leave both
        // fields out.
        String noAvatar = JSBNativeUtils.buildForumURLDesDataParam("OPENID", "n", "", pkg, 0, 0);
        assertEquals("openid=OPENID&nickname=n&headimgurl="
                + URLEncoder.encode("https://tucao.qq.com/static/desktop/img/products/def-product-logo.png", "UTF-8")
                + "&token=" + md5("OPENID" + pkg), desEcbDecrypt(pkg, noAvatar));
    }

    @Test
    public void adInfoIsMarkedDesCbcInBase64() throws Exception {
        byte[] info = Base64.getDecoder().decode(JSBNativeUtils.buildAdMgrDesInfo("source text", "key12345", "iv654321"));
        // The decoded bytes start with a 1 marker, and the CBC ciphertext follows it.
        assertEquals(1, info[0]);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("key12345".getBytes())),
                new IvParameterSpec("iv654321".getBytes()));
        // Decrypts from offset 1 for length minus 1, which skips the marker byte.
        assertEquals("source text", new String(cipher.doFinal(info, 1, info.length - 1)));

        assertNull(JSBNativeUtils.buildAdMgrDesInfo("", "key12345", "iv654321"));
        // Empty source text, or a null IV, gives null rather than an exception.
        assertNull(JSBNativeUtils.buildAdMgrDesInfo("source", "key12345", null));
    }

    @Test
    public void desUtilTextOverloadsTakeTheTextAsDataAndTheIvAsIv() throws Exception {
        byte[] iv = "iv654321".getBytes();
        javax.crypto.SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("key12345".getBytes()));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // Proves that encode treats its second argument as plaintext and its third as the IV,
        // since decrypting with that IV returns the text.
        assertEquals("source text", new String(cipher.doFinal(DESUtil.encode("key12345", "source text", iv))));

        Cipher block = Cipher.getInstance("DES/CBC/NoPadding");
        block.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        // "8 bytes!" is exactly one 8-byte DES block, so NoPadding needs no padding. The output
        // must match a direct CBC decrypt of the same bytes.
        assertArrayEquals(block.doFinal("8 bytes!".getBytes()), DESUtil.decode("key12345", "8 bytes!", iv, "DES/CBC/NoPadding"));
    }

    @Test
    public void splashIsLaidOverTheGameAndTakenOff() {
        // The splash image sits at index 1, above the game view at index 0.
        assertTrue(app.getContentView().getChildAt(1) instanceof ImageView);

        JSBNativeUtils.hideSplash();
        idle();
        // Hiding the splash removes its view, which leaves only the game view.
        assertEquals(1, app.getContentView().getChildCount());
        assertTrue(logged("AdaptUtil").contains("getNavigationBarHeight:0"));

        JSBNativeUtils.showSplash();
        idle();
        assertTrue(app.getContentView().getChildAt(1) instanceof ImageView);
    }

    @Test
    public void splashStillUpAfterTenSecondsAsksForTheHotUpdateCheck() throws Exception {
        // Sleeps 10.5 s, just past the ten seconds in the test's name, while the splash is still
        // shown.
        Thread.sleep(10500);
        idle();
        assertTrue(logged("native").contains("jniHotUpdateResCheck: "));
    }

    @Test
    public void screenAdaptationByApiLevelAndModel() throws Exception {
        // Clears AdaptUtil's cached static strategy through reflection, so it is picked again for
        // this test's API level and model.
        Field strategy = AdaptUtil.class.getDeclaredField("adaptStrategy");
        strategy.setAccessible(true);
        strategy.set(null, null);

        assertEquals(0, AdaptUtil.getSafeInsetTop());
        assertEquals(AdaptUtil.getNavigationBarHeight(), JSBNativeUtils.getNavigationBarHeight());
        app.setUIVisibility();
        int flags = app.getWindow().getDecorView().getSystemUiVisibility();
        // The exact value means no other system UI flag is set.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN, flags);

        JSBNativeUtils.DeviceModel = "V1916A";
        // Forcing this model string makes the bridge return a fixed 68 instead of AdaptUtil's
        // value.
        assertEquals(68, JSBNativeUtils.getNavigationBarHeight());
    }

    @Test
    public void permissionRequestsAreThrottledForTwoDays() {
        assertTrue(JSBNativeUtils.hasAllPermissions());
        SharedPreferences times = app.getSharedPreferences("REQUEST_PERMISSION_TIME_KEY", 0);

        JSBNativeUtils.requestPermissions();
        idle();
        long first = times.getLong("REQUEST_PERMISSION_TIME_KEY", 0);
        // The first request records its time, so the stored value is above 0.
        assertTrue(first > 0);

        // Backdating by 47 h (169,200,000 ms) stays under the 48 h limit, so the next request is
        // skipped and the stored time stays the same.
        times.edit().putLong("REQUEST_PERMISSION_TIME_KEY", first - 47L * 3600 * 1000).commit();
        JSBNativeUtils.requestPermissions();
        idle();
        assertEquals(first - 47L * 3600 * 1000, times.getLong("REQUEST_PERMISSION_TIME_KEY", 0));

        // Backdating by 49 h (176,400,000 ms) passes 48 h, so the request goes through and a fresh
        // time of at least first is stored.
        times.edit().putLong("REQUEST_PERMISSION_TIME_KEY", first - 49L * 3600 * 1000).commit();
        JSBNativeUtils.requestPermissions();
        idle();
        assertTrue(times.getLong("REQUEST_PERMISSION_TIME_KEY", 0) >= first);
    }

    @Test
    public void runtimePermissions() {
        ShadowActivity shadow = shadowOf(app);
        // Location starts ungranted, so the request is actually made and recorded.
        assertFalse(JSBNativeUtils.hasLocationPermissions());
        JSBNativeUtils.requestLocationPermission();
        idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(JSBNativeUtils.hasLocationPermissions());

        JSBNativeUtils.requestWritePermission();
        idle();
        // The write request asks for two permissions at once.
        assertEquals(2, shadow.getLastRequestedPermission().requestedPermissions.length);

        assertFalse(JSBNativeUtils.hasMicrophonePermission());
        JSBNativeUtils.requestMicrophonePermission();
        idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
        shadow.grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(JSBNativeUtils.hasMicrophonePermission());

        JSBNativeUtils.openPermissionSetting();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is opened for this app's own package, through a package: URI.
        assertEquals("package:com.tencent.jaltalio.xq", settings.getData().toString());
    }

    @Test
    public void cameraPermissionCanBeAskedUntilRefusedAndThenOpensTheCamera() {
        // The camera state has three values: 0 before it is asked for, -1 after asking without a
        // grant, and 1 once granted.
        assertEquals(0, JSBNativeUtils.hasCameraPermission());
        JSBNativeUtils.pickPicture();
        // With no grant, pickPicture asks for the permission first instead of opening the camera.
        assertEquals(10086, shadowOf(app).getLastRequestedPermission().requestCode);
        assertEquals(-1, JSBNativeUtils.hasCameraPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(1, JSBNativeUtils.hasCameraPermission());
        // Feeding the grant back through the activity's result callback is what opens the camera.
        app.onRequestPermissionsResult(10086, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo's output URI comes from the app's file provider.
        assertEquals("jaltalio_xq.fileProvider", ((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
    }

    @Test
    public void splashAdSettingsFromJs() {
        SharedPreferences ads = app.getSharedPreferences(AppActivity.SPLASHAD_SP, 0);
        JSBNativeUtils.setHotStartNeedShowAd(true);
        JSBNativeUtils.saveNextShowSplashADTime(1700000000L);
        JSBNativeUtils.setIsNeedShowAd(true);
        assertTrue(ads.getBoolean(AppActivity.HOTSTART_SHOW_AD_KEY, false));
        assertEquals(1700000000L, ads.getLong(AppActivity.NEXT_SHOW_AD_TIME, 0));
        assertTrue(ads.getBoolean(AppActivity.NEED_SHOW_AD_KEY, false));

        // Returns -1 while no show state is stored.
        assertEquals(-1, JSBNativeUtils.getReportShowState());
        ads.edit().putLong(AppActivity.SHOW_AD_TIME_KEY, 1234L).putInt(AppActivity.SHOW_AD_STATE_KEY, 1).putInt(AppActivity.SHOW_AD_START_TYPE_KEY, 1).commit();
        assertEquals(1234L, JSBNativeUtils.getReportShowTime());
        assertEquals(1, JSBNativeUtils.getReportShowState());
        assertEquals(1, JSBNativeUtils.getReportStartType());

        // Reset puts the time back to 0 and the state back to -1.
        JSBNativeUtils.resetReportShowData();
        assertEquals(0L, JSBNativeUtils.getReportShowTime());
        assertEquals(-1, JSBNativeUtils.getReportShowState());
    }

    @Test
    public void voiceInitReachesTheVoiceEngine() {
        JSBNativeUtils.GVoiceSDKInit();
        // The voice engine is initialised with the game activity as its context.
        assertTrue(logged("GCloudVoiceEngine").contains("init with " + AppActivity.class.getName()));
    }

    @Test
    public void logCallsReachTheNativeLog() {
        LogUtils.log("a");
        LogUtils.info("b");
        LogUtils.warn("c");
        LogUtils.error("d");
        // This Log is a class in this package, not android.util.Log, which is not imported. Like
        // LogUtils, it reaches the native log.
        Log.e("Tag", "message");
        // The entries must arrive in call order, with tag and message joined by a comma.
        assertEquals(java.util.List.of("jniLogUtilsLog: a", "jniLogUtilsInfo: b", "jniLogUtilsWarn: c", "jniLogUtilsError: d", "jniPrintLog: Tag,message"),
                logged("native"));
    }
}
