/*
 * Checks QQChessHelper's static helpers against a launched AppActivity: storage path and
 * permission, clipboard text, the pending push message, and the version code.
 */
package com.tencent.jaltalio.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQChessHelperTest {
    @Test
    public void helpersJsCallsOnTheRunningGame() {
        AppActivity app = AppLaunchTest.launch().get();

        // Once storage reports mounted, the writable path is the external storage directory
        // itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), QQChessHelper.getSDCardWriteablePath());
        // Permission reads false until it is granted on the launched activity.
        assertFalse(QQChessHelper.hasExternalStoragePermission());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(QQChessHelper.hasExternalStoragePermission());

        // An empty clipboard gives "", not null.
        assertEquals("", QQChessHelper.GetClipBoardContent());
        app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("l", "邀请码 42"));
        assertEquals("邀请码 42", QQChessHelper.GetClipBoardContent());

        XGPushActivity.pushParam = "room=7";
        // The push parameter is handed out once. The second read returns "", so the game sees each
        // push message only once.
        assertEquals("room=7", QQChessHelper.getXGMsg());
        assertEquals("", QQChessHelper.getXGMsg());

        // The test expects version code 1.
        assertEquals(1, QQChessHelper.getAppVersionCode());
    }
}
