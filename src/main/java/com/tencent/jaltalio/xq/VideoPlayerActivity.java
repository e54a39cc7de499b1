/*
 * Plays a video from the "VideoSource" intent extra in a VideoView, with a controls bar that hides
 * itself. onCreate restores the saved position and fullscreen flag, then finds the views before
 * wiring the player and buttons, since both steps use those fields. One main-thread Handler runs
 * two timed jobs: a seek-bar refresh every second and a control hide after five seconds. The play,
 * pause, touch and seek paths start or cancel these jobs. The player callbacks and the lifecycle
 * methods share isPrepared, isPlaying and resumePosition to decide whether to seek and whether to
 * start playing on preparation.
 */
package com.tencent.jaltalio.xq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

public class VideoPlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    private ImageButton btnPlayPause;
    private ImageButton btnBack;
    private ImageButton btnFullscreen;
    private SeekBar seekBar;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private TextView tvError;
    private LinearLayout controlsLayout;
    private ProgressBar progressBar;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, the
     * main thread; posted runnables may therefore touch views.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the current refresh runnable; startUpdateSeekBar replaces it, and setting it to null
     * stops the self-reposting chain.
     */
    private Runnable updateSeekBar;
    private static final int CONTROLS_HIDE_DELAY = 5000;
    private static final int SEEK_UPDATE_INTERVAL = 1000;
    private static final String KEY_RESUME_POSITION = "resume_position";
    private static final String KEY_IS_FULLSCREEN = "is_fullscreen";
    /**
     * A single fixed instance, so removeCallbacks can cancel exactly the pending hide.
     */
    private final Runnable hideControlsRunnable = this::hideControls;
    private boolean isFullscreen = false;
    private boolean isPlaying = false;
    private boolean isControlsVisible = true;
    /**
     * Milliseconds; 0 means there is no position to restore.
     */
    private int resumePosition = 0;
    /**
     * Set on the first preparation and cleared on error, so play and pause taps are ignored until
     * a retry prepares the video again.
     */
    private boolean isPrepared = false;
    /**
     * Shared by every button and by video touches, so an accepted tap on one blocks a tap on any
     * other for the next 500 ms.
     */
    private long lastClickTime = 0;
    private static final long CLICK_DELAY = 500; // 防止快速点击的时间间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // 恢复状态
        if (savedInstanceState != null) {
            // The defaults cover a first launch with no saved state.
            resumePosition = savedInstanceState.getInt(KEY_RESUME_POSITION, 0);
            isFullscreen = savedInstanceState.getBoolean(KEY_IS_FULLSCREEN, false);
        }

        // 如果是全屏模式，设置屏幕方向
        if (isFullscreen) {
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Must run first because setupVideoPlayer and setupListeners dereference the view fields
        // it fills.
        initViews();
        setupVideoPlayer(getIntent());
        setupListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live player position in milliseconds; onCreate feeds it back through
        // resumePosition, and the prepared listener seeks there only if it lies inside the
        // duration.
        outState.putInt(KEY_RESUME_POSITION, videoView.getCurrentPosition());
        outState.putBoolean(KEY_IS_FULLSCREEN, isFullscreen);
    }

    private void initViews() {
        videoView = findViewById(R.id.videoView);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnBack = findViewById(R.id.btnBack);
        btnFullscreen = findViewById(R.id.btnFullscreen);
        seekBar = findViewById(R.id.seekBar);
        tvCurrentTime = findViewById(R.id.tvCurrentTime);
        tvTotalTime = findViewById(R.id.tvTotalTime);
        tvError = findViewById(R.id.tvError);
        controlsLayout = findViewById(R.id.controlsLayout);
        progressBar = findViewById(R.id.progressBar);

        // 初始化全屏按钮图标
        updateFullscreenButton();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupVideoPlayer(Intent intent) {
        // A null intent, missing extras or missing key all give null, so the error shows and no
        // player listeners are attached; isPrepared then stays false and play taps do nothing.
        String videoUrl = intent != null && intent.getExtras() != null ? 
            intent.getExtras().getString("VideoSource") : null;
            
        if (videoUrl == null || videoUrl.isEmpty()) {
            showError("视频地址无效");
            return;
        }

        videoView.setVideoURI(Uri.parse(videoUrl));

        // Runs once the URI is loaded, and again when resume reopens it. Example: resumePosition
        // 30000 with duration 120000 seeks to 0:30; a resumePosition of 150000 is past the end and
        // is ignored.
        videoView.setOnPreparedListener(mp -> {
            // A video prepared again after the app comes back plays on only if the user had not
            // paused it.
            boolean autoStart = !isPrepared || isPlaying;
            isPrepared = true;
            progressBar.setVisibility(View.GONE);
            tvError.setVisibility(View.GONE);
            // The seek bar is scaled in milliseconds, so its progress values can go straight to
            // seekTo and formatTime.
            int duration = videoView.getDuration();
            seekBar.setMax(duration);
            tvTotalTime.setText(formatTime(duration));
            
            // 如果有保存的播放位置，跳转到该位置
            if (resumePosition > 0 && resumePosition < duration) {
                videoView.seekTo(resumePosition);
            }
            
            // 自动开始播放
            if (autoStart) {
                startPlayback();
            }
        });

        // Returns true to report the error as handled here.
        videoView.setOnErrorListener((mp, what, extra) -> {
            progressBar.setVisibility(View.GONE);
            // Clearing this makes the next preparation count as the first, so autoStart is true
            // again after a retry.
            isPrepared = false;
            String errorMsg = getErrorMessage(what, extra);
            tvError.setText(errorMsg);
            tvError.setVisibility(View.VISIBLE);
            // Adds a retry icon to the right of the message; tapping the message retries.
            tvError.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, android.R.drawable.ic_menu_rotate, 0);
            
            // 设置点击重试
            tvError.setOnClickListener(v -> {
                tvError.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Reopens the same URI; the prepared listener hides the spinner again when loading
                // succeeds.
                videoView.resume();
            });
            return true;
        });

        videoView.setOnCompletionListener(mp -> {
            isPlaying = false;
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            // Pins the bar to its maximum rather than reading the position, so a finished clip
            // always shows a full bar.
            seekBar.setProgress(seekBar.getMax());
            tvCurrentTime.setText(formatTime(seekBar.getMax()));
            stopUpdateSeekBar();
        });

        // 添加缓冲监听
        videoView.setOnInfoListener((mp, what, extra) -> {
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            // Returns false so the info events are not reported as consumed.
            return false;
        });

        // 设置点击监听器
        videoView.setOnTouchListener((v, event) -> {
            // Returning true consumes every touch event, so down, move and up each reach
            // isClickValid. A down that toggles the controls makes an up within 500 ms be
            // rejected, so one tap toggles once.
            if (isClickValid()) {
                if (isControlsVisible) {
                    hideControls();
                } else {
                    showControls();
                }
            }
            return true;
        });
    }

    /**
     * The extra code appears only in the fallback message for unlisted error codes.
     */
    private String getErrorMessage(int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "服务器连接失败";
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                return "视频格式不支持";
            case MediaPlayer.MEDIA_ERROR_IO:
                return "网络错误，请检查网络连接";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "视频文件损坏";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "连接超时";
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "未知错误";
            default:
                return "播放错误: " + what + ", " + extra;
        }
    }

    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        tvError.setText(message);
        tvError.setVisibility(View.VISIBLE);
    }

    private void setupListeners() {
        btnPlayPause.setOnClickListener(v -> {
            if (isClickValid()) {
                togglePlayPause();
            }
        });

        btnBack.setOnClickListener(v -> {
            if (isClickValid()) {
                finish();
            }
        });

        btnFullscreen.setOnClickListener(v -> {
            if (isClickValid()) {
                toggleFullscreen();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    videoView.seekTo(progress);
                    tvCurrentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                stopUpdateSeekBar();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying) {
                    startUpdateSeekBar();
                }
                showControls(); // 显示控件
            }
        });
    }

    /**
     * Rejected taps do not move lastClickTime. Example: taps at 1000 and 1300 ms leave it at 1000,
     * so a tap at 1600 is accepted.
     */
    private boolean isClickValid() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_DELAY) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }

    private void startPlayback() {
        if (!isPrepared) return;
        
        isPlaying = true;
        btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        videoView.start();
        startUpdateSeekBar();
        // Hides the controls five seconds after playback starts unless a later showControls
        // restarts the countdown.
        handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY);
    }

    private void startUpdateSeekBar() {
        // Cancels any earlier chain first, so only one refresh runs and the bar is not updated
        // twice per second.
        stopUpdateSeekBar();
        updateSeekBar = new Runnable() {
            @Override
            public void run() {
                // While paused the chain keeps ticking but skips the update.
                if (videoView != null && videoView.isPlaying()) {
                    int currentPosition = videoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                    tvCurrentTime.setText(formatTime(currentPosition));
                }
                // After onDestroy sets updateSeekBar to null, a tick that is already running stops
                // re-posting.
                if (handler != null && updateSeekBar != null) {
                    handler.postDelayed(this, SEEK_UPDATE_INTERVAL);
                }
            }
        };
        handler.postDelayed(updateSeekBar, SEEK_UPDATE_INTERVAL);
    }

    private void stopUpdateSeekBar() {
        if (updateSeekBar != null && handler != null) {
            handler.removeCallbacks(updateSeekBar);
        }
    }

    private void togglePlayPause() {
        if (!isPrepared) return;

        // Asks the VideoView itself rather than the isPlaying field, so the button follows the
        // player's real state.
        if (videoView.isPlaying()) {
            videoView.pause();
            isPlaying = false;
            btnPlayPause.setImageResource(android.R.drawable.ic_media_play);
            stopUpdateSeekBar();
        } else {
            videoView.start();
            isPlaying = true;
            btnPlayPause.setImageResource(android.R.drawable.ic_media_pause);
            startUpdateSeekBar();

            // 如果视频播放完毕，点击播放按钮时重置进度
            if (videoView.getCurrentPosition() >= videoView.getDuration()) {
                videoView.seekTo(0);
                seekBar.setProgress(0);
            }
        }
        showControls(); // 显示控件
    }

    private void toggleFullscreen() {
        if (isFullscreen) {
            // 退出全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // 进入全屏
            getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Flipped only after the window changes, so the icon and the saved state match what was
        // applied.
        isFullscreen = !isFullscreen;
        updateFullscreenButton();
    }

    private void updateFullscreenButton() {
        // The close icon shows while fullscreen and the crop icon shows otherwise.
        btnFullscreen.setImageResource(isFullscreen ? 
            android.R.drawable.ic_menu_close_clear_cancel : 
            android.R.drawable.ic_menu_crop);
    }

    private void showControls() {
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            controlsLayout.setVisibility(View.VISIBLE);
        }
        isControlsVisible = true;
        // Removing before posting restarts the five-second countdown instead of stacking a second
        // pending hide.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, CONTROLS_HIDE_DELAY);
    }

    private void hideControls() {
        if (controlsLayout.getVisibility() == View.VISIBLE) {
            controlsLayout.setVisibility(View.GONE);
        }
        isControlsVisible = false;
    }

    /**
     * Example: 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05". Minutes are not
     * wrapped into hours, so 3725000 ms gives "62:05".
     */
    private String formatTime(int milliseconds) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%02d:%02d", minutes, seconds);
    }

    // 处理屏幕方向变化
    @Override
    public void onConfigurationChanged(@NonNull android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any landscape orientation counts as fullscreen, including a rotation by the device, so
        // the button icon follows the screen.
        isFullscreen = newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        updateFullscreenButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded whether the video was playing or paused by the user.
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
            // Recorded so onResume can seek back to the same millisecond.
            resumePosition = videoView.getCurrentPosition();
        }
        stopUpdateSeekBar();
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Seeks only for a positive stored position while the player is idle, and moves the bar to
        // match.
        if (resumePosition > 0 && videoView != null && !videoView.isPlaying()) {
            videoView.seekTo(resumePosition);
            seekBar.setProgress(resumePosition);
        }
        // Resets the position so a later prepared callback does not seek to it a second time.
        resumePosition = 0;
    }

    @Override
    protected void onDestroy() {
        stopUpdateSeekBar();
        if (handler != null) {
            // A null token clears every pending post on this handler, including the delayed hide.
            handler.removeCallbacksAndMessages(null);
        }
        if (videoView != null) {
            // Nulling videoView after releasing the player makes the refresh runnable's null check
            // skip any late tick.
            videoView.stopPlayback();
            videoView.suspend();
            videoView = null;
        }
        updateSeekBar = null;
        super.onDestroy();
    }
}
