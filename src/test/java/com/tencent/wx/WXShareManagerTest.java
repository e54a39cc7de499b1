package com.tencent.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WXShareManagerTest {
    private AppActivity app;
    /**
     * getInstance returns the same object in every test, so each test calls registerApp itself
     * rather than relying on an earlier test's state.
     */
    private final WXShareManager wx = WXShareManager.getInstance();

    @Before
    public void launch() {
        app = AppLaunchTest.launch().get();
    }

    @After
    public void forgetWeChat() {
        // Empties the static records so the next test's size and isEmpty checks see only its own
        // activity.
        WXAPIFactory.registered.clear();
        WXAPIFactory.sent.clear();
    }

    /** WeChat on this device, supporting the given API level. */
    private static void installWeChat(Context context, int apiLevel) {
        PackageInfo info = new PackageInfo();
        info.packageName = WXAPIFactory.WX_PACKAGE;
        info.versionCode = apiLevel;
        // The package is now found by name through this context's package manager, with
        // versionCode standing for the API level WeChat supports.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static Bitmap picture(int size) {
        Bitmap bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // A solid colour makes the pixel read back after encoding and decoding a known value.
        bmp.eraseColor(0xFF00AA00);
        return bmp;
    }

    @Test
    public void registerUnregisterAndWeChatsRefreshBroadcast() {
        wx.registerApp(app);
        assertEquals(Set.of(WXConstants.APP_ID), WXAPIFactory.registered);
        assertNotNull(wx.getWXapi());

        wx.unRegisterApp();
        assertTrue(WXAPIFactory.registered.isEmpty());

        // WeChat's refresh broadcast registers the app again even after unRegisterApp; idle() runs
        // the main looper so the receiver runs before the check.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        AppLaunchTest.idle();
        assertEquals(Set.of(WXConstants.APP_ID), WXAPIFactory.registered);
    }

    @Test
    public void canShareNeedsWeChatAndTimelineItsApiLevel() {
        wx.registerApp(app);
        // With no WeChat package installed, both checks are false even though registerApp was
        // called.
        assertFalse(wx.canShare());
        assertFalse(wx.canShareToWXSceneTimeline());

        // 0x21020000 is enough for canShare but not for the timeline; 0x21020001 passes both, so
        // the timeline needs a level above 0x21020000.
        installWeChat(app, 0x21020000);
        assertTrue(wx.canShare());
        assertFalse(wx.canShareToWXSceneTimeline());

        installWeChat(app, 0x21020001);
        assertTrue(wx.canShareToWXSceneTimeline());
    }

    @Test
    public void shareSendsImageMessageWithThumbnailToTheScene() {
        installWeChat(app, 0x21020001);
        wx.registerApp(app);
        Bitmap session = picture(120);
        Bitmap timeline = picture(120);

        wx.shareWXSceneSession("http://share.example/", "title", "desc", session);
        wx.shareWXSceneTimeline("http://share.example/", "title 2", "desc 2", timeline);

        // A successful share recycles the caller's bitmap, so it must not be drawn or reused
        // afterwards.
        assertTrue(session.isRecycled());
        assertTrue(timeline.isRecycled());
        assertEquals(2, WXAPIFactory.sent.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.transaction.startsWith("img"));
        assertEquals("title", req.message.title);
        assertEquals("desc", req.message.description);
        // thumbData holds encoded image bytes; decoding shows the 120-pixel picture scaled to an
        // 80 by 80 thumbnail.
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(80, thumb.getWidth());
        assertEquals(80, thumb.getHeight());
        Bitmap image = BitmapFactory.decodeByteArray(req.message.mediaObject.imageData, 0, req.message.mediaObject.imageData.length);
        // The full image keeps its 120-pixel size and its colour at the centre pixel (60, 60).
        assertEquals(120, image.getWidth());
        assertEquals(0xFF00AA00, image.getPixel(60, 60));

        req = (SendMessageToWX.Req) WXAPIFactory.sent.get(1);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("title 2", req.message.title);
    }

    @Test
    public void timelineShareBelowItsApiLevelSendsNothing() {
        installWeChat(app, 0x21020000);
        wx.registerApp(app);
        Bitmap bmp = picture(120);

        wx.shareWXSceneTimeline("http://share.example/", "title", "desc", bmp);

        // When the timeline level is too low, nothing is sent and the bitmap stays unrecycled, so
        // the caller still owns it and may reuse or recycle it.
        assertTrue(WXAPIFactory.sent.isEmpty());
        assertFalse(bmp.isRecycled());
    }
}
