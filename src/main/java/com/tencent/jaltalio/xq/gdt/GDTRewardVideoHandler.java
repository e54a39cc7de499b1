/*
 * Loads and plays one rewarded video ad through the Tangram reward ad SDK and reports each stage
 * to native code through the static native methods. showRewardVideo, preLoadRewardVideo and
 * playRewardVideo set the mode flags and then call LoadAd or playAd. LoadAd rebuilds the ad, saves
 * its app ID, position ID, flow source and experiment values in the mcache fields, and starts
 * loading. The SDK callbacks on this same listener read those fields back. Login values and extra
 * or again reward info must be set before a load, because LoadAd reads them only at that moment.
 */
package com.tencent.jaltalio.xq.gdt;

import android.os.SystemClock;
import android.util.Log;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.rewardAD.RewardResult;
import com.qq.e.tg.rewardAD.TangramRewardAD;
import com.qq.e.tg.rewardAD.TangramRewardADData;
import com.qq.e.tg.rewardAD.TangramRewardADListenerV2;
import com.tencent.jaltalio.xq.AppActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTRewardVideoHandler implements TangramRewardADListenerV2 {

    /**
     * The most recent ad; each LoadAd replaces it, so ECPM reads and show calls refer to the
     * latest load.
     */
    private TangramRewardAD rewardVideoAD = null;

    /**
     * Wall-clock time when the load starts; onADLoad subtracts it to report load time in
     * milliseconds.
     */
    private long mstartTime;
    /**
     * Number of reloads still allowed; show and play reset it to 1, and playAd and onError (code
     * 6000) decrement it before reloading.
     */
    private int mRetryTime = 1;
    /**
     * Set by onADCached and cleared by each LoadAd; playAd shows the ad only while this is true.
     */
    private boolean videoCached ;
    private boolean adLoaded;
    /**
     * True from LoadAd until onADCached or onError; while true, playAd starts no second load.
     */
    private boolean adLoading;
    /**
     * Chooses what onADCached does: a preload reports to native code, while a show or play request
     * plays the ad.
     */
    private boolean mbPreLoad;
    /**
     * Cleared by stopRewardVideo, which turns every later playAd into a no-op, including the one
     * deferred from onADCached.
     */
    private boolean mbPlaying;
    /**
     * The mcache fields hold the arguments of the last LoadAd; retries reuse them, and every
     * native callback reports them; an empty app or position ID stops retries.
     */
    private String mcacheAppID = "";
    private String mcachePosID = "";
    private int mcacheFlowSourceId = 0;
    private int mcacheExpType = 0;
    private String mcacheExpID = "";

    private static final String TAG = "GDTRewardVideoHandler";

    private String kQQ_APPID  = "QQ_APP_ID_PLACEHOLDER";
    private String kWX_APPID = "WX_APP_ID_PLACEHOLDER";

    private int m_loginPlatformType;
    private String m_loginOpenID;
    private String m_loginPlatformAppID;
    private String mExtraRewardInfo = "";
    private String mAgainRewardInfo = "";

    /**
     * Stores the platform type and open ID that the next LoadAd turns into login parameters; an ad
     * already loading does not see the change.
     */
    public void setLoadAdParams(int platformType,String appId,String openID)
    {
        m_loginPlatformType = platformType;
        m_loginOpenID = openID;
    }

    /**
     * Serialises six keys into JSON; on a JSONException the error is logged and the keys already
     * added are still stored.
     */
    public void setGDTExtraRewardParams(int extraRewardFlag, String extraRewardTitle, String extraRewardDesc, String extraRewardButton, String extraRewardIcon, String extraRewardLandingPageGift) {
        JSONObject extraRewardInfo = new JSONObject();

        try {
            extraRewardInfo.put("extraRewardFlag", extraRewardFlag);
            extraRewardInfo.put("extraRewardTitle", extraRewardTitle);
            extraRewardInfo.put("extraRewardDesc", extraRewardDesc);
            extraRewardInfo.put("extraRewardButton", extraRewardButton);
            extraRewardInfo.put("extraRewardIcon", extraRewardIcon);
            extraRewardInfo.put("extraRewardLandingPageGift", extraRewardLandingPageGift);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        // 设置自定义信息,注意：请在每次调用 loadAD()前设置，这样才能保证服务端获取到最新的自定义信息
        mExtraRewardInfo = extraRewardInfo.toString();
    }

    /**
     * An empty value makes LoadAd pass null as the extra reward info.
     */
    public void clearGDTExtraRewardParams() {
        mExtraRewardInfo  = "";
    }

    /**
     * Sent as custom dynamic data on every later LoadAd, retries included; an empty string makes
     * LoadAd pass null.
     */
    public void setGDTAgainRewardParams(String customDynamicData)
    {
        mAgainRewardInfo = customDynamicData;
    }

    /**
     * Always starts a fresh load, even if an ad is cached; when it caches, mbPreLoad is false, so
     * onADCached plays it.
     */
    public void showRewardVideo(String appid,String posID,int flowSourceId,int expType, String expId) {
        Log.i(TAG, "showRewardVideo appid:" + appid +" posID：" + posID);
        mRetryTime = 1;
        mbPreLoad = false;
        mbPlaying = true;
        LoadAd(appid,posID,flowSourceId,expType, expId);
    }

    /**
     * Leaves mRetryTime unchanged, and because a preload error only reports "not cached", onError
     * never retries it.
     */
    public void preLoadRewardVideo(String appid,String posID,int flowSourceId,int expType, String expId)
    {
        Log.i(TAG, "preLoadRewardVideo appid:" + appid +" posID：" + posID);
        mbPreLoad = true;
        mbPlaying = true;
        LoadAd(appid, posID, flowSourceId,expType, expId);
    }

    /**
     * Reuses the loaded ad only when posID equals the last loaded one; the other arguments are not
     * compared, and a different posID falls back to a fresh load.
     */
    public void playRewardVideo(String appid,String posID,int flowSourceId,int expType, String expId) {
        Log.i(TAG, "playRewardVideo appid:" + appid +" posID：" + posID);
        mRetryTime = 1;
        mbPreLoad = false;
        mbPlaying = true;
        if(!mcachePosID.equals(posID)){
            showRewardVideo(appid,posID,flowSourceId,expType, expId);
            return;
        }
        playAd();
    }

    /**
     * Changes only mbPlaying; the load keeps running, but a video that caches afterwards is not
     * played automatically.
     */
    public void stopRewardVideo()
    {
        Log.i(TAG, "stopRewardVideo appid:" + mcacheAppID +" posID：" + mcachePosID+ ",flowSourceId:" + mcacheFlowSourceId);
        mbPlaying = false;
    }

    public int getAdECPM()
    {
        return getAdECPMFromVideoAD();
    }

    /**
     * Returns 0 before the first load has created an ad.
     */
    public int getAdECPMFromVideoAD()
    {
        int ecpm = 0;
        if(rewardVideoAD != null){
            ecpm = rewardVideoAD.getECPM();
        }
        return ecpm;
    }

    private void LoadAd(String appid,String posID,int flowSourceId,int expType, String expId)
    {
        Log.i(TAG, "LoadAd appid:" + appid +" posID：" + posID + ",expType:" + expType+ ",expId:" + expId);
        rewardVideoAD = null;
        mcacheAppID = appid;
        mcachePosID = posID;
        mcacheFlowSourceId = flowSourceId;
        mcacheExpType = expType;
        mcacheExpID = expId;
        rewardVideoAD = new TangramRewardAD(AppActivity.GetAppActivity(),appid, posID, this);
        // Extra and dynamic reward info already set is applied to each load until it is cleared.
        if(mExtraRewardInfo != ""){
            rewardVideoAD.setCustomExtraRewardInfo(mExtraRewardInfo);
        }
        else {
            rewardVideoAD.setCustomExtraRewardInfo(null);
        }
        if(!"".equals(mAgainRewardInfo)){
            rewardVideoAD.setCustomDynamicData(mAgainRewardInfo);
        }
        else {
            rewardVideoAD.setCustomDynamicData(null);
        }
        LoadAdParams params = new LoadAdParams();
        params.setLoginType(LoginType.Unknow);
        m_loginPlatformAppID = null;
        // Platform 1 selects WeChat login, 2 selects QQ; any other value stays Unknow with a null
        // login app ID.
        if(1 == m_loginPlatformType)
        {
            params.setLoginType(LoginType.WeiXin);
            m_loginPlatformAppID = kWX_APPID;
        }
        else if(2 == m_loginPlatformType)
        {
            params.setLoginType(LoginType.QQ);
            m_loginPlatformAppID = kQQ_APPID;
        }
        params.setLoginAppId(m_loginPlatformAppID);
        params.setLoginOpenid(m_loginOpenID);
        Map<String, Object> passThroughInfo = new HashMap<>();
        // The pass-through map sends the platform type as puin and the flow source as atid.
        passThroughInfo.put("puin", m_loginPlatformType);
        passThroughInfo.put("atid",flowSourceId);
        params.setPassThroughInfo(passThroughInfo);
        // An experiment type of 0 means no experiment, so expId is sent only with a nonzero type.
        if (expType != 0){
            params.setExperimentType(expType);
            params.setExperimentId(new String[]{expId});
        }

        Log.i(TAG, "LoadAd params platformtype:" + m_loginPlatformType +" appid:" + m_loginPlatformAppID +  "openid:" + m_loginOpenID + ",flowSourceId:" + flowSourceId);

        rewardVideoAD.setLoadAdParams(params);

        // Reset before loadAD, so a playAd call during the load finds no cached video and
        // adLoading set, and waits.
        adLoaded = false;
        videoCached = false;
        adLoading = true;
        mstartTime = System.currentTimeMillis();
        rewardVideoAD.loadAD();
        // Reports the start of the load with time 0 and an empty string; onADLoad reports again
        // with the elapsed time and the encrypted ECPM.
        onGDTADLoad(mcacheAppID,mcachePosID,mcacheFlowSourceId,0,"");
    }

    public void playAd() {
        if(!mbPlaying) {
            return;
        }
        boolean errorHappened = false;
        String strError = "";
        if (videoCached) {
            if (rewardVideoAD != null){
                if (!rewardVideoAD.hasShown()){
                    long currentTime = SystemClock.elapsedRealtime();
                    // The ad needs at least one second left before it expires: with an expiry of
                    // 60000 and a current time of 59500, 59500 < 59000 is false, so it counts as
                    // expired.
                    if (currentTime < (rewardVideoAD.getExpireTimestamp() - 1000)){
                        rewardVideoAD.showAD();
                    }else{
                        strError = "激励视频广告已过期，请再次请求广告后进行广告展示！";
                        errorHappened = true;
                    }
                }else{
                    strError =  "此条广告已经展示过，请再次请求广告后进行广告展示！";
                    errorHappened = true;
                }
            }else{
                strError = "成功加载广告后再进行广告展示！";
                errorHappened = true;
            }
        }
        else{
            strError = "成功加载广告后再进行广告展示！";
            errorHappened = true;
        }
        Log.i(TAG, "playAd:" + strError);
        if(errorHappened)
        {
            // A load still running plays from its onADCached, so no second load is started: its
            // callbacks would reach the new ad too.
            if(adLoading) {
                return;
            }
            // After a play request, mRetryTime is 1: the first failure reloads and sets it to 0,
            // and a second failure calls onProcessError with code -1 and the message above.
            if(mRetryTime > 0 && mcacheAppID.length()!=0 && mcachePosID.length()!=0){
                mRetryTime--;
                LoadAd(mcacheAppID,mcachePosID,mcacheFlowSourceId,mcacheExpType, mcacheExpID);
            }else{
                onProcessError(-1, strError, mcacheAppID, mcachePosID, mcacheFlowSourceId);
            }
        }
    }

    @Override
    public void onADLoad() {
        adLoaded = true;
        if (rewardVideoAD ==null) {
            Log.e(TAG, "rewardVideoAD is null");
            return;
        }
        // The expiry is on the elapsedRealtime clock, so the time remaining is added to the
        // current wall-clock time to log when the ad expires.
        long expireTime = rewardVideoAD.getExpireTimestamp() - SystemClock.elapsedRealtime();
        String msg = "load ad success ! expireTime = " + (new Date(System.currentTimeMillis() + expireTime));
        Log.i(TAG, msg);
        long timeCast =  System.currentTimeMillis()- mstartTime;
        String encryptedEcpm = "";
        // The encrypted ECPM stays empty when there is no pass-through data or it has no bid_info
        // object.
        JSONObject passThroughData = rewardVideoAD.getPassThroughData();
        if(passThroughData != null){
            JSONObject gdtData = passThroughData.optJSONObject("bid_info");
            if(gdtData !=null){
                encryptedEcpm = gdtData.optString("encrypted_ecpm", "");
            }
        }
        onGDTADLoad(mcacheAppID,mcachePosID,mcacheFlowSourceId,timeCast,encryptedEcpm);
    }

    @Override
    public void onADPlay(TangramRewardADData data) {

    }

    @Override
    public void onADCached() {
        videoCached = true;
        adLoading = false;
        Log.i(TAG, "onVideoCached");
        if(mbPreLoad)
        {
            onGDTADVideoCached(true, mcacheAppID, mcachePosID, mcacheFlowSourceId);
        }
        else
        {
            // playAd runs later on the activity's UI thread, so a stopRewardVideo call made in
            // between still stops playback.
            AppActivity.GetAppActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playAd();
                }
            });
        }
    }

    @Override
    public void onADShow() {
        Log.i(TAG, "onADShow");
        onGDTADShow(mcacheAppID, mcachePosID, mcacheFlowSourceId);
    }

    @Override
    public void onADExpose() {
        Log.i(TAG, "onADExpose");
        onGDTADExpose(mcacheAppID, mcachePosID, mcacheFlowSourceId);
    }

    @Override
    public void onReward() {
        Log.i(TAG, "onReward");
        onGetReward(mcacheAppID, mcachePosID, mcacheFlowSourceId, "");
    }

    @Override
    public void onReward(RewardResult rewardResult) {
        Log.i(TAG, "onReward");
        // The reward result text goes in the errmsg slot; the no-argument onReward sends an empty
        // string there.
        onGetReward(mcacheAppID, mcachePosID, mcacheFlowSourceId, rewardResult.toString());
    }

    @Override
    public void onExtraReward(String extInfo) {
        String msg = "额外激励触发: hadReward = \n extInfo = " + extInfo;
        // Only extInfo and the app and position IDs are forwarded; the flow source is not.
        onGetExtraReward(mcacheAppID, mcachePosID, extInfo);
    }

    @Override
    public void onADClick() {
        Log.i(TAG, "onADClick");
        onGDTADClick(mcacheAppID, mcachePosID, mcacheFlowSourceId);
    }

    @Override
    public void onADComplete() {
        Log.i(TAG, "onVideoComplete");
        onGDTADPlayComplete(mcacheAppID, mcachePosID, mcacheFlowSourceId);
    }

    @Override
    public void onADClose() {
        Log.i(TAG, "onADClose");
        onGDTADClosed(mcacheAppID, mcachePosID, mcacheFlowSourceId);
    }

    @Override
    public void onError(AdError adError) {
        String msg = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Log.i(TAG, msg);
        // Cleared so that a later playAd may start a reload.
        adLoading = false;

        // The values are copied before posting, so the Runnable reports this failed load even if a
        // retry's LoadAd overwrites the mcache fields first.
        final String strAppID = mcacheAppID;
        final String strPosID = mcachePosID;
        final int flowSourceId = mcacheFlowSourceId;
        final int errCode = adError.getErrorCode();
        final String errMsg = adError.getErrorMsg();
        if(mbPreLoad) {
            onGDTADVideoCached(false, mcacheAppID, mcachePosID, mcacheFlowSourceId);
        } else {
            // Only error code 6000 is retried, sharing the reload budget with playAd; other codes,
            // or a spent budget, go to onProcessError on the UI thread.
            if(errCode == 6000) {
                if(mRetryTime > 0 && mcacheAppID.length()!=0 && mcachePosID.length()!=0){
                    mRetryTime--;
                    LoadAd(mcacheAppID,mcachePosID,mcacheFlowSourceId,mcacheExpType, mcacheExpID);
                } else {
                    AppActivity.GetAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onProcessError(errCode, errMsg, strAppID, strPosID, flowSourceId);
                        }
                    });
                }
            } else {
                AppActivity.GetAppActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onProcessError(errCode, errMsg, strAppID, strPosID, flowSourceId);
                    }
                });
            }
        }
    }
    /**
     * The native callbacks are static, so native code receives no handler instance, only the IDs
     * passed in each call.
     */
    public static native void onGDTADVideoCached(boolean bCached, String strAppID, String strPosID, int flowSourceId);
    public static native void onGetReward(String strAppID, String strPosID, int flowSourceId, String errmsg);
    public static native void onGetExtraReward(String strAppID, String strPosID, String errmsg);
    public static native void onGDTADShow(String strAppID, String strPosID, int flowSourceId);
    public static native void onGDTADClick(String strAppID, String strPosID, int flowSourceId);
    public static native void onGDTADLoad(String strAppID, String strPosID, int flowSourceId, long times, String errmsg);
    public static native void onGDTADClosed(String strAppID, String strPosID, int flowSourceId);
    public static native void onGDTADPlayComplete(String strAppID, String strPosID, int flowSourceId);
    public static native void onGDTADExpose(String strAppID, String strPosID, int flowSourceId);
    public static native void onProcessError(int errcode, String errmsg, String strAppID, String strPosID, int flowSourceId);
}
