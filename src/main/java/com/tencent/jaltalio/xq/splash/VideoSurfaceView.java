/*
 * Plays the app's bundled raw "splash" video on a SurfaceView and reports when playback finishes.
 * The MediaPlayer follows the surface lifecycle: surfaceCreated builds a player and calls
 * mediaStart, and surfaceDestroyed releases it. mediaStart resets the player, sets the data source
 * and display, and prepares it asynchronously; playback starts in the prepared listener.
 * Completion is forwarded to the IVideoPlayOverCallback set through setPlayOverCallback. Errors
 * are logged, passed to mOnErrorListener when one is present and reported as handled.
 */
package com.tencent.jaltalio.xq.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private String TAG = VideoSurfaceView.class.getSimpleName();
    private SurfaceHolder mediaSurfaceHolder = null;
    Context context;
    private String VideoPath;
    public MediaPlayer mediaPlayer = null;
    private OnErrorListener mOnErrorListener;
    Handler handler;
    IVideoPlayOverCallback playOverCallback;

    public VideoSurfaceView(Context context) {
        super(context);
        this.context = context;
        mediaSurfaceHolder = this.getHolder();
        // Push-buffer surfaces let the media framework post video frames directly; newer Android
        // versions ignore the setting and choose it automatically.
        mediaSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mediaSurfaceHolder.addCallback(this);
    }


    /**
     * Overloads View.setTag(Object) for String arguments, so a String passed here changes only the
     * log tag and never the view's tag.
     */
    public void setTag(String _tag){
        TAG = _tag;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlayOverCallback(IVideoPlayOverCallback playOverCallback) {
        this.playOverCallback = playOverCallback;
    }

    /**
     * stop is called only while playing, and the field is nulled afterwards, so repeated release
     * calls and a later mediaStop do nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call the completion
     * listener, and sendPlayOver is not triggered by an error.
     */
    private OnErrorListener mErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.d(TAG, "Error: " + what + "," + extra);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mediaPlayer, what, extra);
            }
            return true;
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any exception during player setup is swallowed, leaving no video and no completion
        // callback.
        try {
            Log.i(TAG, " surfaceCreated");

            // 创建Media
            Log.i(TAG, "new MediaPlayer ");
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(mErrorListener);
            // prepareAsync inside mediaStart returns immediately, so the completion listener is
            // attached before playback can begin.
            mediaStart();
            //监听视频播放完毕的事件
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    sendPlayOver();
                }
            });
        } catch (Exception e) {
        }
        Log.i(TAG, "surfaceCreated end ");
    }

    public void sendPlayOver(){
        if(playOverCallback != null){
            playOverCallback.onComplete();
        }
    }

    public interface IVideoPlayOverCallback{
        void onComplete();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        release();
    }

    public void mediaStart() {
        Log.i(TAG, " aa  TestVideoActivity:::mediaStart ");
        // A player created in surfaceCreated is never playing yet; this branch matters only when
        // mediaStart is called again on a running player.
        if (mediaPlayer.isPlaying()) {
            Log.i(TAG, "mediaPlayer.stop ");
            mediaStop();
        }

        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed.
        mediaPlayer.reset();
        // 设置播放路径
        try {
            // An android.resource URI of the form package/raw/name resolves the raw resource named
            // "splash" in this app's package.
            mediaPlayer.setDataSource(context,
                    Uri.parse("android.resource://" + context.getPackageName()
                            + "/raw/splash"));

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 关联surfaceHolder
        Log.i(TAG, " setDisplay");
        mediaPlayer.setDisplay(mediaSurfaceHolder);
        Log.i(TAG, " setLooping");
        mediaPlayer.setLooping(false);
        Log.i(TAG, " prepare");
        // 播放前的准备工作，即 预处理
        try {
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, " prepare return");
        // 如果预处理完毕后，则开始播放
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // start is valid only after preparation completes, which is why it is called from
                // this callback rather than after prepareAsync.
                mediaPlayer.start();
            }
        });

    }

    /**
     * Stops without releasing; mediaStart resets and prepares the player again before any replay.
     */
    public void mediaStop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
}
