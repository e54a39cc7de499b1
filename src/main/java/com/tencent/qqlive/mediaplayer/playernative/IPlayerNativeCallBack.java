package com.tencent.qqlive.mediaplayer.playernative;

/*
 * @brief : 给底层调用的回调接口
 */
public interface IPlayerNativeCallBack {
    /*
     * @brief :  播放器事件
     */
    public void onEvent(int eventId, byte[] data, long param1, long param2);

    /*
     * @brief :  视频显示相关回调
     */
    public void onVideoData(byte[] data, int width, int height, int format);

    /*
     * @brief :  视频显示相关回调
     */
    public void onVideoData(byte[] buffer_y, byte[] buffer_u, byte[] buffer_v, int width, int height, int linesize_y, int linesize_uv);

    /*
     * @brief : 视频额外数据回调
     */
    public void onExtraVideoData(byte[] extra, byte[] buffer_u, byte[] buffer_v, int width, int height, int linesize_y, int linesize_uv);

    /*
     * @brief :  音频数据回调
     */
    public void onAudioData(byte[] data, int size, int channel, long timeStamp);

    /*
     * @brief :  字幕类相关的回调
     */
    public void onSubtitleData(byte[] data, int len, int type, byte[] param, int paramLen);


    /*
    * @brief :  用户数据回调
    */
    public void onUserData(int datatype, byte[] data, int datalen);


    /*
    * @brief :  视频流数据回调
    */
    public int onVideoStreamDataV2(byte[] data, int datalen, int streamnum, long streamid, long pts, int datatype, long timestamp);

    /*
    * @brief :  音频流数据回调
    */
    public int onAudioStreamData(byte[] data, int datalen, int streamnum, long streamid, int datatype, long timestamp);
}
