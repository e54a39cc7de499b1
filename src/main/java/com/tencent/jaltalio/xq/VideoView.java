/*
 * Plays one asset video on this view's surface with a MediaPlayer. setVideo must prepare the
 * player before the surface exists, because only surfaceCreated starts playback. The completion
 * callback passes the end of the video on to the listener.
 */
package com.tencent.jaltalio.xq;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays a video of the game's assets on its surface with a MediaPlayer: the video starts once the
 * surface is there, and its end is told to the OnFinishListener.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	public interface OnFinishListener {
		void onVideoFinish();
	}

	private final MediaPlayer mPlayer = new MediaPlayer();
	private OnFinishListener mOnFinishListener;
	private boolean mPrepared = false;

	public VideoView(Context context) {
		super(context);
		getHolder().addCallback(this);
		// The listener is looked up when the video ends, so it can be set or replaced after
		// construction.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnFinishListener != null) {
					mOnFinishListener.onVideoFinish();
				}
			}
		});
	}

	public void setOnFinishListener(OnFinishListener listener) {
		mOnFinishListener = listener;
	}

	public void setVideo(AssetFileDescriptor afd) throws IOException {
		// The offset and length select the video's bytes inside the shared asset file.
		mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		afd.close();
		// prepare blocks the calling thread until the player is ready.
		mPlayer.prepare();
		mPrepared = true;
	}

	public void dispose() {
		// Cleared before release so that a later surfaceCreated does not start a released player.
		mPrepared = false;
		mPlayer.release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface that appears before setVideo has run starts nothing.
		if (mPrepared) {
			mPlayer.setDisplay(holder);
			mPlayer.start();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
