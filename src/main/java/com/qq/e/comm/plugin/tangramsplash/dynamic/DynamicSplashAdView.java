/*
 * Shows a splash ad whose content is rendered by a JS-driven SplashAdDynamicView, and falls back
 * to the base class's native image or video rendering when that view fails. The constructor
 * registers this view as its own layout listener and prewarms the dynamic engine on a background
 * thread. loadDynamicView then builds the dynamic view with a bridge listener whose callbacks
 * drive reporting, skip handling, exposure timing and the showing of the host's own controls, and
 * posts a render-timeout watchdog. The dynamic view is attached only on the first layout with a
 * positive size. Errors, downgrade requests and the timeout all go through onDynamicError, which
 * sets the downgraded flag that sends the playback and size overrides to the superclass.
 */
package com.qq.e.comm.plugin.tangramsplash.dynamic;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;
import com.qq.e.comm.plugin.base.ad.model.AdOrder;
import com.qq.e.comm.plugin.base.ad.model.ClickInfoParser;
import com.qq.e.comm.plugin.base.media.background.BackgroundImageHelper;
import com.qq.e.comm.plugin.config.ConfigManager;
import com.qq.e.comm.plugin.util.FileUtils;
import com.qq.e.comm.plugin.util.JsonArrayUtils;
import com.qq.e.comm.plugin.util.JsonUtils;
import com.qq.e.comm.plugin.util.ThreadPool;
import com.qq.e.comm.plugin.util.ViewRemover;
import com.qq.e.comm.plugin.util.ViewUtils;
import com.qq.e.comm.plugin.tangramsplash.BaseSplashAdView;
import com.qq.e.comm.plugin.tangramsplash.dynamic.downgrade.DynamicDowngrade;
import com.qq.e.comm.plugin.tangramsplash.dynamic.image.TangramImageLoader;
import com.qq.e.comm.plugin.tangramsplash.dynamic.prewarm.DynamicPrewarmer;
import com.qq.e.comm.plugin.tangramsplash.dynamic.video.TangramVideoLoader;
import com.qq.e.comm.plugin.tangramsplash.dynamic.video.TangramVideoPlayer;
import com.qq.e.comm.plugin.tangramsplash.report.SplashReport;
import com.qq.e.comm.plugin.tangramsplash.report.SplashReportExtra;
import com.qq.e.comm.plugin.tangramsplash.util.SplashUtils;
import com.qq.e.comm.plugin.tangramsplash.util.SplashViewRegistry;
import com.qq.e.comm.util.GDTLogger;
import com.tencent.ams.dsdk.cache.ModuleContentCache;
import com.tencent.ams.dsdk.core.DKBundleManager;
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine;
import com.tencent.ams.fusion.dynamic.DynamicViewBridgeListener;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicEngineManager;
import com.tencent.ams.fusion.dynamic.SplashAdDynamicView;
import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.widget.animatorview.AnimatorConfig;
import com.tencent.ams.fusion.widget.utils.Utils;
import com.tencent.ams.mosaic.MosaicConfig;
import com.tencent.ams.mosaic.MosaicManager;
import com.tencent.ams.mosaic.MosaicView;
import com.tencent.ams.mosaic.jsengine.JSEngine;
import com.tencent.ams.music.widget.flipcard.FlipCardUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens to its own layout changes because the dynamic view can only be added, and sized for fold
 * screens, once the container's real width and height are known.
 */
public class DynamicSplashAdView extends BaseSplashAdView implements View.OnLayoutChangeListener {

    /**
     * Flipped from false to true by onDynamicError with compareAndSet, so the downgrade runs once
     * even if onError, onDowngrade and the render timeout all fire; onRenderFinish and the timeout
     * task read it, and finish resets it.
     */
    private final AtomicBoolean dynamicDowngraded = new AtomicBoolean(false);
    /**
     * Set on the first accepted onRenderFinish and sent as a field of the detach report; finish
     * clears it.
     */
    private final AtomicBoolean renderFinished = new AtomicBoolean(false);
    /**
     * Set when the player reports event 1; getCurrentPosition uses it to choose between the
     * player's position and the timer-derived currentPosition.
     */
    private final AtomicBoolean videoStarted = new AtomicBoolean(false);
    private SplashAdDynamicView dynamicView;
    /**
     * Kept so onRenderFinish, onDynamicError and finish can cancel the pending watchdog.
     */
    private RenderTimeoutTask renderTimeoutTask = null;
    /**
     * Created only for orders with a video URL and play mode 1; set back to null after release in
     * finish or onDetachedFromWindow, so every use checks for null.
     */
    private TangramVideoPlayer videoPlayer;
    /**
     * Last error code received through the bridge onError, 0 if none; a non-zero value stops a
     * user close from being reported as type 1 on detach.
     */
    private int errorCode;
    /**
     * Elapsed display time of an image ad, set once at exposure as imageDisplayDuration minus the
     * countdown of that tick.
     */
    private long currentPosition;
    private String jsBundleVersion;
    /**
     * Set just before rendering starts and used as the base of every elapsed time reported
     * afterwards; it stays 0 if loadDynamicView never ran, and onDetachedFromWindow then uses
     * baseStartTime.
     */
    private long startTime;
    /**
     * Ensures onLayoutChange adds the dynamic view only once, although layout changes keep
     * arriving.
     */
    private volatile boolean layoutAdded = false;

    /**
     * Fixed size for fold screens computed by updateDynamicSize; while both stay 0 the dynamic
     * view fills its parent.
     */
    private int dynamicWidth = 0;
    private int dynamicHeight = 0;
    /**
     * Latest container size from onLayoutChange; updateDynamicSize and the JS size-change call
     * read it, and both stay 0 until the first layout with a positive size.
     */
    private int containerWidth = 0;
    private int containerHeight = 0;
    private boolean mDebuggable = DebugUtils.isDebuggable();
    /**
     * When true, the playback and size overrides below delegate to the superclass's native
     * implementation instead of the dynamic video player.
     */
    private boolean downgraded;

    /**
     * The layout listener is registered before any dynamic view exists, so the first layout after
     * loadDynamicView can attach it.
     */
    public DynamicSplashAdView(Context context, String appId, String posId) {
        super(context, appId, posId);
        addOnLayoutChangeListener(this);
        // Engine prewarming runs on the thread pool; splashOrder, skipEnabled and customSkipShown
        // are read when the task runs and copied into EngineInitCallback at that moment.
        ThreadPool.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GDTLogger.i("TangramSplashAdViewWithDynamic  mDebuggable :" + mDebuggable);
                if (mDebuggable) {
                    DebugUtils.setDebugAdInfo("");
                }

                // Captured before prewarming so the init callback reports how long engine
                // initialization took.
                long start = System.currentTimeMillis();
                SplashReport.report(1310710, posId, splashOrder, 0, 0, skipEnabled, customSkipShown);


                // The callback only reports success or failure; rendering does not wait for it.
                SplashAdDynamicEngineManager.getInstance().preWarmMosaicEngine(ServiceManager.getInstance().getAppContext(),
                        new EngineInitCallback(posId, splashOrder, start, skipEnabled, customSkipShown));
                DynamicPrewarmer.prewarm();

            }
        });
    }

    /**
     * Stores the flag that every override in this class checks first.
     */
    @Override
    protected void setDowngraded(boolean downgraded) {
        this.downgraded = downgraded;
    }

    @Override
    protected boolean isRenderFinished() {
        return renderFinished.get();
    }

    @Override
    protected boolean isVideoStarted() {
        return videoStarted.get();
    }

    /**
     * On the dynamic path this is the player's duration, or 0 for ads without a dynamic video
     * player.
     */
    @Override
    public long getDuration() {
        if (downgraded) {
            return super.getDuration();
        }
        return videoPlayer != null ? videoPlayer.getDuration() : 0;
    }

    /**
     * Before the video starts, and for image ads, this returns currentPosition, which onTimerTick
     * sets at exposure: with imageDisplayDuration 5000 and a countdown of 4800 it is 200.
     */
    @Override
    public long getCurrentPosition() {
        if (downgraded) {
            return super.getCurrentPosition();
        }
        return isVideoStarted() ? (videoPlayer != null ? videoPlayer.getCurrentPosition() : 0) : currentPosition;
    }

    @Override
    protected boolean isPlaying() {
        if (downgraded) {
            return super.isPlaying();
        }
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    @Override
    public void pauseVideo() {
        if (downgraded) {
            super.pauseVideo();
            return;
        }
        GDTLogger.i("TangramSplashAdViewWithDynamic pauseVideo :" + videoPlayer);
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    protected void resumeVideo() {
        if (downgraded) {
            super.resumeVideo();
            return;
        }
        GDTLogger.i("TangramSplashAdViewWithDynamic resumeVideo :" + videoPlayer);
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    @Override
    protected void setVolumeOff() {
        if (downgraded) {
            super.setVolumeOff();
            return;
        }
        GDTLogger.i("TangramSplashAdViewWithDynamic setVolumeOff :" + videoPlayer);
        if (videoPlayer != null) {
            videoPlayer.setMute(true);
        }
    }

    /**
     * Only the native path forwards the overlay state; the dynamic path has no overlay of its own
     * to update.
     */
    @Override
    protected void setOverlayShown(boolean overlayShown) {
        if (downgraded) {
            super.setOverlayShown(overlayShown);
        }
        // NOOP
    }

    /**
     * Returns 0 when there is no player or the player has no video size yet; getVideoHeight
     * follows the same rule.
     */
    @Override
    protected int getVideoWidth() {
        if (downgraded) {
            return super.getVideoWidth();
        }
        if (videoPlayer != null && videoPlayer.getVideoSize() != null) {
            return videoPlayer.getVideoSize().getWidth();
        }
        return 0;
    }

    @Override
    protected int getVideoHeight() {
        if (downgraded) {
            return super.getVideoHeight();
        }
        if (videoPlayer != null && videoPlayer.getVideoSize() != null) {
            return videoPlayer.getVideoSize().getHeight();
        }
        return 0;
    }

    /**
     * On fold screens, fits a portrait 1080:1920 box to the container height and pushes that size
     * into the three screen-size helpers so dynamic widgets lay out against the box rather than
     * the whole screen. Non-fold screens, or a container not yet measured, leave dynamicWidth and
     * dynamicHeight at 0.
     */
    @Override
    protected void updateDynamicSize() {
        if (downgraded) {
            super.updateDynamicSize();
            return;
        }
        if (!SplashUtils.isFoldScreen(getContext()) || containerWidth <= 0 || containerHeight <= 0) {
            return;
        }
        // For a container height of 2000 px: 2000 / 1920 * 1080 = 1125, so the box is 1125 x 2000,
        // centered by onLayoutChange.
        int width = (int) (1.0f * containerHeight / 1920.0f * 1080.0);
        GDTLogger.i("动态化-折叠屏互动组件上屏前，设置宽高:" + width + " height:" + containerHeight);
        dynamicWidth = width;
        dynamicHeight = containerHeight;

        // 设置折叠屏宽度
        if (dynamicWidth > 0 && dynamicHeight > 0) {
            FlipCardUtil.initScreenSize(dynamicWidth, dynamicHeight);
            ViewUtils.initScreenSize(dynamicWidth, dynamicHeight);
            Utils.initScreenSize(dynamicWidth, dynamicHeight);
        }
    }

    /**
     * Builds the render params and bridge listener, creates the dynamic view, reports render
     * start, starts rendering and posts the watchdog. The view is not added to the layout here;
     * onLayoutChange adds it once the container has a size.
     */
    @Override
    protected void loadDynamicView(final File dynamicFile, final int renderTimeoutMills) {
        if (mDebuggable) {
            DebugUtils.setDebugAdInfo(splashOrder != null ? splashOrder.getAdInfo() : "");
        }
        // Makes the host's logo and wifi-preload views available by name; finish unregisters them.
        registerCustomViews();
        final SplashAdDynamicView.Params params = new SplashAdDynamicView.Params();
        params.posId = posId;
        params.splashOrder = splashOrder;
        // Per-load callbacks from the dynamic view; videoPlayable and hasJsTimer are filled in by
        // isVideoPlayable and canShowCustomSkipButton and read later when the rendered view is
        // shown.
        final DynamicViewBridgeListener listener = new DynamicViewBridgeListener() {
            // When true, onRenderFinish does not show the view; the player's start event does that
            // instead.
            boolean videoPlayable = false;
            private boolean hasJsTimer = false;
            // Also called by RenderTimeoutTask with -50; the code is kept in errorCode for the
            // detach report before the downgrade starts.
            @Override
            public void onError(int error) {
                GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onError :" + error + " jsBundleVersion :"
                        + jsBundleVersion);
                errorCode = error;
                SplashReport.report(1310702, posId, splashOrder,
                        System.currentTimeMillis() - startTime, error, skipEnabled, customSkipShown, jsBundleVersion);
                SplashReportExtra.reportRenderError(posId, System.currentTimeMillis() - startTime, skipEnabled,
                        String.valueOf(error), jsBundleVersion);
                // Safe to reach more than once because onDynamicError acts only on its first call.
                onDynamicError(dynamicFile);
            }

            @Override
            public void onViewLoadComplete() {
                GDTLogger.i("TangramSplashAdViewWithDynamic onViewLoadComplete");
                notifyViewLoadComplete();
            }

            @Override
            public void onRenderFinish() {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onRenderFinish" + jsBundleVersion);
                // A render finishing after a downgrade is ignored, so no render-finish report is
                // sent and the native fallback is not covered by the dynamic UI.
                if (dynamicDowngraded.get()) {
                    GDTLogger.e(
                            "TangramSplashAdViewWithDynamic SplashAdDynamicView renderFinish but catched error or downgraded return.");
                    return;
                }
                renderFinished.compareAndSet(false, true);
                // Rendering succeeded, so the watchdog must not later call onError.
                cancelTask(renderTimeoutTask);
                // The result field is 2 when a dynamic video player exists and 1 otherwise.
                SplashReport.report(1310701, posId, splashOrder,
                        System.currentTimeMillis() - startTime, (videoPlayer != null) ? 2 : 1, skipEnabled,
                        customSkipShown, jsBundleVersion);
                SplashReportExtra.reportRenderFinish(posId, System.currentTimeMillis() - startTime, skipEnabled,
                        videoPlayer != null, jsBundleVersion);
                // For image ads the view is shown here; for playable video it waits for the
                // player's start event so the view appears when playback begins.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (!videoPlayable) {
                            showRenderedView();
                            onRendered();
                        }
                    }
                });
            }

            // Shared by the image path (render finish) and the video path (player event 1). The
            // host starts a timer only when JS reports none: it resumes the timer for video and
            // starts it for images.
            private void showRenderedView() {
                preloadAdImage();
                showSkipButton();

                // Skip-related setup runs only when the host supplied a skip view.
                if (skipView != null) {
                    initTikTokView();
                    GDTLogger.i("TangramSplashAdViewWithDynamic after initTikTokView hasJsTimer:" + hasJsTimer);
                    if (!hasJsTimer) {
                        if (videoPlayable) {
                            resumeJsTimer();
                        } else {
                            startJsTimer();
                        }
                    }
                }

                showAdLogo();

                showVolumeButton();

                showWifiPreload();

                showCustomAdIcon();

                // The dynamic view is made visible only after the host controls have been set up.
                dynamicView.setVisibility(View.VISIBLE);
            }

            // Both reports are sent before the ignore check, so ignored skips are still counted,
            // with an extra 20012 report.
            @Override
            public void onAdSkipped(boolean canSkip, int skipType) {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onAdSkipped :" + canSkip + ", skipType :"
                        + skipType);
                SplashReport.report(1310703, posId, splashOrder, 0, canSkip ? 0 : -1,
                        skipEnabled, customSkipShown, jsBundleVersion);
                SplashReportExtra.reportSkip(20004, posId, skipEnabled, canSkip, jsBundleVersion, skipType);

                // 组件降级的时候是否忽略skip事件
                if (shouldIgnoreSkip()) {
                    GDTLogger.i(
                            "TangramSplashAdViewWithDynamic SplashAdDynamicView onAdSkipped but ignoreSkippWhenDynamicDowngraded.");
                    SplashReportExtra.reportSkip(20012, posId, skipEnabled, canSkip,
                            jsBundleVersion, skipType);
                    return;
                }

                // skipType 0 follows the JS canSkip flag, 3 always goes through the skip click
                // listener, and 1, 2, 4 or any other value marks the ad skipped and finishes it.
                if (skipType == 0) {
                    handleSkip(canSkip);
                } else if (3 == skipType) {
                    handleSkip(true);
                } else if (4 == skipType || 1 == skipType || 2 == skipType) {
                    handleSkip(false);
                } else {
                    handleSkip(false);
                }
            }

            // A JS handler failure ends the ad directly instead of downgrading to the native view.
            @Override
            public void onJSHandlerError() {
                GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onJSHandlerError");
                finish();
            }

            // Reward page info from the jump params is saved on the order before the dynamic view
            // is hidden.
            @Override
            public void onAdJump(JSONObject params) {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onAdJump :" + params);
                SplashReport.report(1310704, posId, splashOrder, 0, 0,
                        skipEnabled, customSkipShown, jsBundleVersion);
                SplashReportExtra.reportJump(posId, skipEnabled, jsBundleVersion);
                handleClickParams(params);
                hideView(dynamicView);
            }

            // Goes down the same path as onError but leaves errorCode unchanged; the return value
            // is always 0.
            @Override
            public int onDowngrade() {
                GDTLogger.e("TangramSplashAdViewWithDynamic SplashAdDynamicView onDowngrade");
                SplashReport.report(1310706, posId, splashOrder,
                        System.currentTimeMillis() - startTime, 0, skipEnabled, customSkipShown, jsBundleVersion);
                SplashReportExtra.reportDowngrade(posId, System.currentTimeMillis() - startTime, skipEnabled,
                        jsBundleVersion);
                onDynamicError(dynamicFile);
                return 0;
            }

            // With getSplashExposureDelayByAdInfo enabled the order decides the duration;
            // otherwise it is at least 5000 ms, e.g. an 8000 ms video gives 8000 and an image ad
            // gives 5000.
            @Override
            public int getTimeLife() {
                if (ConfigManager.isEnabled("getSplashExposureDelayByAdInfo", 0, 1)) {
                    int value = computeDisplayDuration(params);
                    GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView getTimeLife by ad info:" + value);
                    return value;
                }
                int duration = (params.videoPlayer != null) ? params.videoPlayer.getDuration() : 0;
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView getTimeLife :" + duration);
                return Math.max(5000, duration);
            }

            // Records whether JS runs its own countdown, so showRenderedView does not start a
            // second one.
            @Override
            public boolean canShowCustomSkipButton(boolean hasJsTimer) {
                GDTLogger.i("TangramSplashAdViewWithDynamic [canShowCustomSkipButton] hasJsTimer:"+hasJsTimer);
                this.hasJsTimer = hasJsTimer;
                return skipView != null;
            }

            @Override
            public boolean canShowVideoVoiceButton() {
                return !ConfigManager.isEnabled(posId, "splashVolumeSwitch", 0, 1);
            }

            @Override
            public boolean canShowCustomVoiceButton() {
                return customVoiceButton != null && customVoiceIcon != null;
            }

            // Returns the mute state read before the click toggles it; with no listener it reports
            // mute as true.
            @Override
            public boolean handleVoiceButtonClick() {
                if (voiceButtonListener != null) {
                    boolean mute = voiceButtonListener.isMute();
                    voiceButtonListener.onClick(null);
                    return mute;
                }
                return true; // default set mute
            }

            @Override
            public boolean canShowCustomAdIcon() {
                return adLogoView != null;
            }

            @Override
            public boolean canShowCustomWifiPreload() {
                return wifiPreloadView != null;
            }

            // Looks for a cached video under ext2 first, then ext1; the result is kept in
            // videoPlayable for onRenderFinish and onTimerTick.
            @Override
            public boolean isVideoPlayable(String ext1, String ext2) {
                File videoFile = FileUtils.getCacheFile(2, posId, ext2);
                if (videoFile.exists()) {
                    videoPlayable = true;
                } else {
                    videoFile = FileUtils.getCacheFile(2, posId, ext1);
                    videoPlayable = videoFile.exists();
                }
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView isVideoPlayable :" + videoPlayable);
                return videoPlayable;
            }

            @Override
            public void onVideoMuteChanged(float volume) {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onVideoMuteChanged :" + volume);
            }

            // Event 1 marks the video as started and shows the rendered view, event 2 calls
            // updateVideoPlayState(1), and event 3 sets video state 3 and finishes; any other
            // value is only logged.
            @Override
            public void onVideoPlayerEventChange(int eventType) {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onVideoPlayerEventChange :" + eventType);
                if (eventType == 1) {
                    SplashReport.report(1310751, posId, splashOrder,
                            System.currentTimeMillis() - startTime, 0, skipEnabled, customSkipShown, jsBundleVersion);
                    videoStarted.compareAndSet(false, true);
                    setVideoState(0);
                    postTask(new Runnable() {
                        @Override
                        public void run() {
                            // Hands the player to the base class before the loading state is
                            // cleared and the controls are shown.
                            setVideoPlayer(videoPlayer);
                            setLoading(false);
                            showRenderedView();
                            onRendered();
                        }
                    });
                } else if (eventType == 2) {
                    SplashReport.report(1310752, posId, splashOrder,
                            System.currentTimeMillis() - startTime, 0, skipEnabled, customSkipShown, jsBundleVersion);
                    updateVideoPlayState(1);
                } else if (eventType == 3) {
                    SplashReport.report(1310753, posId, splashOrder,
                            System.currentTimeMillis() - startTime, 0, skipEnabled, customSkipShown, jsBundleVersion);
                    setVideoState(3);
                    finish();
                }
            }

            // Read from the SM settings with a default of 200 ms; onTimerTick also uses it as the
            // exposure delay.
            @Override
            public int getTimerIntervalMs() {
                return GDTADManager.getInstance().getSM()
                        .getInteger("splashOnExposureTimeDelay", 200);
            }

            // Exposure is reported at most once, and only when it is not reported immediately
            // elsewhere. Video ads report once the playing position reaches the interval; image
            // ads report once the countdown has dropped by the interval, e.g. 5000 ms display and
            // a 200 ms interval gives the first tick with a countdown of 4800 or less.
            @Override
            public void onTimerTick(final int countdown) {
                GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView onTimerTick :" + countdown);

                // This branch needs both a cached video and a dynamic player; otherwise the ad is
                // timed as an image through the countdown.
                if (videoPlayable && params.videoPlayer != null) {
                        int position = params.videoPlayer.getCurrentPosition();
                        if (position < params.videoPlayer.getDuration() && params.videoPlayer.isPlaying()) {
                            if (!exposureImmediately) {
                                if (position >= getTimerIntervalMs() && !exposureReported) {
                                    GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView video onExposure");
                                    reportExposure();
                                    exposureReported = true;
                                }
                            }else {
                                GDTLogger.i( "reportExposureImmediately onExposure not in here");
                            }
                        }
                } else {
                    if (!exposureImmediately) {
                        if (countdown <= (imageDisplayDuration - getTimerIntervalMs()) && !exposureReported) {
                            GDTLogger.i("TangramSplashAdViewWithDynamic SplashAdDynamicView image onExposure");
                            currentPosition =  imageDisplayDuration - countdown;
                            reportExposure();
                            exposureReported = true;
                        }

                    }else {
                        GDTLogger.i( "reportExposureImmediately onExposure not in here");
                    }

                }

                // Every tick also forwards ADEvent 5 with the countdown as a long, but only while
                // exposureEnabled and a listener is set.
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (adEventListener != null && exposureEnabled) {
                            ADEvent adEvent = new ADEvent(5,
                                    new Object[] {(long) countdown});
                            adEventListener.onADEvent(adEvent);
                        }
                    }
                });
            }

            @Override
            public int getBottomSafeAreaHeight() {
                GDTLogger.i("TangramSplashAdViewWithDynamic getBottomSafeAreaHeight :" + bottomSafeAreaHeight);
                return bottomSafeAreaHeight;
            }

            @Override
            public boolean canShowFreeMode() {
                boolean freeMode = splashOrder != null && splashOrder.isFreeMode();
                GDTLogger.i("TangramSplashAdViewWithDynamic canShowFreeModeAd :" + freeMode);
                return freeMode;
            }

            // Returns an empty map when the host supplied its own logo view or no context exists.
            // Otherwise the symbol sits at left 0 with centerY = title bar height + 4 dp + 8 dp,
            // converted back to dp; e.g. a 72 px title bar at density 3 gives 72 + 12 + 24 = 108
            // px, which is 36 dp.
            @Override
            public Map<String, Integer> getDefaultAdSymbolPosition() {
                GDTLogger.i("TangramSplashAdViewWithDynamic getDefaultAdSymbolPosition");
                Map<String, Integer> map = new HashMap<>();
                Context context = getContext();
                if (DynamicSplashAdView.this.adLogoView == null && context != null) {
                    int space =
                            getTitleBarHeight() + ViewUtils.dp2px(getContext(), 4)
                                    + ViewUtils.dp2px(getContext(), 8.0F);
                    int top = ViewUtils.px2dp(context, space);
                    GDTLogger.i("TangramSplashAdViewWithDynamic getDefaultAdSymbolPosition top dp = " + top);
                    map.put("marginLeft", 0);
                    map.put("centerY", top);
                }
                return map;
            }

            // Gives a position only when the host set a custom volume position, converting its
            // pixel offsets to dp; otherwise the map is empty.
            @Override
            public Map<String, Integer> getDefaultVolumeButtonPosition() {
                GDTLogger.i("TangramSplashAdViewWithDynamic getDefaultVolumeButtonPosition");
                Map<String, Integer> map = new HashMap<>();
                if (customVolumePosition) {
                    GDTLogger.i("TangramSplashAdViewWithDynamic getDefaultVolumeButtonPosition top :"
                            + volumeButtonTop + " left :" + volumeButtonLeft);
                    map.put("marginLeft",
                            ViewUtils.px2dp(getContext(), volumeButtonLeft));
                    map.put("marginTop", ViewUtils.px2dp(getContext(), volumeButtonTop));
                }
                return map;
            }

            // Empty or missing features give null; otherwise buildSupportInfo decides.
            @Override
            public JSONObject isSupport(JSONObject features) {
                GDTLogger.i("TangramSplashAdViewWithDynamic isSupport :" + features);
                return JsonUtils.isEmpty(features) ? null : buildSupportInfo(features);
            }
        };
        // The same image loader goes into the params and the global Mosaic config; a failure to
        // set the global one is logged and rendering goes on.
        TangramImageLoader imageLoader = new TangramImageLoader(posId);
        params.imageLoader = imageLoader;
        params.videoLoader = new TangramVideoLoader(posId);
        try {
            MosaicConfig.getInstance().setImageLoader(imageLoader);
        } catch (Throwable throwable) {
            GDTLogger.e("MosaicConfig setImageLoader error :", throwable);
        }
        // Without a video URL, or with another play mode, params.videoPlayer stays null, and
        // getTimeLife, onTimerTick and the render report treat the ad as having no player.
        if (splashOrder != null && !TextUtils.isEmpty(splashOrder.getVideoUrl())) {
            if (splashOrder.getVideoPlayMode() == 1) {
                GDTLogger.i("TangramSplashAdViewWithDynamic add custom DynamicVideoPlayer.");
                videoPlayer = new TangramVideoPlayer(getContext(), posId, listener, splashOrder);
                params.videoPlayer = videoPlayer;
            }
        }
        // The renderer choice is set before the dynamic view is built.
        AnimatorConfig.setRunOnOldRenderer(!useNewRender());
        dynamicView = new SplashAdDynamicView(this.getContext(), params, listener);
        dynamicView.setId(23);
        // Render start time is taken after the view is created and just before the version lookup
        // and showSplashAd.
        startTime = System.currentTimeMillis();
        // If the version lookup throws, jsBundleVersion stays null and is reported that way.
        try {
            jsBundleVersion = DKBundleManager.getModuleVersion("GDTTangramSplash-mosaic");
            String templateId = splashOrder != null ? splashOrder.getTemplateId() : "";
            String styleId = splashOrder != null ? splashOrder.getStyleId() : "";
            GDTLogger.i("TangramSplashAdViewWithDynamic renderSplashDynamicView"
                    + " JS bundle:" + jsBundleVersion + " template id :" + templateId
                    + " style id :" + styleId);

        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic js bundle version get error:", throwable);
        }
        SplashReport.report(1310700, posId, splashOrder, 0, 0, skipEnabled, customSkipShown,
                jsBundleVersion);
        SplashReportExtra.reportRenderStart(posId, skipEnabled, jsBundleVersion);
        dynamicView.showSplashAd();
        // The weak reference lets the view be collected while the watchdog is still pending; the
        // delay comes from SplashUtils.getRenderTimeout(posId).
        renderTimeoutTask = new RenderTimeoutTask(new WeakReference<DynamicSplashAdView>(this),
                listener);
        postTask(renderTimeoutTask, SplashUtils.getRenderTimeout(posId));
    }

    /**
     * Gated by the callJSOnSizeChange config. It walks dynamic view, engine, JS engine, engine
     * context and root view, and logs and returns at the first missing link. It then tells JS the
     * container size from onLayoutChange, which is 0 x 0 if no layout has happened yet. Any
     * exception is caught and logged.
     */
    private void notifyViewLoadComplete() {
        try {
            if (!ConfigManager.isEnabled("callJSOnSizeChange", 0, 1)) {
                GDTLogger.e("onViewLoadComplete callJSOnSizeChange not open");
                return;
            }

            if (dynamicView == null) {
                GDTLogger.e("onViewLoadComplete dynamicView == null");
                return;
            }

            DKMosaicEngine mosaicEngine = dynamicView.getEngine();
            if (mosaicEngine == null) {
                GDTLogger.e("onViewLoadComplete mosaicEngine == null");
                return;
            }

            MosaicView mosaicView = null;
            if (mosaicEngine.getJsEngine() != null
                    && mosaicEngine.getJsEngine().getEngineContext() != null
                    && mosaicEngine.getJsEngine().getEngineContext().getRootView() instanceof MosaicView) {
                mosaicView = (MosaicView) mosaicEngine.getJsEngine().getEngineContext().getRootView();
            }

            if (mosaicView == null) {
                GDTLogger.e("onViewLoadComplete mosaicView == null");
                return;
            }

            // 补充调用callJsOnSizeChanged（宽度使用容器宽度，高度使用容器高度）
            GDTLogger.i("TangramSplashAdViewWithDynamic callJsOnSizeChanged : mContainerViewWidth" + containerWidth
                    + " mContainerViewHeight :" + containerHeight);

            mosaicView.callJsOnSizeChanged(containerWidth, containerHeight);
            SplashReportExtra.reportSizeChanged(posId, skipEnabled, (System.currentTimeMillis() - startTime),
                    containerWidth, containerHeight);
        } catch (Throwable t) {
            GDTLogger.e("TangramSplashAdViewWithDynamic onViewLoadComplete error :", t);
        }

    }

    /**
     * Returns an object with "1" set to true if the features array contains 1; other values are
     * ignored, an array without 1 gives an empty object, and an empty or missing array gives null.
     */
    private JSONObject buildSupportInfo(JSONObject features) {
        JSONArray featuresArr = JsonUtils.getJSONArray(features, "features");
        if (!JsonArrayUtils.isEmpty(featuresArr)) {
            JSONObject supportInfo = JsonUtils.newJSONObject();

            for (int index = 0; index < featuresArr.length(); index++) {
                // Entries that cannot be read as ints count as 0 and so are ignored.
                int curFeature = JsonArrayUtils.optInt(featuresArr, index, 0);
                if (curFeature == 1) {
                    JsonUtils.put(supportInfo, "1", true);
                }
            }
            GDTLogger.i("TangramSplashAdViewWithDynamic  isSupportImpl :" + supportInfo);
            return supportInfo;
        }
        return null;
    }

    /**
     * Reads the rewardInfo string under landingPage, parses it and stores the result on the order;
     * when the parser returns null, or there is no order, the order is left unchanged.
     */
    private void handleClickParams(JSONObject jsonObject) {
        if (JsonUtils.isEmpty(jsonObject)) {
            return;
        }
        // 保存 rewardInfo
        JSONObject landingPage = JsonUtils.getJSONObject(jsonObject, "landingPage");
        if (JsonUtils.isNotEmpty(landingPage)) {
            JSONObject rewardInfo = JsonUtils.parseJSONObject(
                    JsonUtils.getString(landingPage, "rewardInfo"));
            GDTLogger.i("TangramSplashAdViewWithDynamic processClickParams :" + rewardInfo);
            ClickInfo.RewardPageInfo rewardPageInfo =
                    ClickInfoParser.parseRewardPageInfo(rewardInfo);
            if (rewardPageInfo != null && splashOrder != null) {
                splashOrder.setRewardPageInfo(rewardPageInfo);
            }
        }
    }

    /**
     * Video ads use the shorter of the player duration and the order's maximum in seconds times
     * 1000, e.g. 12000 ms and 10 s give 10000. Image ads use showDuration times 1000 when
     * positive, else 5000; a missing order or params also gives 5000.
     */
    private int computeDisplayDuration(SplashAdDynamicView.Params params) {
        final int defaultDuration = 5000;
        if (splashOrder == null || params == null) {
            return defaultDuration;
        }

        return params.videoPlayer != null
                ? Math.min(params.videoPlayer.getDuration(), splashOrder.getMaxVideoDuration() * 1000)
                : (splashOrder.getShowDuration() * 1000 > 0 ? splashOrder.getShowDuration() * 1000 : defaultDuration);
    }


    /**
     * The wifi preload view is registered only when displayType is 2; the logo view is registered
     * whenever present.
     */
    private void registerCustomViews() {
        if (adLogoView != null) {
            SplashViewRegistry.register("adLogoView", adLogoView);
        }
        if (wifiPreloadView != null && displayType == 2) {
            SplashViewRegistry.register("wifiPreloadView",
                    wifiPreloadView);
        }
    }

    /**
     * Removes both names every time, registered or not.
     */
    private void unregisterCustomViews() {
        SplashViewRegistry.unregister(new String[] {"adLogoView", "wifiPreloadView"});
    }

    /**
     * 动态化组件降级后是否忽略对应的skip事件
     *
     * @return 是否忽略
     */
    private boolean shouldIgnoreSkip() {

        if (!dynamicDowngraded.get()) {
            GDTLogger.i(
                    "TangramSplashAdViewWithDynamic ignoreSkipWhenDynamicDowngraded not downgraded just skip ad.");
            return false;
        }

        boolean ignore = false;
        // ignoreType 1 ignores skips only for displayType 1, 2 only for displayType 2, 3 for any
        // type; 0 or any other value never ignores.
        int ignoreType = ConfigManager.getInt("ignoreSkipAfterViewDowngraded", 0);
        if ((ignoreType == 1 && displayType == 1)
                || (ignoreType == 2 && displayType == 2)
                || (ignoreType == 3)) {
            ignore = true;
        }

        GDTLogger.i("TangramSplashAdViewWithDynamic ignoreSkipWhenDynamicDowngraded ignore:" + ignore);
        return ignore;
    }

    /**
     * When skipping is allowed, a new View with id 25 is passed to the skip click listener;
     * otherwise the ad is marked skipped and finished directly.
     */
    private void handleSkip(boolean canSkip) {
        if (canSkip) {
            View skipView = new View(getContext());
            skipView.setId(25);
            if (skipClickListener != null) {
                skipClickListener.onClick(skipView);
            }
        } else {
            markSkipped(true);
            finish();
        }
    }

    /**
     * With the default threshold, API levels up to O never use the new renderer; above it, the
     * dynamicSplashUseNewRender config decides and is on by default.
     */
    private boolean useNewRender() {
        if (Build.VERSION.SDK_INT <= ConfigManager.getInt("dynamicUseChoreographerAboveAND11",
                Build.VERSION_CODES.O)) {
            GDTLogger.i(
                    "Build.VERSION.SDK_INT <= Android_SDK_VERSION in wuji, can not use new render");
            return false;
        }
        return ConfigManager.isEnabled("dynamicSplashUseNewRender", 1, 1);
    }

    /**
     * On fold screens the cached ad image becomes this view's background, so it shows around the
     * narrower dynamic box that onLayoutChange centers.
     */
    private void preloadAdImage() {
        if (SplashUtils.isFoldScreen(getContext())) {
            File imageFile = FileUtils.getCacheFile(1, posId,
                    splashOrder.getImgUrl());
            BackgroundImageHelper.setBackground(this, imageFile);
        }
    }

    /**
     * Ignored until loadDynamicView has created the view and the layout has a positive size. Each
     * later change updates the container size, but only the first adds the view: at the
     * fold-screen size and centered when updateDynamicSize set one, otherwise filling the parent.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        GDTLogger.i("TangramSplashAdViewWithDynamic  onLayoutChange bottom:" + bottom + " oldBottom:" + oldBottom);
        if (dynamicView == null || right <= 0 || bottom <= 0) {
            return;
        }

        containerWidth = right - left;
        containerHeight = bottom - top;

        GDTLogger.i(
                "TangramSplashAdViewWithDynamic  onLayoutChange mContainerViewWidth:" + containerWidth
                        + " mContainerViewHeight:" + containerHeight);

        try {
            // updateDynamicSize must run before the layout params are built, because it sets
            // dynamicWidth and dynamicHeight.
            if (!layoutAdded) {
                updateDynamicSize();

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (dynamicWidth != 0 && dynamicHeight != 0) {
                    lp.width = dynamicWidth;
                    lp.height = dynamicHeight;
                    lp.gravity = Gravity.CENTER;
                }

                addView(dynamicView, lp);
                // Set only after addView returns, so if adding throws, a later layout change tries
                // again.
                layoutAdded = true;
            }
        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic  onLayoutChange error ", throwable);
        }
    }

    /**
     * The first caller wins the compareAndSet, and any later call returns at once. The watchdog is
     * cancelled and the engine recycle posted, and downgraded is set right away so the overrides
     * switch to the native path before the posted removal and native load run.
     */
    @Override
    protected void onDynamicError(final File file) {
        if (!dynamicDowngraded.compareAndSet(false, true)) {
            // 已经触发客户端降级
            GDTLogger.e("TangramSplashAdViewWithDynamic  already processDynamicErrorAndDowngrade return");
            return;
        }

        GDTLogger.i("TangramSplashAdViewWithDynamic processDynamicErrorAndDowngrade come in :"
                + dynamicDowngraded.get());
        cancelTask(renderTimeoutTask);

        // 动态化组件降级后回收引擎
        recycleMosaicEngine();
        // From here on getDuration, pauseVideo and the other overrides use the superclass.
        setDowngraded(true);
        postTask(new Runnable() {
            @Override
            public void run() {
                removeDynamicView();
                // The downgrade mode is configured per posId and read only when the posted task
                // runs.
                int downgradeMode = ConfigManager.getDowngradeMode(posId);
                downgradeToNativeView(downgradeMode, file, displayType);
            }
        });
    }

    private void removeDynamicView() {
        try {
            if (dynamicView != null) {
                dynamicView.setVisibility(View.GONE);
                ViewRemover.removeFromParent(dynamicView);
            }
        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic removeDynamicView catch error :", throwable);
        }
    }

    /**
     * Modes 1 to 5 adjust the order through DynamicDowngrade before the native load; any other
     * mode finishes the ad with no fallback. Then displayType 2 loads native video, 1 loads a
     * native image, and other types load nothing.
     */
    private void downgradeToNativeView(int mode, final File file, int displayType) {
        GDTLogger.e("TangramSplashAdViewWithDynamic [downgradeSplashDynamicViewToNativeView] mode :" + mode);
        SplashReport.report(1310705, posId, splashOrder,
                System.currentTimeMillis() - startTime, mode, skipEnabled,
                customSkipShown, jsBundleVersion);
        SplashReportExtra.reportDowngradeMode(posId, skipEnabled, mode, jsBundleVersion);
        if (mode == 1) {
            DynamicDowngrade.applyMode1(splashOrder);
        } else if (mode == 2) {
            DynamicDowngrade.applyMode2(splashOrder);
        } else if (mode == 3) {
            DynamicDowngrade.applyMode3(splashOrder);
        } else if (mode == 4) {
            DynamicDowngrade.applyMode4(splashOrder);
        } else if (mode == 5) {
            DynamicDowngrade.applyMode5(splashOrder);
        } else {
            GDTLogger.e(
                    "TangramSplashAdViewWithDynamic SplashAdDynamicView onError no need downgrade :"
                            + mode);
            finish();
            return;
        }

        // load Native Splash View image or video.
        if (displayType == 2) {
            loadNativeVideo(file);
        } else if (displayType == 1) {
            loadNativeImage(file);
        }
    }

    /**
     * reportStart is chosen before super runs; the player is released and finish is called. Any
     * exception is reported with -1 instead of being thrown.
     */
    @Override
    protected void onDetachedFromWindow() {
        long reportStart = (startTime == 0) ? baseStartTime : startTime;
        try {
            super.onDetachedFromWindow();
            GDTLogger.i("TangramSplashAdViewWithDynamic onDetachedFromWindow :" + videoPlayer);
            // The player is copied to a local before the report runs, and that copy is the one
            // released.
            final TangramVideoPlayer player = videoPlayer;
            reportDetachFromWindow(reportStart);

            if (player != null) {
                player.release();
                videoPlayer = null;
            }
            GDTLogger.i("TangramSplashAdViewWithDynamic onDetachedFromWindow then finish");
            finish();
        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic onDetachedFromWindow catch error :",
                    throwable);
            SplashReport.report(1310850, posId, splashOrder,
                    System.currentTimeMillis() - reportStart, -1, skipEnabled, customSkipShown,
                    jsBundleVersion);
        }
    }

    /**
     * Sends the detach report; any exception, including one from reading closeExtras, is caught
     * and only logged, so the report is skipped.
     */
    private void reportDetachFromWindow(long reportStart) {
        try {
            // A user close counts as 1 only when no render error was recorded; otherwise auto
            // close gives 3, skip close 2, anything else 0.
            int type = (userClosed && errorCode == 0) ? 1
                    : (autoClosed ? 3 : (skipClosed ? 2 : 0));
            long cost = System.currentTimeMillis() - reportStart;
            int error = errorCode;
            // Both values are unboxed from closeExtras, so a missing key throws here and lands in
            // the catch below.
            int closeReason =
                    closeExtras != null ? (Integer) closeExtras.get("closeReason")
                            : 0;
            int closeCost =
                    closeExtras != null ? (Integer) closeExtras.get("closeCost") : 0;
            boolean isSkipRenderFinish = SplashUtils.isSkipRenderFinish(closeInfo);

            SplashReport.report(1310750, posId, splashOrder,
                    cost, type, skipEnabled, renderFinished.get(), jsBundleVersion, error,
                    closeReason, closeCost, isSkipRenderFinish ? 1 : 0);
            SplashReportExtra.reportDetach(posId, skipEnabled,
                    cost, error, closeReason, closeCost, isSkipRenderFinish ? 1 : 0);
        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic reportDetachFromWindow error :", throwable);
        }
    }

    /**
     * Forwards the app going to the background to MosaicManager; onSwitchForeground2 does the same
     * for the foreground.
     */
    @Override
    protected void onSwitchBackground2() {
        GDTLogger.i("TangramSplashAdViewWithDynamic onSwitchBackground");
        MosaicManager.getInstance().onSwitchBackground();
    }

    @Override
    protected void onSwitchForeground2() {
        GDTLogger.i("TangramSplashAdViewWithDynamic onSwitchForeground");

        MosaicManager.getInstance().onSwitchForeground();
    }

    /**
     * Only tells JS about the click; the skip itself is not handled here.
     */
    @Override
    public void reportSkipped(int skipType) {
        GDTLogger.i("TangramSplashAdViewWithDynamic reportSkipped :" + skipType);
        notifyJsSkipViewClicked();
    }

    /**
     * Acts only when a host skip view exists and customSkipViewClickedNotifyJS is enabled, and
     * logs if the JS engine cannot be reached.
     */
    private void notifyJsSkipViewClicked() {
        if (skipView == null) {
            GDTLogger.e(
                    "TangramSplashAdViewWithDynamic notifyJsSplashSkipViewClicked return no skipView");
            return;
        }

        boolean needNotifyJSEngine = ConfigManager.isEnabled("customSkipViewClickedNotifyJS", 0, 1);
        GDTLogger.i("TangramSplashAdViewWithDynamic needNotifyJSEngine :" + needNotifyJSEngine);
        if (!needNotifyJSEngine) {
            return;
        }

        if (dynamicView != null && dynamicView.getEngine() != null
                && dynamicView.getEngine().getJsEngine() != null) {
            JSEngine engine = dynamicView.getEngine().getJsEngine();
            Map<String, Object> ret = new HashMap<>();
            // JS skipAd is called with true and a map whose needCallNativeSkip is false.
            ret.put("needCallNativeSkip", false);
            engine.callGlobalJsFunction("skipAd", new Object[] {true, ret}, null);
        } else {
            GDTLogger.e("TangramSplashAdViewWithDynamic getJSEngine failed");
        }
    }

    /**
     * Reached from detach, video end, JS handler errors, skips and downgrade-mode failures, so the
     * cleanup below can run more than once. super.finish runs first, and any exception is reported
     * with -2.
     */
    @Override
    public synchronized void finish() {
        try {
            super.finish();
            unregisterCustomViews();
            GDTLogger.i("TangramSplashAdViewWithDynamic finish :" + videoPlayer);
            recycleMosaicEngine();
            if (videoPlayer != null) {
                videoPlayer.stop();
                videoPlayer.release();
                videoPlayer = null;
            }

            cancelTask(renderTimeoutTask);
            // The flags are reset so a later load of this view starts from false.
            dynamicDowngraded.set(false);
            renderFinished.set(false);
            videoStarted.set(false);

        } catch (Throwable throwable) {
            GDTLogger.e("TangramSplashAdViewWithDynamic finish catch error :", throwable);
            SplashReport.report(1310850, posId, splashOrder,
                    System.currentTimeMillis() - startTime, -2, skipEnabled, customSkipShown,
                    jsBundleVersion);
        }
    }

    /**
     * The work is posted after recycleMosaicDelayMs (default 0) and reads dynamicView when it
     * runs. Both onDynamicError and finish call this, so it can be posted more than once;
     * removeDynamicView checks for null and catches errors.
     */
    private void recycleMosaicEngine() {
        GDTLogger.i("TangramSplashAdViewWithDynamic [recycleMosaicEngine] in");

        postTask(new Runnable() {
            @Override
            public void run() {
                SplashAdDynamicView view = dynamicView;
                GDTLogger.i("TangramSplashAdViewWithDynamic [recycleMosaicEngine] invoke :" + view);
                if (view != null) {
                    view.recycleMosaicEngine();
                }
                ModuleContentCache.getInstance()
                        .removeCache("GDTTangramSplash-mosaic");
                // release view
                removeDynamicView();
            }
        }, ConfigManager.getInt("recycleMosaicDelayMs", 0));
    }

    /**
     * Render watchdog posted by loadDynamicView and cancelled on render finish, error or finish().
     */
    private static final class RenderTimeoutTask implements Runnable {

        /**
         * A weak reference, so a pending timeout does not keep the splash view alive.
         */
        private final WeakReference<DynamicSplashAdView> viewRef;
        private final DynamicViewBridgeListener listener;

        RenderTimeoutTask(WeakReference<DynamicSplashAdView> viewRef, DynamicViewBridgeListener listener) {
            this.viewRef = viewRef;
            this.listener = listener;
        }

        /**
         * Calls onError(-50) only if no downgrade has happened yet; if the view was collected, it
         * only logs.
         */
        @Override
        public void run() {
            GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout !");
            final DynamicSplashAdView view = (viewRef != null) ? viewRef.get() : null;
            if (view != null && listener != null) {
                if (!view.dynamicDowngraded.get()) {
                    GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout , not received any error before");
                    listener.onError(-50);
                }
            } else {
                GDTLogger.e("TangramSplashAdViewWithDynamic splash dynamic render timeout params invalid");
            }
        }
    }

    /**
     * A static class holding copies of the values, so engine init reports do not reference the
     * splash view.
     */
    private static final class EngineInitCallback implements SplashAdDynamicEngineManager.InitCallback {

        private String posId; // 广告位id
        private AdOrder splashOrder;
        private long startTime;
        private boolean skipEnabled;
        private boolean customSkipShown;

        /**
         * startTime is the moment prewarming began, so each report's elapsed time covers engine
         * initialization.
         */
        public EngineInitCallback(String posId, AdOrder splashOrder, long startTime, boolean skipEnabled,
                boolean customSkipShown) {
            this.posId = posId;
            this.splashOrder = splashOrder;
            this.startTime = startTime;
            this.skipEnabled = skipEnabled;
            this.customSkipShown = customSkipShown;
        }

        @Override
        public void onInitFailed(int errorCode) {
            SplashReport.report(1310712, posId, splashOrder,
                    System.currentTimeMillis() - startTime, errorCode, skipEnabled, customSkipShown);
        }

        @Override
        public void onInitSuccess(DKMosaicEngine mDKMosaicEngine) {
            SplashReport.report(1310711, posId, splashOrder,
                    System.currentTimeMillis() - startTime, 0, skipEnabled, customSkipShown);
        }
    }
}
