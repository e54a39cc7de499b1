/*
 * Checks UpdateManager's download of an update package through Robolectric's DownloadManager
 * shadow; each download is started by JSBNativeUtils.downloadPkgByUrl. The test plays the system's
 * part itself: it edits a recorded request's status and sizes and announces the change on the
 * downloads URI, or it broadcasts ACTION_DOWNLOAD_COMPLETE. It then asserts the dialogs shown, the
 * downloads still held and the install intent started. The activity controller pauses and resumes
 * the game to check that watching stops while paused and catches up on resume. The app's
 * downloader field is reached by reflection so its last download can be forgotten after each test.
 */
package com.tencent.jaltalio.Utils;

import static com.tencent.jaltalio.xq.AppLaunchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.AppLaunchTest;
import com.tencent.jaltalio.xq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

/** The in-app update, started the way the game's JavaScript starts it, with the system's DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * Never fetched: the shadow DownloadManager only records requests.
     */
    private static final String URL = "http://localhost/jaltalio_xq_2.apk";
    /**
     * The app's observer is checked on this URI, and systemSets announces each change on a row's
     * URI below it.
     */
    private static final Uri DOWNLOADS = Uri.parse("content://downloads/my_downloads");

    private ActivityController<AppActivity> controller;
    private AppActivity app;
    private DownloadManager manager;

    @Before
    public void startGame() {
        controller = AppLaunchTest.launch();
        app = controller.get();
        // The shadow of this manager keeps every request it was given during the test.
        manager = app.getSystemService(DownloadManager.class);
        ShadowLog.clear();
    }

    /**
     * The host's download ids start again at 0 in each test, and a downloader that the collector
     * finalizes later removes its last download: let it hold none.
     */
    @After
    public void forgetLastDownload() {
        UpdateManager downloader = ReflectionHelpers.getField(app, "downloader");
        if (downloader != null) {
            // Written as a long literal because the field is a long and the value is passed boxed.
            ReflectionHelpers.setField(downloader, "lastDownload", -1L);
        }
    }

    /** The ids of the downloads the system holds, oldest first. */
    public static long[] downloads(DownloadManager manager) {
        // An unfiltered query returns every download; when there are none, the array is empty.
        Cursor c = manager.query(new DownloadManager.Query());
        long[] ids = new long[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            // Read by column name rather than by position.
            ids[i] = c.getLong(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
        c.close();
        return ids;
    }

    private long onlyDownload() {
        long[] ids = downloads(manager);
        // The ids go into the failure message, so a failure shows what was held.
        assertEquals(Arrays.toString(ids), 1, ids.length);
        return ids[0];
    }

    private ShadowDownloadManager.ShadowRequest request(long id) {
        // The manager's shadow holds the Request it received, and the request's own shadow lets
        // the test set its status and sizes.
        return shadowOf(shadowOf(manager).getRequest(id));
    }

    /** The download provider's part: a new state of the row, and the change told to its observers. */
    private void systemSets(long id, int status, long bytes, long total) {
        ShadowDownloadManager.ShadowRequest request = request(id);
        request.setStatus(status);
        request.setBytesSoFar(bytes);
        request.setTotalSize(total);
        // Setting the values alone tells nobody; the app's observer only receives this
        // notification, which is sent on the row's own URI under DOWNLOADS.
        app.getContentResolver().notifyChange(Uri.withAppendedPath(DOWNLOADS, String.valueOf(id)), null);
        idle();
    }

    private void systemSendsComplete(long id) {
        // The extra names the finished download; an id that is not the app's own must be ignored.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void start(String url) {
        // The second argument gives the expected size, 3 × 1024 × 1024 = 3,145,728 bytes.
        JSBNativeUtils.downloadPkgByUrl(url, 3 * 1024 * 1024);
        idle();
    }

    @Test
    public void jsStartsTheDownloadWithItsProgressDialog() {
        start(URL);

        long id = onlyDownload();
        ShadowDownloadManager.ShadowRequest request = request(id);
        assertEquals(Uri.parse(URL), request.getUri());
        // The package is saved under the app's external Downloads directory with the fixed name
        // jaltalio_xq.apk, whatever the URL.
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "jaltalio_xq.apk")), request.getDestination());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        AlertDialog progress = dialog();
        assertTrue(progress.isShowing());
        // Before any change arrives, the progress is 0 and the text is empty.
        assertEquals(0, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertEquals("", ((TextView) progress.findViewById(R.id.percent)).getText().toString());

        // Starting the same URL again keeps the running download and its dialog.
        start(URL);
        assertEquals(id, onlyDownload());
        assertSame(progress, dialog());

        // A different URL replaces the download: one download is still held, now the new one, and
        // a new dialog takes the old one's place.
        start(URL + "?v=3");
        long next = onlyDownload();
        assertEquals(Uri.parse(URL + "?v=3"), request(next).getUri());
        assertFalse(progress.isShowing());
        assertNotSame(progress, dialog());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void aChangeOfTheDownloadShowsItsProgress() {
        start(URL);
        // 1.5 MiB of 3 MiB gives 1,572,864 / 3,145,728 = 0.5, shown as 50; the text gives both
        // sizes in MB with one decimal.
        systemSets(onlyDownload(), DownloadManager.STATUS_RUNNING, 1024 * 1024 + 512 * 1024, 3 * 1024 * 1024);

        assertEquals(50, ((ProgressBar) dialog().findViewById(R.id.progress)).getProgress());
        assertEquals("已下载: 1.5 MB / 3.0 MB", ((TextView) dialog().findViewById(R.id.percent)).getText().toString());
    }

    @Test
    public void aFinishedDownloadIsInstalledThroughTheFileProvider() throws Exception {
        start(URL);
        long id = onlyDownload();
        AlertDialog progress = dialog();
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion for another id starts nothing.
        systemSendsComplete(id + 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        systemSendsComplete(id);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package is offered through the FileProvider's content URI with a read grant, not as
        // a file URI.
        assertEquals(Uri.parse("content://jaltalio_xq.fileProvider/download/jaltalio_xq.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
        assertFalse(progress.isShowing());
        // The finished download is left in place; only the dialog goes.
        assertEquals(id, onlyDownload());

        // A second completion for the same id starts no second install.
        systemSendsComplete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedDownloadOffersRetryAndCancel() {
        start(URL);
        AlertDialog progress = dialog();
        systemSets(onlyDownload(), DownloadManager.STATUS_FAILED, 0, 0);

        AlertDialog retry = dialog();
        assertNotSame(progress, retry);
        assertFalse(progress.isShowing());
        assertEquals("下载失败，未知错误", shadowOf(retry).getMessage().toString());
        // A failed download is removed, and the retry dialog replaces the progress dialog.
        assertEquals(0, downloads(manager).length);

        // The positive button is retry: the same URL is requested again and a new progress dialog
        // opens.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(retry.isShowing());
        long again = onlyDownload();
        assertEquals(Uri.parse(URL), request(again).getUri());
        assertTrue(dialog().isShowing());

        systemSets(again, DownloadManager.STATUS_FAILED, 0, 0);
        // The negative button is cancel: the dialog closes and no download is left.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog().isShowing());
        assertEquals(0, downloads(manager).length);
    }

    @Test
    public void aPendingDownloadGoesOnAndOneFailedDuringAPauseIsWatchedNoMore() {
        start(URL);
        long id = onlyDownload();
        AlertDialog progress = dialog();
        // PENDING is not a failure, so the dialog and the download both stay.
        systemSets(id, DownloadManager.STATUS_PENDING, 0, 0);
        assertTrue(progress.isShowing());
        assertEquals(id, onlyDownload());

        controller.pause();
        // The status changes while paused and with no notification, so only a check on resume can
        // find it.
        request(id).setStatus(DownloadManager.STATUS_FAILED);
        controller.resume();
        assertEquals("下载失败，未知错误", shadowOf(dialog()).getMessage().toString());
        // After a failure the app no longer observes DOWNLOADS.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(DOWNLOADS).isEmpty());
    }

    @Test
    public void cancelRemovesTheDownload() {
        start(URL);
        AlertDialog progress = dialog();

        // Cancel on the progress dialog removes the download, so a later start creates a fresh
        // one.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(progress.isShowing());
        assertEquals(0, downloads(manager).length);
        start(URL);
        assertEquals(1, downloads(manager).length);
    }

    @Test
    public void pauseStopsWatchingAndResumeCatchesUp() {
        start(URL);
        long id = onlyDownload();
        AlertDialog progress = dialog();
        TextView percent = progress.findViewById(R.id.percent);

        controller.pause();
        // A change announced while paused is not shown.
        systemSets(id, DownloadManager.STATUS_RUNNING, 1024 * 1024, 2 * 1024 * 1024);
        assertEquals("", percent.getText().toString());

        // Resume reads the current state: 1 MiB of 2 MiB shows as 1.0 MB / 2.0 MB.
        controller.resume();
        assertEquals("已下载: 1.0 MB / 2.0 MB", percent.getText().toString());
        // Notifications reach the app again after resume.
        systemSets(id, DownloadManager.STATUS_RUNNING, 2 * 1024 * 1024, 2 * 1024 * 1024);
        assertEquals("已下载: 2.0 MB / 2.0 MB", percent.getText().toString());

        controller.pause();
        request(id).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A completion broadcast while paused is not acted on.
        systemSendsComplete(id);
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.resume();
        // On resume the finished download is found and installed, and the progress dialog is
        // closed.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(progress.isShowing());
    }

    @Test
    public void aClickOnTheDownloadNotificationBringsTheGameToTheFront() {
        start(URL);

        // A click on the system's download notification arrives as a broadcast carrying the
        // download's id.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, onlyDownload()));
        idle();

        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), front.getComponent().getClassName());
        // REORDER_TO_FRONT brings an existing game activity forward instead of stacking another.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }
}
