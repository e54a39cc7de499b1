/*
 * Stand-in for the TVK video player SDK (a video player of an online video service, not rebuilt).
 * Once initialised it hands out a factory of placeholder players: the video view is a black
 * surface, and a player logs each call (tag "TVK") and reports the video prepared after it is
 * opened, as the service's player does once it has the video; nothing is fetched or decoded.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Properties;

/**
 * initSdk must run before getProxyFactory gives a factory. Each player it makes ignores the view
 * it is given, keeps only its prepared listener, and calls that listener on the main looper after
 * openMediaPlayer.
 */
public class TVK_SDKMgr {
    private static final String TAG = "TVK";
    private static TVK_IProxyFactory sFactory;

    public static void setDebugEnable(boolean enable) {
        Log.i(TAG, "setDebugEnable " + enable);
    }

    public static void initSdk(Context context, String appKey, String channel) {
        Log.i(TAG, "initSdk");
        sFactory = new ProxyFactory();
    }

    /** Null until the SDK is initialised. */
    public static TVK_IProxyFactory getProxyFactory() {
        return sFactory;
    }

    private static class ProxyFactory implements TVK_IProxyFactory {
        @Override
        public IVideoViewBase createVideoView(Context context) {
            return new VideoView(context);
        }

        @Override
        public TVK_IMediaPlayer createMediaPlayer(Context context, IVideoViewBase videoView) {
            return new MediaPlayer();
        }
    }

    private static class VideoView extends FrameLayout implements IVideoViewBase {
        private final SurfaceView surface;

        VideoView(Context context) {
            super(context);
            surface = new SurfaceView(context);
            surface.setBackgroundColor(Color.BLACK);
            addView(surface);
        }

        @Override
        public View getCurrentDisplayView() {
            return surface;
        }
    }

    private static class MediaPlayer implements TVK_IMediaPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnVideoPreparedListener onPrepared;

        @Override
        public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
            onPrepared = listener;
        }

        /**
         * The completion, pre-ad, error and info listeners are dropped in this stub, so none of
         * them is ever called.
         */
        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
        }

        @Override
        public void setOnPreAdListener(OnPreAdListener listener) {
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
        }

        @Override
        public void attachControllerView(Properties properties) {
            Log.i(TAG, "attachControllerView " + properties.size() + " settings");
        }

        @Override
        public void openMediaPlayer(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition, long startPosition, long skipEndPosition) {
            Log.i(TAG, "openMediaPlayer vid=" + videoInfo.getVid() + " playType=" + videoInfo.getPlayType());
            // The prepared callback is posted, not called at once, so it reaches a listener set
            // after openMediaPlayer returns, provided that happens before the looper runs the
            // post.
            handler.post(() -> {
                if (onPrepared != null) {
                    Log.i(TAG, "onVideoPrepared");
                    onPrepared.onVideoPrepared(this);
                }
            });
        }

        @Override
        public void skipAd() {
            Log.i(TAG, "skipAd");
        }

        @Override
        public void start() {
            Log.i(TAG, "start");
        }

        @Override
        public void pause() {
            Log.i(TAG, "pause");
        }

        @Override
        public void stop() {
            Log.i(TAG, "stop");
        }

        @Override
        public void release() {
            Log.i(TAG, "release");
            // This drops a prepared callback that is still pending, so a player released right
            // after opening never reports prepared.
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void updatePlayerVideoView(IVideoViewBase videoView) {
            Log.i(TAG, "updatePlayerVideoView " + (videoView == null ? "none" : "video view"));
        }
    }
}
