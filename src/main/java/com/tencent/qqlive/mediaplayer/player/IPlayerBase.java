/*
 * Declares what a player backend offers the rest of the media player: setting the data source,
 * headers and display, lifecycle calls, seeking, options such as speed, looping and mute, and
 * queries for position, duration, tracks, errors and state. Only setDataSource, prepare, start,
 * pause, stop, release and setVideoSize declare checked exceptions, so callers of those must
 * handle failure.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

public interface IPlayerBase {

    /**
     * Receives PCM audio buffers; it is registered through setPcmCallback.
     */
    public static interface PcmCallback {
        void onPcmData(byte[] data, int size, int channel);
    }

    /**
     * Player states, including separate seeking states paired with PAUSED and STARTED.
     */
    static enum PlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        PAUSED_SEEKING,
        STARTED_SEEKING,
        STOPPED;

        private PlayerState() {
        }
    }

    long getBufferedPosition();

    String getConfig(String key);

    long getCurrentPosition();

    String getCurrentUrl();

    long getDuration();

    int getErrorCode();

    int getErrorType();

    int getProgress();

    String getPlayerVersion();

    /**
     * Reports the state as an int, not as a PlayerState value.
     */
    int getPlayerState();

    int getVideoWidth();

    int getVideoHeight();

    boolean isLive();

    boolean isCached(String url, String cacheKey, int type);

    void pause() throws Exception;

    void prepare() throws Exception;

    void release() throws Exception;

    void seekTo(long position);

    void setDataSource(String url, String[] backupUrls, long startPosition, long endPosition, boolean isLive) throws Exception;

    void setHeaders(Map<String, String> headers);

    void setCropRegion(int left, int top, int right, int bottom, int x, int y);

    void setSpeed(float speed);

    void setDisplay(SurfaceHolder surfaceHolder);

    void setLooping(boolean looping);

    void setPcmCallback(PcmCallback pcmCallback);

    void setVideoView(IVideoViewBase videoView);

    void setAutoPlay(boolean autoPlay);

    void setMute(boolean mute);

    void setVideoSize(int width, int height) throws Exception;

    boolean supportsOption(int option);

    void start() throws Exception;

    boolean isTrackSelected(int index);

    boolean setAudioEnabled(boolean enabled);

    void stop() throws Exception;

    void setOption(int option, String value);

    boolean isLooping();

    boolean isPlaying();

    int getAudioTrackCount();

    String[] getAudioTrackNames();

    int getSelectedTrack();

    int getVideoTrackCount();

    String[] getVideoTrackNames();

    int getBitrate();
}
