package com.tencent.jaltalio.xq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric the way a phone does: from the launcher (or from the declared
 * activity named by -Dactivity=...), following each screen it starts, with the main looper run.
 * It prints the log and the JS strings the bridge evaluated, and writes target/screenshot.png.
 * Run it with: mvn test -Dtest=Launcher [-Dactivity=com.tencent.jaltalio.xq.AppActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        String name = System.getProperty("activity");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        if (name == null) {
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(pkg, launcher.activityInfo.name);
        } else {
            intent = new Intent().setClassName(pkg, name);
        }
        Activity current = null;
        while (intent != null && intent.getComponent() != null) {
            System.out.println("== start " + intent.getComponent().getClassName());
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // as on a phone, a screen that finishes in onCreate goes no further
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            current = controller.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            intent = shadowOf(current).getNextStartedActivity();
        }
        System.out.println("== JS strings the bridge evaluated:");
        ShadowLog.getLogsForTag("JSB").forEach(log -> System.out.println(log.msg));

        View root = current.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot of " + current.getClass().getName() + ": " + file.getAbsolutePath());
    }
}
