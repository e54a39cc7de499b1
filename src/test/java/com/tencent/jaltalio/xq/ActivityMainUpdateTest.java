/*
 * Tests for the package update that GameJNI.downloadPkgByUrl starts on ActivityMain, using the
 * shadowed DownloadManager. startGame starts the loopback server, marks external storage mounted
 * and starts the screen; stopGame restores ActivityMain's statics and stops the server. The
 * system's side is played by hand: each test sets a request's status and byte count through
 * ShadowDownloadManager and sends ACTION_DOWNLOAD_COMPLETE itself. The screen's poller runs on its
 * own thread, so progress and failure are awaited with waitFor. Results are read from the dialogs,
 * the activities started, the downloads that remain and the native log lines.
 */
package com.tencent.jaltalio.xq;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static com.tencent.jaltalio.xq.AppLaunchTest.logged;
import static com.tencent.jaltalio.xq.ActivityMainTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.jaltalio.util.GameJNI;

import com.tencent.jaltalio.Utils.UpdateManagerTest;
import com.tencent.jaltalio.update.MicUpdateManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The update the game's native code starts on the older screen, with the system's DownloadManager.
 * The download server is a local one that only tells the package's size (chunked under /unsized/, so with none).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityMainUpdateTest {
    /**
     * 3 MiB, so half of it shows as 1.5 MB and the whole as 3.0 MB in the progress text.
     */
    private static final int SIZE = 3 * 1024 * 1024;

    private HttpServer server;
    private String base;
    private ActivityMain main;
    private DownloadManager manager;

    @Before
    public void startGame() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 selects chunked encoding and SIZE sets a fixed Content-Length; either
            // way the exchange closes without writing a body.
            exchange.sendResponseHeaders(200, exchange.getRequestURI().getPath().startsWith("/unsized/") ? 0 : SIZE);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Storage must be mounted before a download starts; withoutStorageNothingIsDownloaded sets
        // it to removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = ActivityMainTest.start().get();
        manager = main.getSystemService(DownloadManager.class);
        // Cleared so that lines logged during start don't count in the native checks.
        ShadowLog.clear();
    }

    @After
    public void stopGame() {
        ActivityMainTest.stop();
        server.stop(0);
    }

    private long lastDownload() {
        // Takes the last id in the array from UpdateManagerTest.downloads; with no downloads the
        // index is -1 and this throws.
        long[] ids = UpdateManagerTest.downloads(manager);
        return ids[ids.length - 1];
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** The system has the package downloaded and tells so. */
    private void systemCompletes(long id, String name) throws Exception {
        // Status and file come first and the broadcast last, because the screen reads both when
        // the broadcast arrives.
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloaded(name).createNewFile();
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    @Test
    public void nativeStartsTheDownloadWhoseEndIsInstalled() throws Exception {
        GameJNI.downloadPkgByUrl(base + "jaltalio_xq.apk", true);
        idle();

        long id = lastDownload();
        // One call enqueues exactly one download.
        assertEquals(1, UpdateManagerTest.downloads(manager).length);
        assertEquals(Uri.parse(base + "jaltalio_xq.apk"), request(id).getUri());
        // The file goes to the public downloads directory under the url's last path segment.
        assertEquals(Uri.fromFile(downloaded("jaltalio_xq.apk")), request(id).getDestination());
        AlertDialog progress = dialog();
        assertTrue(progress.isShowing());
        assertEquals("下载进度", shadowOf(progress).getTitle().toString());

        // The download runs at half the size while the system reports no total.
        request(id).setStatus(DownloadManager.STATUS_RUNNING);
        request(id).setBytesSoFar(SIZE / 2);
        TextView percent = progress.findViewById(R.id.percent);
        // the total comes from the server once the system has none
        waitFor(() -> percent.getText().toString().equals("已下载: 1.5 MB / 3.0 MB"));

        systemCompletes(id, "jaltalio_xq.apk");
        // Completion starts a view intent on the downloaded file with the package-archive type and
        // dismisses the progress dialog.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(downloaded("jaltalio_xq.apk")), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(progress.isShowing());
    }

    @Test
    public void cancelRemovesTheDownloadAndTellsNative() {
        GameJNI.downloadPkgByUrl(base + "jaltalio_xq.apk", true);
        idle();
        AlertDialog progress = dialog();

        // The negative button removes the download from the manager, closes the dialog and calls
        // nativeExitGameIfForceUpdate.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(progress.isShowing());
        assertEquals(0, UpdateManagerTest.downloads(manager).length);
        assertTrue(logged("native").contains("nativeExitGameIfForceUpdate: "));
    }

    @Test
    public void cancelOfTheDownloadLeftLastTimeRemovesItAndItsFile() throws Exception {
        // A download id stored under downloadId in the default preferences, with its file on disk,
        // plays the part of a download left from an earlier run.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse(base + "jaltalio_xq.apk")));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putLong("downloadId", id).commit();
        downloaded("jaltalio_xq.apk").getParentFile().mkdirs();
        downloaded("jaltalio_xq.apk").createNewFile();
        GameJNI.downloadPkgByUrl(base + "jaltalio_xq.apk", true);
        idle();
        AlertDialog progress = dialog();

        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(progress.isShowing());
        assertEquals(0, UpdateManagerTest.downloads(manager).length);
        // Cancelling removes that earlier download and deletes its file as well.
        assertFalse(downloaded("jaltalio_xq.apk").exists());
    }

    @Test
    public void aDownloadOfUnknownSizeIsNotInstalledBeforeItEnds() throws Exception {
        GameJNI.downloadPkgByUrl(base + "unsized/jaltalio_xq.apk", true);
        idle();
        long id = lastDownload();
        downloaded("jaltalio_xq.apk").createNewFile();
        Object downloader = ReflectionHelpers.getField(main, "downloader");
        // Waits until the downloader's downok field reads false before stepping the progress by
        // hand.
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(downloader, "downok"));

        // the poller's steps, without its second between them
        for (int i = 1; i <= 25; i++) {
            // 25 steps of 1 KB each, the count growing with no total known; none of them may be
            // taken as the end of the download.
            request(id).setBytesSoFar(i * 1024);
            ReflectionHelpers.callInstanceMethod(downloader, "updateProgress");
        }
        idle();

        // No install was started and the dialog still shows.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialog().isShowing());
        // Cancelled so that no download stays enqueued after the test.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void aFailedDownloadOffersRetryAndCancel() throws Exception {
        GameJNI.downloadPkgByUrl(base + "jaltalio_xq.apk", true);
        idle();
        AlertDialog progress = dialog();

        // The poller sees the failed status and replaces the progress dialog with one that offers
        // retry and cancel.
        request(lastDownload()).setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> dialog() != progress);
        AlertDialog retry = dialog();
        assertFalse(progress.isShowing());
        assertEquals("下载失败，未知错误", shadowOf(retry).getMessage().toString());

        long failed = lastDownload();
        // Retry enqueues a new download, with an id different from the failed one, and shows
        // progress again.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(failed, lastDownload());
        assertTrue(dialog().isShowing());

        request(lastDownload()).setStatus(DownloadManager.STATUS_FAILED);
        AlertDialog progressAgain = dialog();
        waitFor(() -> dialog() != progressAgain);
        // A second failure, this time cancelled, tells native just as a cancel of the progress
        // dialog does.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertTrue(logged("native").contains("nativeExitGameIfForceUpdate: "));
    }

    @Test
    public void withoutStorageNothingIsDownloaded() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

        GameJNI.downloadPkgByUrl(base + "jaltalio_xq.apk", true);
        idle();

        // Without mounted storage nothing is enqueued, and an error dialog shows instead.
        assertEquals(0, UpdateManagerTest.downloads(manager).length);
        assertEquals("下载失败，sd卡当前不存在或不可写。", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void aPatchIsNamedByTheChannelAndRestoredByNative() throws Exception {
        // The channel (1001) is fetched from native before the download, because the patch's name
        // is built from it.
        ActivityMain.getChannel();
        idle();

        // With false the file name gets the channel and an underscore in front, so patch_3.apk is
        // fetched as 1001_patch_3.apk.
        GameJNI.downloadPkgByUrl(base + "patch_3.apk", false);
        idle();
        long id = lastDownload();
        assertEquals(Uri.parse(base + "1001_patch_3.apk"), request(id).getUri());

        systemCompletes(id, "1001_patch_3.apk");
        List<String> restore = logged("native").stream().filter(m -> m.startsWith("restoreApk")).toList();
        // On completion native gets three paths: the installed apk, a target apk under external
        // storage and the downloaded patch.
        assertEquals(List.of("restoreApk oldPath: " + main.getApplicationInfo().sourceDir,
                "restoreApk newPath: " + Environment.getExternalStorageDirectory() + "/Tencent/JaltaLio/xq/jaltalio_xq.apk",
                "restoreApk diffPath: " + downloaded("1001_patch_3.apk")), restore);
        // No install is started for a patch.
        assertNull(shadowOf(main).getNextStartedActivity());
        // the stand-in's restore fails: the user may download again or give up
        assertEquals("安装文件不存在，重新下载？", shadowOf(dialog()).getMessage().toString());
    }

    /** Below SDK 9 the screen downloads itself, on a thread that a pause holds and a resume lets go on. */
    @Test
    public void theOldestDownloadGoesOnAfterAPauseAndResume() throws Exception {
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // The handler counts down asked when the request arrives and waits on answer before
        // sending four bytes, so the test can act while the download is in flight.
        server.createContext("/held/", exchange -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
            }
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[4]);
            exchange.close();
        });
        MicUpdateManager update = new MicUpdateManager(main, base + "held/jaltalio_xq.apk");
        update.ShowUpdateInfo();
        waitFor(() -> asked.getCount() == 0);

        // CancelDownload and then onResume are called while the request is held; answer then lets
        // the four bytes through.
        update.CancelDownload();
        update.onResume();
        answer.countDown();

        // The download runs on its own thread, so the test waits for the install view intent.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }
}
