/*
 * Drives ActivityMain under Robolectric. A test mounts a card with free space, builds the
 * activity, and pumps the main looper until the GL thread reports the engine is initialised. It
 * then feeds keys, touches and sensor events and compares the lines logged under the "native" tag.
 * Calls the engine would make, such as enabling multi-touch or the accelerometer, run on a
 * separate thread through fromEngine so the UI thread keeps handling messages. Each test starts
 * with an empty app folder and a cleared log, and the GL thread is told to finish after every
 * test.
 */
package com.tencent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.gles.GLSurfaceView;
import com.tencent.jni.JNIInterface;
import com.tencent.util.BaseResUtill;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * stopEngine reads this after each test, so tests assign it even when they also keep a local
     * copy.
     */
    private ActivityMain screen;

    @Before
    public void freshCard() {
        ShadowLog.clear();
        // Removing the app folder also removes any saved game version, so every test starts by
        // unpacking the resources again.
        BaseResUtill.deleteDir(appRoot());
    }

    @After
    public void stopEngine() {
        // Tests that never built the activity leave screen null, and stop then does nothing.
        stop(screen);
    }

    public static List<String> logged(String tag) {
        // Keeps only the message text, in the order the lines were logged.
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** Runs the UI thread's messages until the condition holds (the engine and unzip threads run meanwhile). */
    public static void until(BooleanSupplier condition) {
        // Five-second deadline: failing the assertion keeps a stuck engine from hanging the whole
        // run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs the UI messages already posted, such as view adds and dialog dismissals,
            // and yield lets the background threads move between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Waits until the engine stand-in has logged the line. */
    public static void untilNative(String line) {
        until(() -> logged("native").contains(line));
    }

    /** Calls into JNIInterface the way the engine does: from its own thread, while the UI thread runs. */
    public static <T> T fromEngine(Callable<T> call) {
        // Slot 0 holds the return value and slot 1 any throwable, so a failure on the other thread
        // is rethrown on the test thread.
        Object[] result = new Object[2];
        Thread engine = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
        });
        // A daemon thread cannot keep the JVM alive if the call never returns.
        engine.setDaemon(true);
        engine.start();
        // Polling with until instead of join keeps the UI thread handling messages while the call
        // runs, as it would in the app.
        until(() -> !engine.isAlive());
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    public static File appRoot() {
        return new File(BaseResUtill.sSdcardPath, "jaltalio");
    }

    /** A phone with its SD card in and 200 MB free. */
    public static void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are block count, free blocks and available blocks. At the shadow's
        // 4096-byte block size, 50000 available blocks give about 204.8 MB.
        ShadowStatFs.registerStats(BaseResUtill.sSdcardPath, 100000, 50000, 50000);
    }

    public static GLSurfaceView glView(ActivityMain screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The GL view is the first child of the content frame once it is added; before that this
        // returns null, which callers poll on.
        return content.getChildCount() > 0 ? (GLSurfaceView) content.getChildAt(0) : null;
    }

    public static RelativeLayout overlay(ActivityMain screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The overlay is the second child, so it is drawn above the GL view.
        return (RelativeLayout) content.getChildAt(1);
    }

    /** The JNIInterface the engine was handed. */
    public static JNIInterface jni(ActivityMain screen) {
        // Reads a private field of the GL thread by reflection, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(glView(screen).getGLThread(), "mJNIInterface");
    }

    /** Starts the screen as the app does and waits until the engine is up. */
    public static ActivityController<ActivityMain> start(Intent intent) {
        sdCard();
        // setup() takes the activity through create, start and resume before the engine wait
        // below.
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // Both conditions are needed because the view can exist before its thread has initialised
        // the engine.
        until(() -> glView(controller.get()) != null && glView(controller.get()).getGLThread().hasEngineInited());
        return controller;
    }

    public static void stop(ActivityMain screen) {
        if (screen != null && glView(screen) != null) {
            // setDone asks the GL thread to leave its loop.
            glView(screen).getGLThread().setDone(true);
        }
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(appRoot(), path).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void startUnpacksTheResourcesOnceThenShowsTheEngineUnderTheOverlay() throws Exception {
        sdCard();
        screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Waits only for the view here, so the unpack results are checked before waiting on the
        // engine log.
        until(() -> glView(screen) != null);

        assertEquals("jaltalio/", BaseResUtill.sdAppRoot);
        // The latest dialog is the unpack progress, already dismissed once unpacking finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertTrue(overlay(screen).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT);
        // Contents come from the packaged resources, trailing newline included.
        assertEquals("9x10\n", read("data/board.txt"));
        assertEquals("Welcome\n", read("text/welcome.txt"));
        // A successful unpack saves version 1.
        assertEquals(1, BaseResUtill.readGameVersion());
        untilNative("ufoInit: JNIInterface");
        stop(screen);

        // the version is found: the next start unpacks nothing
        Files.write(new File(appRoot(), "data/board.txt").toPath(), "played".getBytes());
        // After the reset, any new dialog would show up, so the null below proves no progress
        // dialog was shown.
        ShadowDialog.reset();
        screen = start(new Intent()).get();
        assertNull(ShadowDialog.getLatestDialog());
        // The edited file survives, which proves nothing was unpacked over it.
        assertEquals("played", read("data/board.txt"));
    }

    @Test
    public void failedUnpackSavesNoVersionButStillShowsTheEngine() throws Exception {
        appRoot().mkdirs();
        // A plain file named "text" sits where a folder must go, which makes the unpack fail.
        Files.write(new File(appRoot(), "text").toPath(), "a file where a folder goes".getBytes());

        screen = start(new Intent()).get();

        // The failed unpack leaves readGameVersion at -1, yet start returned, so the engine still
        // came up.
        assertEquals(-1, BaseResUtill.readGameVersion());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void missingCardOrSpaceIsToldAndOkEndsTheApp() {
        // Without sdCard() the card is not reported as mounted and no free space is registered, so
        // both messages are shown.
        ActivityMain screen = Robolectric.buildActivity(ActivityMain.class).setup().get();
        this.screen = screen;

        // The progress dialog is left out; the remaining shown dialogs are cast to alerts in the
        // order they were shown.
        List<AlertDialog> dialogs = ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog))
                .map(d -> (AlertDialog) d).collect(Collectors.toList());
        assertEquals(List.of("未发现SDCard, 请安装好以后重新启动程序。", "SDCard存储空间不够, 请释放存储空间以后重新启动程序。"),
                dialogs.stream().map(d -> shadowOf(d).getMessage().toString()).collect(Collectors.toList()));
        assertFalse(screen.isFinishing());

        // OK on the second alert finishes the activity and kills the process; the kill is
        // shadowed, so the test goes on.
        dialogs.get(1).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The engine view is still added after the alerts, and waiting for it lets stopEngine find
        // the GL thread.
        until(() -> glView(screen) != null);
    }

    @Test
    public void keysReachTheEngineAndMenuAndBackAreConsumed() {
        screen = start(new Intent()).get();

        // Back and Menu return true while other keys return false, yet the engine receives all of
        // them.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        screen.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // Keys reach the engine on its own thread, so the test waits for the last one before
        // comparing the order.
        untilNative("ufoKeyDown: 29");
        // 4, 82 and 29 are Android's key codes for Back, Menu and A.
        assertEquals(List.of("ufoKeyDown: 4", "ufoKeyDown: 82", "ufoKeyUp: 4", "ufoKeyDown: 29"),
                logged("native").stream().filter(m -> m.startsWith("ufoKey")).collect(Collectors.toList()));
        assertFalse(screen.isFinishing());
    }

    /**
     * Each row is {pointer id, x, y}. The remaining obtain arguments use zero times, meta and
     * button state, precision 1, and zero device, edge flags, source and flags.
     */
    private static MotionEvent touch(int action, float[][] points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = (int) points[i][0];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][1];
            coords[i].y = points[i][2];
        }
        return MotionEvent.obtain(0, 0, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static List<String> touches() {
        return logged("native").stream().filter(m -> m.startsWith("ufoTouch")).collect(Collectors.toList());
    }

    @Test
    public void touchesReachTheEngineAsOnePointerUntilTheEngineTurnsOnMultiTouch() {
        screen = start(new Intent()).get();
        JNIInterface jni = jni(screen);

        screen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{0, 10, 20}}));
        // Index 1 is shifted into the action so the second pointer is the one going down.
        screen.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] {{0, 10, 20}, {1, 50, 60}}));
        screen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{0, 11, 21}}));
        screen.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] {{0, 12, 22}}));
        untilNative("ufoTouchUp x, y, id: 12, 22, 0");
        // With multi-touch off, the second pointer's down is dropped and only pointer 0's events
        // reach the engine.
        assertEquals(List.of("ufoTouchDown x, y, id: 10, 20, 0", "ufoTouchMove x, y, id: 11, 21, 0", "ufoTouchUp x, y, id: 12, 22, 0"), touches());

        ShadowLog.clear();
        // Enabled from another thread, as the engine would do it.
        fromEngine(() -> { jni.ufoSetMultiTouchEnabled(true); return null; });
        screen.onTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[][] {{3, 10, 20}}));
        screen.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] {{3, 10, 20}, {7, 50, 60}}));
        screen.onTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[][] {{3, 10, 20}, {7, 55, 65}}));
        // The up for index 1 is reported with that pointer's id, 7, and its own coordinates.
        screen.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[][] {{3, 10, 20}, {7, 55, 66}}));
        screen.onTouchEvent(touch(MotionEvent.ACTION_UP, new float[][] {{3, 11, 20}}));
        untilNative("ufoTouchUp x, y, id: 11, 20, 3");
        // Pointer ids 3 and 7 are passed as they are, not replaced by the pointer indices.
        assertEquals(List.of("ufoTouchDown x, y, id: 10, 20, 3", "ufoTouchDown x, y, id: 50, 60, 7", "ufoTouchMove x, y, id: 55, 65, 7",
                "ufoTouchUp x, y, id: 55, 66, 7", "ufoTouchUp x, y, id: 11, 20, 3"), touches());
    }

    @Test
    public void accelerometerReachesTheEngineWhileTurnedOnAndShown() {
        ActivityController<ActivityMain> controller = start(new Intent());
        screen = controller.get();
        JNIInterface jni = jni(screen);
        SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The shadow manager has no accelerometer until one is added here.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {1.5f, -2f, 9.8f}).build();

        // Turning the accelerometer on from the engine's side is what makes the screen listen.
        fromEngine(() -> { jni.ufoSetAccelerometer(true); return null; });
        shadowSensors.sendSensorEventToListeners(event);
        // The logged line has a fourth value, 0.0, beyond the three axes that were sent.
        untilNative("ufoAccelerometer: 1.5, -2.0, 9.8, 0.0");

        // in the background the screen stops listening, and listens again when it comes back
        controller.pause();
        // Pausing removes every listener.
        assertTrue(shadowSensors.getListeners().isEmpty());
        controller.resume();
        // After resume the listener is back, because the accelerometer is still turned on.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, 1f, 9f}).build());
        untilNative("ufoAccelerometer: 0.5, 1.0, 9.0, 0.0");

        fromEngine(() -> { jni.ufoSetAccelerometer(false); return null; });
        // Turning it off removes the listener at once, even while the screen is shown.
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
