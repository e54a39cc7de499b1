/*
 * Robolectric tests drive the JNI bridge that the native engine calls, starting an ActivityMain
 * before each test and checking the Android side effects of each call. The calls cover overlay
 * views found by key, the embedded browser, window settings, sound players, device and network
 * queries, hall launch data, WX sharing, links, text messages and the engine lifecycle.
 * Engine-side calls are wrapped in fromEngine, and native callbacks are awaited with untilNative
 * or read back with logged. A view key is the view's hash code in hex, and a key that matches no
 * live view makes a call return false, an empty string or nothing. Static fakes outlive a test, so
 * WXAPIFactory's collections are cleared in stopEngine and the Carriers table is cleared in
 * phoneNetwork.
 */
package com.tencent.jni;

import static com.tencent.main.ActivityMainTest.fromEngine;
import static com.tencent.main.ActivityMainTest.logged;
import static com.tencent.main.ActivityMainTest.overlay;
import static com.tencent.main.ActivityMainTest.untilNative;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tencent.gles.GLThread;
import com.tencent.jaltalio.xq.wxapi.WXEntryActivity;
import com.tencent.main.ActivityMain;
import com.tencent.main.ActivityMainTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.util.BaseResUtill;
import com.tencent.wx.WXConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JNIInterfaceTest {
    /**
     * Kept so a test can pause and resume the activity, as the engine control test does.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain screen;
    /**
     * Bridge belonging to screen; every engine call in a test goes through this instance unless
     * the test starts its own screens.
     */
    private JNIInterface jni;

    @Before
    public void start() {
        // Clearing the log first means log checks see only the lines written during this test.
        ShadowLog.clear();
        controller = ActivityMainTest.start(new Intent());
        screen = controller.get();
        jni = ActivityMainTest.jni(screen);
    }

    @After
    public void stopEngine() {
        // Stops only the screen started in start; tests that start extra screens stop those
        // themselves in a finally block.
        ActivityMainTest.stop(screen);
        // The fake factory keeps registrations and sent requests in static collections, which
        // would otherwise carry over into the next test.
        WXAPIFactory.registered.clear();
        WXAPIFactory.sent.clear();
    }

    /**
     * Reaches the private mUfoHandler field by reflection and looks the key up in the same table
     * the bridge's key-based calls use.
     */
    private EditText editText(String key) {
        return (EditText) ((UfoHandler) ReflectionHelpers.getField(jni, "mUfoHandler")).findView(key);
    }

    @Test
    public void nativeTextFieldsAreMadeEditedAndReadForTheEngine() {
        // Worked example: x 10 and y 20 become the left and top margins, 200 becomes the width,
        // and "hi" is the starting text. The last two arguments are the password flag and the
        // keyboard type, and type 0 gives TYPE_CLASS_TEXT.
        String key = fromEngine(() -> jni.createEditText(10, 20, 200, 40, 16, Color.BLUE, true, true, "hi", false, 0));
        EditText field = editText(key);
        // The key handed back to the engine is the field's hash code written in hex.
        assertEquals(Integer.toHexString(field.hashCode()), key);
        // The first field created is the overlay's first child.
        assertEquals(field, overlay(screen).getChildAt(0));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(200, lp.width);
        assertEquals(16f, field.getTextSize(), 0);
        assertEquals(Color.BLUE, field.getCurrentTextColor());
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
        assertEquals("hi", fromEngine(() -> jni.getText(key)));
        // isEditTextChanged is read directly, outside fromEngine, and a new field starts
        // unchanged.
        assertFalse(jni.isEditTextChanged(key));

        // A user edit reports the new and old text to native code and also sets the changed flag.
        field.append("!");
        untilNative("ufoOnTextChanged key, new, old: " + key + ", hi!, hi");
        assertTrue(jni.isEditTextChanged(key));

        // Setting text from the engine clears the changed flag, yet native code still hears the
        // change, with the user's "hi!" as the old text.
        assertTrue(fromEngine(() -> jni.setText(key, "象棋")));
        assertEquals("象棋", field.getText().toString());
        assertFalse(jni.isEditTextChanged(key));
        untilNative("ufoOnTextChanged key, new, old: " + key + ", 象棋, hi!");

        // A max length of 3 cuts later text, so "abcdef" is stored as "abc".
        assertTrue(fromEngine(() -> jni.setTextMaxLength(key, 3)));
        assertTrue(fromEngine(() -> jni.setText(key, "abcdef")));
        assertEquals("abc", fromEngine(() -> jni.getText(key)));
        assertTrue(fromEngine(() -> jni.clearText(key)));
        assertEquals("", field.getText().toString());
        assertTrue(fromEngine(() -> jni.setTextSize(key, 20)));
        assertEquals(20f, field.getTextSize(), 0);
        assertTrue(fromEngine(() -> jni.setTextColor(key, Color.RED)));
        assertEquals(Color.RED, field.getCurrentTextColor());
        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Raises the keyboard through the platform manager so that the engine's hide call has
        // something to hide.
        keyboard.showSoftInput(field, 0);
        assertTrue(fromEngine(() -> jni.ufoHideKeyboard()));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // Both an unknown key "0" and a null key are rejected by every text call without throwing.
        for (String unknown : new String[] {"0", null}) {
            assertFalse(fromEngine(() -> jni.setText(unknown, "x")));
            assertEquals("", fromEngine(() -> jni.getText(unknown)));
            assertFalse(fromEngine(() -> jni.clearText(unknown)));
            assertFalse(fromEngine(() -> jni.setTextSize(unknown, 1)));
            assertFalse(fromEngine(() -> jni.setTextColor(unknown, 1)));
            assertFalse(fromEngine(() -> jni.setTextMaxLength(unknown, 1)));
            assertFalse(jni.isEditTextChanged(unknown));
        }
    }

    @Test
    public void passwordOverridesTheKeyboardTypeAndUnknownTypesTakeNoInput() {
        // Each row holds the password flag, the keyboard type and the expected input type. The
        // first row shows that the password flag wins over a number keyboard, and the unknown type
        // 9 gives TYPE_NULL.
        int[][] cases = {
            {1, UfoHandler.UFO_KEYBOARD_NUMBER, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD},
            {0, UfoHandler.UFO_KEYBOARD_ASCII, InputType.TYPE_CLASS_TEXT},
            {0, UfoHandler.UFO_KEYBOARD_NUMBER, InputType.TYPE_CLASS_NUMBER},
            {0, UfoHandler.UFO_KEYBOARD_PHONE, InputType.TYPE_CLASS_PHONE},
            {0, 9, InputType.TYPE_NULL},
        };
        for (int[] c : cases) {
            String key = fromEngine(() -> jni.createEditText(0, 0, 100, 30, 12, Color.WHITE, false, false, null, c[0] == 1, c[1]));
            assertEquals(c[2], editText(key).getInputType());
            // Created with both boolean flags false, every field here starts invisible.
            assertEquals(View.INVISIBLE, editText(key).getVisibility());
        }
    }

    @Test
    public void overlayViewsAreShownMovedSizedAndRemovedByKey() {
        String key = fromEngine(() -> jni.createEditText(10, 20, 200, 40, 16, Color.BLUE, false, true, "", false, 0));
        EditText field = editText(key);

        assertTrue(fromEngine(() -> jni.showView(key)));
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(fromEngine(() -> jni.hideView(key)));
        assertEquals(View.INVISIBLE, field.getVisibility());
        // Position, width and height all rewrite the field's RelativeLayout params, with x and y
        // mapped to the left and top margins.
        assertTrue(fromEngine(() -> jni.setViewPosition(key, 5, 6)));
        assertTrue(fromEngine(() -> jni.setViewWidth(key, 300)));
        assertTrue(fromEngine(() -> jni.setViewHeight(key, 50)));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) field.getLayoutParams();
        assertEquals(5, lp.leftMargin);
        assertEquals(6, lp.topMargin);
        assertEquals(300, lp.width);
        assertEquals(50, lp.height);

        // Removal detaches the field from the overlay and drops its key, so that key then acts
        // like the never-issued "0".
        assertTrue(fromEngine(() -> jni.removeView(key)));
        assertEquals(-1, overlay(screen).indexOfChild(field));
        for (String unknown : new String[] {key, "0"}) {
            assertFalse(fromEngine(() -> jni.showView(unknown)));
            assertFalse(fromEngine(() -> jni.hideView(unknown)));
            assertFalse(fromEngine(() -> jni.removeView(unknown)));
            assertFalse(fromEngine(() -> jni.setViewPosition(unknown, 1, 1)));
            assertFalse(fromEngine(() -> jni.setViewWidth(unknown, 1)));
            assertFalse(fromEngine(() -> jni.setViewHeight(unknown, 1)));
        }
    }

    @Test
    public void embeddedBrowserIsDrivenByKeyWithItsSpinnerAndDownloads() {
        // Arguments are x, y, width, height and the first URL, which loads at once; the browser is
        // keyed the same way as text fields.
        String key = fromEngine(() -> jni.webViewCreate(100, 50, 300, 200, "http://game.example/news"));
        WebViewItem web = (WebViewItem) ((UfoHandler) ReflectionHelpers.getField(jni, "mUfoHandler")).findView(key);
        assertEquals(Integer.toHexString(web.hashCode()), key);
        assertTrue(overlay(screen).indexOfChild(web) >= 0);
        ShadowWebView shadow = shadowOf((WebView) web);
        assertEquals("http://game.example/news", shadow.getLastLoadedUrl());
        assertEquals(100, ((RelativeLayout.LayoutParams) web.getLayoutParams()).leftMargin);

        fromEngine(() -> { jni.webViewLoadUrl(key, "http://game.example/rank"); return null; });
        assertEquals("http://game.example/rank", shadow.getLastLoadedUrl());
        fromEngine(() -> { jni.webViewRefresh(key); return null; });
        assertEquals(1, shadow.getReloadInvocations());
        // goBack does nothing while the history cannot go back; once canGoBack is true, it calls
        // through exactly once.
        fromEngine(() -> { jni.webViewGoBack(key); return null; });
        assertEquals(0, shadow.getGoBackInvocations());
        shadow.setCanGoBack(true);
        fromEngine(() -> { jni.webViewGoBack(key); return null; });
        assertEquals(1, shadow.getGoBackInvocations());
        fromEngine(() -> { jni.webViewStop(key); return null; });

        // a page starting on screen shows a spinner in the middle of the view until it has loaded
        shadow.getWebViewClient().onPageStarted(web, "http://game.example/rank", null);
        // The spinner is added as the overlay's last child. Its left margin is the view's left
        // edge of 100, plus half the 300 width, less 20, which gives 230.
        ProgressBar spinner = (ProgressBar) overlay(screen).getChildAt(overlay(screen).getChildCount() - 1);
        assertEquals(100 + 150 - 20, ((RelativeLayout.LayoutParams) spinner.getLayoutParams()).leftMargin);
        // Hiding the browser hides its spinner too. It is shown again before the page finishes,
        // and the finish then removes the spinner from the overlay.
        fromEngine(() -> { jni.webViewSetVisible(key, false); return null; });
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        fromEngine(() -> { jni.webViewSetVisible(key, true); return null; });
        shadow.getWebViewClient().onPageFinished(web, "http://game.example/rank");
        assertEquals(-1, overlay(screen).indexOfChild(spinner));

        // A download start opens an ACTION_VIEW intent for the file's URL.
        shadow.getDownloadListener().onDownloadStart("http://game.example/game.apk", "", "", "application/vnd.android.package-archive", 10);
        Intent download = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://game.example/game.apk", download.getDataString());
        // a download that no app can view is dropped
        shadowOf(screen.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric starts only intents that an installed activity
        // resolves, so this unknown type starts nothing.
        shadow.getDownloadListener().onDownloadStart("http://game.example/rules.xyz", "", "", "application/x-xyz", 10);
        assertNull(shadowOf(screen).getNextStartedActivity());

        // After close the view leaves the overlay and its key is gone, so a later load through
        // that key leaves the last loaded URL unchanged.
        fromEngine(() -> { jni.webViewClose(key); return null; });
        assertEquals(-1, overlay(screen).indexOfChild(web));
        fromEngine(() -> { jni.webViewLoadUrl(key, "http://game.example/after"); return null; });
        assertEquals("http://game.example/rank", shadow.getLastLoadedUrl());
    }

    @Test
    public void displayBrightnessKeepScreenOnAndOrientation() {
        fromEngine(() -> { jni.setBrightness(0.5f); return null; });
        // A brightness b becomes (b*250+5)/250; for example, 0.5 gives 130/250 = 0.52.
        assertEquals((0.5f * 250 + 5) / 250, screen.getWindow().getAttributes().screenBrightness, 1e-6);
        fromEngine(() -> { jni.setBrightness(1f); return null; });
        // By that formula 1 would map to 1.02, but the window gets 1, so the value is capped at 1.
        assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0);

        // Two requests followed by one release leave the lock free, so repeated requests do not
        // stack.
        fromEngine(() -> { jni.ufoSetKeepScreenOn(true); jni.ufoSetKeepScreenOn(true); return null; });
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        fromEngine(() -> { jni.ufoSetKeepScreenOn(false); return null; });
        assertFalse(lock.isHeld());

        // true requests landscape and false requests portrait.
        fromEngine(() -> { jni.setOrientation(true); return null; });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        fromEngine(() -> { jni.setOrientation(false); return null; });
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
    }

    /**
     * Searches the background map and then the effect map for an id; null means the id was
     * released or never issued.
     */
    private MediaPlayer player(int id) {
        for (String field : new String[] {"mMediaPlayerBackground", "mMediaPlayerEffect"}) {
            Map<Integer, MediaPlayer> players = ReflectionHelpers.getField(jni, field);
            if (players.containsKey(id)) {
                return players.get(id);
            }
        }
        return null;
    }

    @Test
    public void soundsPlayPauseResumeAndStopAllOrById() {
        String music = "/sdcard/jaltalio/music.ogg";
        String click = "/sdcard/jaltalio/click.ogg";
        // Registers durations of 60 s and 0.3 s with the media shadow so players can prepare these
        // two paths.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(click), new ShadowMediaPlayer.MediaInfo(300, 0));

        // The second argument sets looping, as bg loops, and the third is the starting volume,
        // 0.5.
        int bg = fromEngine(() -> jni.ufoSoundPlay(music, true, 0.5f, true));
        int fx = fromEngine(() -> jni.ufoSoundPlay(click, false, 1f, false));
        // A path with no registered media yields id 0 instead of a player.
        assertEquals(0, (int) fromEngine(() -> jni.ufoSoundPlay("/sdcard/jaltalio/missing.ogg", false, 1f, false)));
        assertTrue(jni.ufoSoundIsPlaying(bg));
        assertTrue(jni.ufoSoundIsPlaying(fx));
        assertTrue(player(bg).isLooping());
        assertEquals(0.5f, shadowOf(player(bg)).getLeftVolume(), 0);
        assertEquals(60000, jni.ufoSoundTotalTime(bg));
        assertEquals(300, jni.ufoSoundTotalTime(fx));

        // Pause and resume with no id act on every player; with an id they act on that player
        // alone.
        jni.ufoSoundPause();
        assertFalse(jni.ufoSoundIsPlaying(bg));
        assertFalse(jni.ufoSoundIsPlaying(fx));
        jni.ufoSoundResume();
        assertTrue(jni.ufoSoundIsPlaying(bg));
        jni.ufoSoundPause(fx);
        assertFalse(jni.ufoSoundIsPlaying(fx));
        assertTrue(jni.ufoSoundIsPlaying(bg));
        jni.ufoSoundResume(fx);
        assertTrue(jni.ufoSoundIsPlaying(fx));

        // After the general volume of 0.2, the background call leaves bg at 0.7, and the per-id
        // call sets fx alone to 0.9.
        jni.ufoSoundVolume(0.2f);
        jni.ufoBackgroundSoundVolume(0.7f);
        jni.ufoSoundVolume(fx, 0.9f);
        assertEquals(0.7f, shadowOf(player(bg)).getLeftVolume(), 0);
        assertEquals(0.9f, shadowOf(player(fx)).getLeftVolume(), 0);

        // the effect ends and is let go; the music plays on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After a second the 300 ms effect has completed and been dropped from its map, so its id
        // reads as not playing with a total time of 0. The looping music reports 1000 ms played.
        assertNull(player(fx));
        assertFalse(jni.ufoSoundIsPlaying(fx));
        assertEquals(0, jni.ufoSoundTotalTime(fx));
        assertEquals(1000, jni.ufoSoundCurrentTime(bg));

        // Stopping by id removes that player; stopping with no id removes every remaining one.
        jni.ufoSoundStop(bg);
        assertNull(player(bg));
        int again = fromEngine(() -> jni.ufoSoundPlay(click, false, 1f, false));
        jni.ufoSoundStop();
        assertFalse(jni.ufoSoundIsPlaying(again));
        assertNull(player(again));
    }

    @Test
    public void vibrationDeviceInfoAndChineseSorting() {
        fromEngine(() -> { jni.vibrate(200); return null; });
        // The vibration length in milliseconds reaches the vibrator service unchanged.
        assertEquals(200, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        assertEquals(Build.MODEL, jni.getDeviceName());
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), jni.getSDKVersion());
        // Lets the main looper run layout so the GL view has measured sizes to report as the
        // screen size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View gl = ActivityMainTest.glView(screen);
        assertTrue(jni.getScreenWidth() > 0);
        assertEquals(gl.getMeasuredWidth(), jni.getScreenWidth());
        assertEquals(gl.getMeasuredHeight(), jni.getScreenHeight());
        assertEquals(BaseResUtill.sSdcardPath, jni.getSdcardPath());

        TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
        // With no device or subscriber id set, each call still returns sixteen digits; once the
        // telephony shadow holds ids, those ids are returned as set.
        assertTrue(fromEngine(() -> jni.ufoGetDeviceIMEI()).matches("[0-9]{16}"));
        assertTrue(fromEngine(() -> jni.ufoGetDeviceIMSI()).matches("[0-9]{16}"));
        shadowOf(phone).setDeviceId("860000000000001");
        shadowOf(phone).setSubscriberId("460001234567890");
        assertEquals("860000000000001", fromEngine(() -> jni.ufoGetDeviceIMEI()));
        assertEquals("460001234567890", fromEngine(() -> jni.ufoGetDeviceIMSI()));

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // The MAC address is read from the wifi manager's connection info.
        assertEquals("02:11:22:33:44:55", fromEngine(() -> jni.ufoGetMacAddress()));

        String[] names = {"象棋", "围棋", "比赛"};
        // Sorting returns a new ordered array and leaves the input in its given order; null yields
        // an empty array.
        assertArrayEquals(new String[] {"比赛", "围棋", "象棋"}, jni.sortStrings(names));
        assertArrayEquals(new String[] {"象棋", "围棋", "比赛"}, names);
        assertArrayEquals(new String[0], jni.sortStrings(null));
    }
    /** The phone's APN table (content://telephony/carriers) as the network jobs read and write it. */
    public static class Carriers extends ContentProvider {
        /**
         * Rows are kept in insertion order, laid out as the add comment lists. They are static so
         * the provider instance made by Robolectric and the test share them.
         */
        static final List<String[]> apns = new ArrayList<>();
        /**
         * Holds the _id of the preferred APN, or null for none; it is set by the tests or by
         * update.
         */
        static String preferred;

        /** _id, name, apn, proxy, current */
        static void add(String... row) {
            apns.add(row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "name", "apn", "proxy", "current"});
            for (String[] apn : apns) {
                boolean wanted = uri.getPath().endsWith("/preferapn") ? apn[0].equals(preferred)
                        : apn[2].equals(args[0]) && apn[4].equals("1");
                if (wanted) {
                    rows.addRow(apn);
                }
            }
            return rows;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Writing the preferred APN records only the apn_id value and reports one row changed.
            preferred = values.getAsString("apn_id");
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Empties the APN table, registers Carriers under the authority "telephony" and turns wifi
     * off, so APN answers come from the table.
     */
    private void phoneNetwork() {
        Carriers.apns.clear();
        Carriers.preferred = null;
        Robolectric.setupContentProvider(Carriers.class, "telephony");
        ((WifiManager) screen.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    /**
     * Makes a connected network of the given type active, with its extra info serving as the APN
     * name that getApnType reads.
     */
    private void activeNetwork(int type, String extra) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(info).setExtraInfo(extra);
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void apnTypeFollowsTheActiveNetworkAndThePreferredApnsProxy() {
        phoneNetwork();
        // No active network gives 0, wifi gives 8, and mobile with no extra info also gives 0.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(0, (int) fromEngine(() -> jni.getApnType()));
        activeNetwork(ConnectivityManager.TYPE_WIFI, null);
        assertEquals(8, (int) fromEngine(() -> jni.getApnType()));
        activeNetwork(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(0, (int) fromEngine(() -> jni.getApnType()));
        // Each pair is the extra info and the expected type; the assertion message names the extra
        // so a failing row can be identified. Capitalised "CMWAP" is matched, and "other" gives 0.
        String[][] extras = {{"CMWAP", "4"}, {"cmnet", "2"}, {"epc.tmobile.com", "2"}, {"uniwap", "32"}, {"uninet", "16"},
            {"wap", "128"}, {"net", "64"}, {"ctwap", "512"}, {"ctnet", "256"}, {"3gwap", "16384"}, {"3gnet", "8192"}, {"other", "0"}};
        for (String[] extra : extras) {
            activeNetwork(ConnectivityManager.TYPE_MOBILE, extra[0]);
            assertEquals(extra[0], Integer.parseInt(extra[1]), (int) fromEngine(() -> jni.getApnType()));
        }

        // CDMA's "#777" is the wap APN when the preferred APN has a proxy
        activeNetwork(ConnectivityManager.TYPE_MOBILE, "#777");
        // The same "#777" extra gives 256 when the preferred row has no proxy. It gives 512 when
        // the preferred row has "proxy.example", and getApnProxy then returns that proxy.
        Carriers.add("7", "ctnet", "#777", "", "1");
        Carriers.preferred = "7";
        assertEquals(256, (int) fromEngine(() -> jni.getApnType()));
        Carriers.add("8", "ctwap", "#777", "proxy.example", "1");
        Carriers.preferred = "8";
        assertEquals(512, (int) fromEngine(() -> jni.getApnType()));
        assertEquals("proxy.example", fromEngine(() -> jni.getApnProxy()));
    }

    @Test
    public void setApnTypePrefersTheCurrentApnOfThatName() {
        phoneNetwork();
        Carriers.add("3", "China Mobile WAP", "cmwap", "proxy.example", "1");
        Carriers.add("4", "China Mobile NET", "cmnet", "", "0");

        // Type 4 finds the current row whose apn is cmwap and makes its _id "3" the preferred one.
        assertTrue(fromEngine(() -> jni.setApnType(4)));
        assertEquals("3", Carriers.preferred);
        // Type 2 matches only a row whose current column is "0", which the query drops, and type 8
        // matches nothing, so both fail and the preference stays "3".
        assertFalse(fromEngine(() -> jni.setApnType(2)));
        assertFalse(fromEngine(() -> jni.setApnType(8)));
        assertEquals("3", Carriers.preferred);
    }

    @Test
    public void apnInfoNamesTheWifiOrThePreferredApnAndWifiIsSwitched() {
        phoneNetwork();
        // With wifi off and no preferred APN the answer is "APN_UNKNOWN". Once "3" is preferred,
        // index 0 gives its _id and index 1 gives its name.
        assertEquals("APN_UNKNOWN", fromEngine(() -> jni.ufoGetApnInfo(0)));
        Carriers.add("3", "China Mobile WAP", "cmwap", "proxy.example", "1");
        Carriers.preferred = "3";
        assertEquals("3", fromEngine(() -> jni.ufoGetApnInfo(0)));
        assertEquals("China Mobile WAP", fromEngine(() -> jni.ufoGetApnInfo(1)));

        WifiManager wifiManager = (WifiManager) screen.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("02:00:00:aa:bb:cc");
        shadowOf(wifi).setSSID("home");
        shadowOf(wifiManager).setConnectionInfo(wifi);
        assertFalse(fromEngine(() -> jni.ufoIsWifiEnabled()));
        // Enabling wifi turns the manager on, and with the second flag true the call also
        // succeeds. Once wifi is on, index 0 gives the BSSID and index 1 includes the SSID.
        assertTrue(fromEngine(() -> jni.ufoSetWifiEnabled(true, false)));
        assertTrue(wifiManager.isWifiEnabled());
        assertTrue(fromEngine(() -> jni.ufoIsWifiEnabled()));
        assertTrue(fromEngine(() -> jni.ufoSetWifiEnabled(true, true)));
        assertEquals("02:00:00:aa:bb:cc", fromEngine(() -> jni.ufoGetApnInfo(0)));
        assertTrue(fromEngine(() -> jni.ufoGetApnInfo(1)).contains("home"));
    }

    @Test
    public void hallLoginHandOffIsReadFromTheLaunchAndAnnouncedOnSuccess() {
        // A plain launch carries no hall data: the account and SID are null, and the success
        // notice sends no broadcast, as the single broadcast counted later confirms.
        fromEngine(() -> { jni.notifyHallLoginSuc(); return null; });
        assertFalse(jni.isMStartedFromHall());
        assertNull(jni.getMAccount());
        assertNull(jni.getMSID());

        byte[] pwd = {1, 2, 3};
        // Seven ticket extras are stored so that getByteArray(i) returns the i-th one; index 7 is
        // past them and gives null.
        String[] tickets = {"a8", "d3_gtkey_st", "d3_st", "d3a_gtkey_st", "d3a_st", "encrypt_auth", "encrypt_d3_auth"};
        Intent hall = new Intent().putExtra("KEY_START_FROM_HALL", true).putExtra("KEY_CURACCOUNT", 10001L)
                .putExtra("KEY_CUR_PWD", pwd).putExtra("sid", "sid-1");
        for (int i = 0; i < tickets.length; i++) {
            hall.putExtra(tickets[i], new byte[] {(byte) i});
        }
        ActivityMain fromHall = ActivityMainTest.start(hall).get();
        // The same launch without the password extra.
        Intent noPasswordIntent = new Intent(hall);
        noPasswordIntent.removeExtra("KEY_CUR_PWD");
        ActivityMain noPassword = ActivityMainTest.start(noPasswordIntent).get();
        try {
            JNIInterface hallJni = ActivityMainTest.jni(fromHall);
            assertTrue(hallJni.isMStartedFromHall());
            assertEquals("10001", hallJni.getMAccount());
            assertArrayEquals(pwd, hallJni.getMMd5Pwd());
            assertEquals("sid-1", hallJni.getMSID());
            for (int i = 0; i < tickets.length; i++) {
                assertArrayEquals(tickets[i], new byte[] {(byte) i}, hallJni.getByteArray(i));
            }
            assertNull(hallJni.getByteArray(7));

            fromEngine(() -> { hallJni.notifyHallLoginSuc(); return null; });
            // Robolectric's application is shared by every screen in a test, so this list holds
            // broadcasts from all of them; only one appears, sent by fromHall.
            List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
            assertEquals(1, sent.size());
            Intent told = sent.get(0);
            // The notice carries id 1, the account as a long, the password bytes, and both the
            // save and auto-login flags set to true.
            assertEquals("com.tencent.jaltalio.gamenotification", told.getAction());
            assertEquals(1, told.getIntExtra("KEY_ID", 0));
            assertEquals(10001L, told.getLongExtra("KEY_LOGIN_ACCOUNT", 0));
            assertArrayEquals(pwd, told.getByteArrayExtra("KEY_LOGIN_PWD"));
            assertTrue(told.getBooleanExtra("KEY_SAVE_PWD", false));
            assertTrue(told.getBooleanExtra("KEY_AUTO_LOGIN", false));

            JNIInterface noPasswordJni = ActivityMainTest.jni(noPassword);
            // Without a password the launch is not treated as coming from the hall, though the SID
            // is still read, and its notice adds no broadcast.
            assertFalse(noPasswordJni.isMStartedFromHall());
            assertEquals("sid-1", noPasswordJni.getMSID());
            fromEngine(() -> { noPasswordJni.notifyHallLoginSuc(); return null; });
            assertEquals(1, shadowOf(screen.getApplication()).getBroadcastIntents().size());
        } finally {
            ActivityMainTest.stop(fromHall);
            ActivityMainTest.stop(noPassword);
        }
    }

    /**
     * Encodes a blank square bitmap with the given side length as PNG bytes, for use as a share
     * thumbnail.
     */
    private static byte[] png(int size) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void weChatRegistrationAndSharesGoThroughWXShareManager() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WXAPIFactory.WX_PACKAGE;
        // Installs a package under the WX package name with this version code, so both share
        // checks below return true.
        weChat.versionCode = 0x21020001;
        shadowOf(screen.getPackageManager()).installPackage(weChat);

        // registerApp registers the app id from WXConstants with the fake factory, and
        // unRegisterApp later empties that set.
        fromEngine(() -> { jni.registerApp(); return null; });
        assertEquals(Set.of(WXConstants.APP_ID), WXAPIFactory.registered);
        assertTrue(fromEngine(() -> jni.canShareToWX()));
        assertTrue(fromEngine(() -> jni.canShareToWXSceneTimeline()));

        // The session share carries the 60-pixel image, while the timeline share, given null,
        // carries an image 120 pixels wide.
        fromEngine(() -> { jni.shareWXSceneSession("象棋邀请", "来下一盘", "http://share.example/", png(60)); return null; });
        fromEngine(() -> { jni.shareWXSceneTimeline("title 2", "desc 2", "http://share.example/", null); return null; });
        assertEquals(2, WXAPIFactory.sent.size());
        SendMessageToWX.Req session = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, session.scene);
        assertEquals("象棋邀请", session.message.title);
        assertEquals("来下一盘", session.message.description);
        byte[] image = session.message.mediaObject.imageData;
        assertEquals(60, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals("title 2", timeline.message.title);
        image = timeline.message.mediaObject.imageData;
        assertEquals(120, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());

        fromEngine(() -> { jni.unRegisterApp(); return null; });
        assertTrue(WXAPIFactory.registered.isEmpty());
    }

    @Test
    public void weChatsAnswersReachTheEngineThroughTheEntryScreen() {
        fromEngine(() -> { jni.registerApp(); return null; });
        fromEngine(() -> { jni.shareWXSceneSession("象棋邀请", "来下一盘", "http://share.example/", png(60)); return null; });

        // Each error code launches the entry activity, which finishes at once. Once the looper
        // idles, native code has received each code with its text, in launch order.
        for (int code : new int[] { 0, -2, -4, -3 }) {
            Intent answer = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, code);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("showRespInfoFromWX errCode 0, text: 发送成功", "showRespInfoFromWX errCode -2, text: 发送取消",
                "showRespInfoFromWX errCode -4, text: 发送被拒绝", "showRespInfoFromWX errCode -3, text: 未知错误"),
                logged("native").stream().filter(m -> m.startsWith("showRespInfoFromWX")).collect(Collectors.toList()));
    }

    @Test
    public void linksPackagesAndOtherApps() {
        // openURL starts an ACTION_VIEW intent for the URL.
        fromEngine(() -> { jni.openURL("http://game.example/"); return null; });
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://game.example/", link.getDataString());

        String apk = BaseResUtill.sSdcardPath + "/jaltalio/update.apk";
        // Installing starts ACTION_VIEW on the file's URI with the package-archive MIME type.
        fromEngine(() -> { jni.ufoInstallPackage(apk); return null; });
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(new File(apk)), install.getData());

        String other = "com.example.hall";
        // A package with no launcher activity counts as absent and cannot be started. Adding a
        // MAIN/LAUNCHER filter makes both calls succeed, and the start targets that component.
        assertFalse(fromEngine(() -> jni.ufoIsApplicationExist(other)));
        assertFalse(fromEngine(() -> jni.ufoStartApplication(other)));
        ComponentName main = new ComponentName(other, other + ".Main");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(fromEngine(() -> jni.ufoIsApplicationExist(other)));
        assertTrue(fromEngine(() -> jni.ufoStartApplication(other)));
        assertEquals(main, shadowOf(screen).getNextStartedActivity().getComponent());
    }

    @Test
    public void textMessageIsSentAndItsResultHeardOnce() throws Exception {
        fromEngine(() -> { jni.ufoSendMessage("10086", "余额查询"); return null; });
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10086", sms.getDestinationAddress());
        assertEquals("余额查询", sms.getText());

        // The sent PendingIntent fires twice, but the receiver logs "sent" only once.
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sent"), logged("SmsReceiver"));
        sms.getSentIntent().send(screen, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("sent"), logged("SmsReceiver"));
    }

    @Test
    public void engineControlExtensionCallbackHandleOnPauseAndExit() throws Exception {
        // The extension call hands a type and bytes to native code, which reports them back with
        // the data in lowercase hex: 1, 2 and 0xff become "0102ff".
        fromEngine(() -> { jni.ufoInterfaceExImpl(7, new byte[] {1, 2, (byte) 0xff}); return null; });
        untilNative("ufoInterfaceExCallback type 7, data: 0102ff");

        // By default a pause releases the handle; after ufoSetKeepHandleOnPause(true), the next
        // pause keeps it, and the filtered log shows that order.
        controller.pause().resume();
        untilNative("ufoResume: ");
        fromEngine(() -> { jni.ufoSetKeepHandleOnPause(true); return null; });
        controller.pause();
        untilNative("ufoPause: keep handle");
        assertEquals(List.of("ufoPause: release handle", "ufoResume: ", "ufoPause: keep handle"),
                logged("native").stream().filter(m -> m.startsWith("ufoPause") || m.startsWith("ufoResume")).collect(Collectors.toList()));

        // exit ends the GL thread within two seconds and kills the app's process, which the
        // process shadow records.
        GLThread engine = ActivityMainTest.glView(screen).getGLThread();
        fromEngine(() -> { jni.exit(); return null; });
        engine.join(2000);
        assertFalse(engine.isAlive());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
