/*
 * Tests VideoPlayerActivity against Robolectric's VideoView, with the tests acting as the media
 * system. open() builds the activity with setup() and idles the looper. prepared() sets a duration
 * and fires the prepared listener. playedTo() moves the position with seekTo. wait() runs the main
 * looper's timed tasks, such as the progress updater and the hiding of the controls. Because the
 * activity ignores a second tap within 500 ms by wall-clock time, nextTap() really sleeps between
 * taps. Together these cover preparing, the controls, errors, and pause, stop and recreate.
 */
package com.tencent.jaltalio.xq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

/**
 * The media player is the system's part: Robolectric's VideoView records what it is told, and the
 * tests play the system, calling the prepared and error listeners and moving the position.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    private static final String URL = "http://localhost/video.mp4";

    private static ActivityController<VideoPlayerActivity> open(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call, so the controls exist and are laid out before any touch.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        AppLaunchTest.idle();
        return controller;
    }

    private static ActivityController<VideoPlayerActivity> open() {
        // VideoSource is the extra the activity reads for its URL. The error test opens without
        // it.
        return open(new Intent().putExtra("VideoSource", URL));
    }

    private static VideoView video(VideoPlayerActivity activity) {
        return activity.findViewById(R.id.videoView);
    }

    private static ShadowVideoView player(VideoPlayerActivity activity) {
        return shadowOf(video(activity));
    }

    /** The system has the video ready: 2 min 5 s long. */
    private static void prepared(VideoPlayerActivity activity) {
        // 125000 ms is 2 min 5 s. It is set before the listener runs, because the test expects
        // both the seek bar max of 125000 and "02:05" straight after onPrepared.
        player(activity).setDuration(125000);
        // The listener gets a null MediaPlayer, so these tests pass only if the activity works
        // from the VideoView alone.
        player(activity).getOnPreparedListener().onPrepared(null);
    }

    /** Playback moved on (Robolectric's player has no clock of its own). */
    private static void playedTo(VideoPlayerActivity activity, int ms) {
        // Robolectric's VideoView reports the last seekTo value as its current position, so
        // seeking is how the tests move playback forward or back.
        video(activity).seekTo(ms);
    }

    private static void wait(int ms) {
        // Advances the main looper's clock by ms and runs each task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps are timed by the wall clock, which the looper's clock does not move. */
    private static void nextTap() throws InterruptedException {
        // 510 ms is just over the 500 ms window in which a repeated tap or click is ignored.
        // Thread.sleep is needed because that check reads the wall clock, which idleFor does not
        // advance.
        Thread.sleep(510);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp and are placed at half the view's height. x is set by
        // the caller, which is how the seek bar test picks its midpoint.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        // A tap at the centre, with down and up sent straight after each other.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
    }

    private static int icon(ImageButton button) {
        // The resource id the drawable was created from, compared with android.R.drawable icons to
        // tell which state a button shows.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static String text(VideoPlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(VideoPlayerActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void opensTheUrlAndPlaysWhenPrepared() {
        VideoPlayerActivity activity = open().get();

        assertEquals(URL, player(activity).getVideoURIString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));

        prepared(activity);

        assertEquals(View.GONE, visibility(activity, R.id.progressBar));
        assertEquals(ShadowVideoView.START, player(activity).getCurrentVideoState());
        // 125000 ms is 125 s, which shows as minutes:seconds "02:05".
        assertEquals("02:05", text(activity, R.id.tvTotalTime));
        assertEquals(125000, ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
        assertEquals(android.R.drawable.ic_media_pause, icon(activity.findViewById(R.id.btnPlayPause)));
    }

    @Test
    public void controlsPlayPauseSeekFullscreenHideAndBack() throws InterruptedException {
        ActivityController<VideoPlayerActivity> controller = open();
        VideoPlayerActivity activity = controller.get();
        ImageButton playPause = activity.findViewById(R.id.btnPlayPause);
        ImageButton fullscreen = activity.findViewById(R.id.btnFullscreen);
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        View controls = activity.findViewById(R.id.controlsLayout);
        prepared(activity);

        // the bar follows playback once a second
        playedTo(activity, 30000);
        // One second lets the updater copy the 30000 ms position into both the bar and "00:30".
        wait(1000);
        assertEquals(30000, seekBar.getProgress());
        assertEquals("00:30", text(activity, R.id.tvCurrentTime));

        // a second click within 500 ms is ignored
        playPause.performClick();
        // This click is within 500 ms of the first, so it is ignored and the player stays paused
        // rather than starting again.
        playPause.performClick();
        assertEquals(ShadowVideoView.PAUSE, player(activity).getCurrentVideoState());
        assertEquals(android.R.drawable.ic_media_play, icon(playPause));
        // While paused, the updater leaves the bar alone: the player reports 31000, but the
        // progress stays at 30000.
        playedTo(activity, 31000);
        wait(1000);
        assertEquals(30000, seekBar.getProgress());
        nextTap();
        playPause.performClick();
        assertEquals(ShadowVideoView.START, player(activity).getCurrentVideoState());
        assertEquals(android.R.drawable.ic_media_pause, icon(playPause));

        // a drag on the bar seeks the player
        touch(seekBar, MotionEvent.ACTION_DOWN, seekBar.getWidth() / 2f);
        touch(seekBar, MotionEvent.ACTION_UP, seekBar.getWidth() / 2f);
        // A touch at the bar's middle lands near half of 125000, about 62500. The range allows for
        // the bar's padding, and the player is then seeked to exactly that progress.
        assertTrue(seekBar.getProgress() > 50000 && seekBar.getProgress() < 75000);
        assertEquals(seekBar.getProgress(), video(activity).getCurrentPosition());

        nextTap();
        // Entering full screen requests landscape, sets FLAG_FULLSCREEN and swaps the icon to
        // close.
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel, icon(fullscreen));
        nextTap();
        // A second click restores the unspecified orientation, clears the flag and brings back the
        // crop icon.
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(android.R.drawable.ic_menu_crop, icon(fullscreen));
        // turning the phone counts as full screen too
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A configuration change to landscape alone switches the icon to close, with no click.
        controller.configurationChange(landscape);
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel, icon(fullscreen));

        // the controls hide 5 s after the last control; a tap brings them back, the next hides them
        wait(4900);
        // The hide timer restarts at each control use. At 4900 ms after the last one the controls
        // still show, and at 5000 ms they are gone.
        assertEquals(View.VISIBLE, controls.getVisibility());
        wait(100);
        assertEquals(View.GONE, controls.getVisibility());
        View video = video(activity);
        nextTap();
        tap(video);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // This tap is within 500 ms of the previous one, so it is ignored and the controls stay
        // visible. Only the tap after nextTap hides them.
        tap(video);
        assertEquals(View.VISIBLE, controls.getVisibility());
        nextTap();
        tap(video);
        assertEquals(View.GONE, controls.getVisibility());

        nextTap();
        activity.findViewById(R.id.btnBack).performClick();
        // The back button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorsShowTheirTextAndATapRetries() {
        // With no VideoSource the activity shows its invalid-address text, hides the spinner and
        // never gives the VideoView a URI.
        VideoPlayerActivity noUrl = open(new Intent()).get();
        assertEquals("视频地址无效", text(noUrl, R.id.tvError));
        assertEquals(View.VISIBLE, visibility(noUrl, R.id.tvError));
        assertEquals(View.GONE, visibility(noUrl, R.id.progressBar));
        assertNull(player(noUrl).getVideoURIString());

        VideoPlayerActivity activity = open().get();
        // A server-died error is reported as handled (true). It shows its own text and replaces
        // the spinner.
        assertTrue(player(activity).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0));
        assertEquals("服务器连接失败", text(activity, R.id.tvError));
        assertEquals(View.VISIBLE, visibility(activity, R.id.tvError));
        assertEquals(View.GONE, visibility(activity, R.id.progressBar));

        // Tapping the error text retries: it hides the text, shows the spinner again, and calls
        // resume on the VideoView. Playback starts once the video is prepared again.
        activity.findViewById(R.id.tvError).performClick();
        assertEquals(View.GONE, visibility(activity, R.id.tvError));
        assertEquals(View.VISIBLE, visibility(activity, R.id.progressBar));
        assertEquals(ShadowVideoView.RESUME, player(activity).getCurrentVideoState());
        prepared(activity);
        assertEquals(ShadowVideoView.START, player(activity).getCurrentVideoState());
    }

    @Test
    public void pauseAndRecreationKeepThePosition() {
        ActivityController<VideoPlayerActivity> controller = open();
        VideoPlayerActivity activity = controller.get();
        prepared(activity);
        playedTo(activity, 30000);

        // Stopping the screen pauses the player. The position is then set to 0 to act as the
        // system releasing it, so the 30000 seen after resume must come from the activity's own
        // saved position.
        controller.pause().stop();
        assertEquals(ShadowVideoView.PAUSE, player(activity).getCurrentVideoState());
        playedTo(activity, 0); // the system let the player go with the screen
        controller.restart().start().resume();
        assertEquals(30000, video(activity).getCurrentPosition());
        assertEquals(30000, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        // Full screen and a 40000 ms position survive recreation. The position is applied once the
        // new player is prepared, after which it starts.
        activity.findViewById(R.id.btnFullscreen).performClick();
        playedTo(activity, 40000);
        VideoPlayerActivity recreated = controller.recreate().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, recreated.getRequestedOrientation());
        assertTrue((recreated.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        prepared(recreated);
        assertEquals(40000, video(recreated).getCurrentPosition());
        assertEquals(ShadowVideoView.START, player(recreated).getCurrentVideoState());

        // paused by the user, it comes back paused at its place once the system prepares it again
        recreated.findViewById(R.id.btnPlayPause).performClick();
        controller.pause().stop();
        playedTo(recreated, 0);
        controller.restart().start().resume();
        prepared(recreated);
        assertEquals(40000, video(recreated).getCurrentPosition());
        assertEquals(ShadowVideoView.PAUSE, player(recreated).getCurrentVideoState());
    }
}
