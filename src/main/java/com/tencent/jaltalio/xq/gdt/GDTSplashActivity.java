/*
 * Shows a splash ad at launch, or skips it, and then opens MSDKPolicyActivity, while recording
 * what happened to the ad in the "SplashAdsp" preferences. onCreate calls splashMainProcess, which
 * uses isCanShowAD to decide whether an ad is due. If one is, initLoadAdParams builds the load
 * parameters from the stored login data and fetchSplashAD requests the ad, which onADFetch then
 * shows. Every exit path ends in next(): the ad callbacks, the backstop timers and onResume. The
 * _canJump flag gates next(), so leaving needs either two triggers or a trigger that sets the flag
 * first.
 */
package com.tencent.jaltalio.xq.gdt;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.constants.LoginType;
import com.qq.e.comm.util.AdError;
import com.qq.e.tg.splash.SplashOrder;
import com.qq.e.tg.splash.TGSplashAD;
import com.qq.e.tg.splash.TGSplashAdListenerV2;
import com.tencent.gcloud.msdk.core.policy.MSDKPolicyActivity;
import com.tencent.jaltalio.Utils.adapt.AdaptStrategy;
import com.tencent.jaltalio.xq.R;

import java.util.Timer;
import java.util.TimerTask;

public class GDTSplashActivity extends Activity implements TGSplashAdListenerV2 {


    private ViewGroup container;
    /**
     * Gate for next(): a call while this is false only sets it to true, and onPause clears it.
     * After a pause, two triggers are needed before the activity leaves.
     */
    private boolean _canJump = false;
    //广告配置
    private LoadAdParams loadAdParams=null;
    //设置开屏可接受的超时时间
    private int _fetchDelay = 2000;

    public static final String TAG_SP = "GDTSplashAD";
    private Timer autoNextTimer;
    //开屏广告
    private TGSplashAD tgSplashAD=null;

    //开屏上报数据
    private SharedPreferences mSharedPreferences;
    /**
     * Seconds since the epoch of the last exposure, loaded from and saved under "showAdTime".
     */
    private long showSplashADTime=0;
    /**
     * Holds a SplashVideoState value. NoAd also decides whether next() finishes after starting the
     * next activity or before it.
     */
    private int splashADState=SplashVideoState.NoAd;

    /**
     * Static, so shared by every instance. When true, next() does not start the next activity and
     * may preload an ad.
     */
    public static boolean isHotStart=false;
    /**
     * Set only by initLoadAdParams, so a preload happens only when ad parameters were built in
     * this run.
     */
    private boolean isHortStartNeedReload=false;

    /**
     * Stays -1 until initLoadAdParams reads the stored type: 1 means WeiXin, 2 means QQ, anything
     * else means unknown.
     */
    private  int currLoginType =-1;

    private String kQQ_APPID = "YOUR_QQ_APP_ID";
    private String kWX_APPID = "YOUR_WX_APP_ID";

    public static String appID="YOUR_GDT_APP_ID";
    public static String posID="YOUR_GDT_POS_ID";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG_SP,"onCreate");
        super.onCreate(savedInstanceState);
        // When the intent shows the task was brought to the front, the ad is skipped and the
        // splash is removed at once.
        if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            startAppActivity();
            finish();
            return;
        }
        //初始化开屏上报数据
        initReportData();
        AdaptStrategy.setUIVisibilityNormal(this);
        setContentView(R.layout.activity_splash_tangram);
        // 广告流程开始
        splashMainProcess();
    }


    @Override
    protected void onRestart() {
        Log.i(TAG_SP,"onRestart");
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.i(TAG_SP,"onStop");

    }


    //初始化开屏上报数据
    private void initReportData(){
        // The preferences are opened lazily in each method that uses them, so any of these methods
        // can run first.
        if(this.mSharedPreferences==null)
            this.mSharedPreferences=getSharedPreferences("SplashAdsp",MODE_PRIVATE);
        showSplashADTime=this.mSharedPreferences.getLong("showAdTime",0);
        // With nothing stored, the state defaults to NoAd.
        splashADState=this.mSharedPreferences.getInt("showAdState",SplashVideoState.NoAd);

        Log.i(TAG_SP,"初始化showSplashADTime=="+String.valueOf(showSplashADTime));
        Log.i(TAG_SP,"初始化splashADState=="+String.valueOf(splashADState));
    }

    /**
     * 广告流程开始
     */
    private void splashMainProcess() {

        container = this.findViewById(R.id.splash_container);

        if(this.isCanShowAD()){
            //初始化广告参数配置
            this.initLoadAdParams();
            this.fetchSplashAD();
        }
        else{
            // The flag is set before calling next(), so the jump happens now instead of only
            // arming the gate.
            this._canJump=true;
            this.next();
        }
    }

    //初始化广告参数配置
    private void initLoadAdParams(){
        this.isHortStartNeedReload=true;
        if(loadAdParams==null)
            loadAdParams=new LoadAdParams();
        if(this.mSharedPreferences==null){
            this.mSharedPreferences=getSharedPreferences("SplashAdsp",MODE_PRIVATE);
        }
        String openId=this.mSharedPreferences.getString("LoadAdOpenId","");
        // A default of 0 leaves LoginType.Unknow with an empty app id. For example, a stored 2
        // gives LoginType.QQ with kQQ_APPID.
        currLoginType =this.mSharedPreferences.getInt("LoadAdLoginType",0);
        String loginAppId="";
        loadAdParams.setLoginOpenid(openId);
        loadAdParams.setLoginType(LoginType.Unknow);
        if(1== currLoginType){
            loadAdParams.setLoginType(LoginType.WeiXin);
            loginAppId=kWX_APPID;
        }
        else if(2== currLoginType){
            loadAdParams.setLoginType(LoginType.QQ);
            loginAppId=kQQ_APPID;
        }
        loadAdParams.setLoginAppId(loginAppId);
        loadAdParams.setHotStart(this.isHotStart);

        Log.i(TAG_SP,"initLoadAdParams,isHotStart="+String.valueOf(isHotStart));
        Log.i(TAG_SP,"initLoadAdParams,openID="+openId);
        Log.i(TAG_SP,"initLoadAdParams,loginType="+String.valueOf(currLoginType));
    }


    private void next() {
        Log.i(TAG_SP,"next:canJump="+String.valueOf(this._canJump));

        // The backstop timer is cancelled even on an arming call. If that call came from an ad
        // callback while paused, leaving then waits for onResume.
        cancelTimer();

        if (this._canJump) {

            //预加载开屏广告
            if(isHotStart && isHortStartNeedReload && loadAdParams!=null){

                // The next ad is preloaded only on a hot start with parameters built this run,
                // passing the stored openid and login type.
                GDTSplashADHandler gdtSplashADHandler =new GDTSplashADHandler();
                gdtSplashADHandler.PreLoadAd(loadAdParams.getLoginOpenid(), currLoginType);
            }

            //保存上报数据
            saveReportData();
            // With any ad state, the activity finishes before starting the next one. With NoAd, it
            // starts the next activity first and then finishes. For example, a cold start with
            // NoAd runs startAppActivity and then finish.
            if(this.splashADState!=SplashVideoState.NoAd){
                finish();

            }
            // On a hot start no activity is started, so finishing shows the activity beneath
            // again.
            if (!isHotStart) {
                startAppActivity();
            }
            if(this.splashADState==SplashVideoState.NoAd)
                finish();

        } else {
            // Arms the gate so the next call goes through.
            this._canJump = true;
        }
    }

    private void startAppActivity() {
        Intent intent = new Intent(GDTSplashActivity.this, MSDKPolicyActivity.class);

        // 回传参数
        Bundle bundle = this.getIntent().getExtras();
        // All extras, such as those from a link launch, are forwarded to the next activity.
        // overridePendingTransition(0, 0) turns off the transition animation.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivity(intent);
        this.overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        Log.i(TAG_SP,"onPause");
        super.onPause();
        this.overridePendingTransition(0, 0);

        // Clearing the flag means an ad callback that arrives while hidden only arms the gate.
        this._canJump = false;
    }

    @Override
    protected void onResume() {
        Log.i(TAG_SP,"onResume");
        super.onResume();
        // The flag is true here only if next() armed it while paused, for example when the ad was
        // dismissed in the background, so the jump completes on return.
        if (this._canJump) {
            this.next();
        }
        this._canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true swallows these keys, so they cannot leave the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 拉取开屏广告
     */
    private void fetchSplashAD() {

        Log.i(TAG_SP,"fetchSplashAD");

        //自动跳转到释放资源
        this.addTimeScheduleNext(3000);

        // The 3000 ms timer set just above forces an exit if no fetch or no-ad callback arrives in
        // time.
        tgSplashAD=new TGSplashAD(this,appID,posID, this, _fetchDelay);
        tgSplashAD.setLoadAdParams(this.loadAdParams);
        // The ad is only fetched here; it is shown in onADFetch.
        tgSplashAD.fetchAdOnly();

    }

    private boolean isCanShowAD() {

        //判断从链接进入游戏，就不显示闪屏
        Bundle bundle = this.getIntent().getExtras();
        boolean isNeedPlay=false;
        // More than one extra counts as entry from a link, and no ad is shown. For example, a
        // bundle with 2 keys returns false.
        if ((bundle != null) && (bundle.size() > 1)) {
            //直接进入游戏跳转
            Log.i(TAG_SP,"点击链接进入游戏"+String.valueOf(bundle.size()));
        } else {

            // Time is in seconds to match SplashAdNextShowTime. For example, a stored 1000 with a
            // current time of 999 is not yet due.
            long currTime = System.currentTimeMillis()/1000;

            if(this.mSharedPreferences==null){
                this.mSharedPreferences=getSharedPreferences("SplashAdsp",MODE_PRIVATE);
            }
            long showTime = this.mSharedPreferences.getLong("SplashAdNextShowTime", 0L);
            boolean isNeedShow = this.mSharedPreferences.getBoolean("isNeedShow",false);

            //判断当前时候大于显示时间，就播放
            if(isNeedShow && currTime >= showTime){
                isNeedPlay=true;
            }

            Log.i(TAG_SP,"currTime=="+String.valueOf(currTime));
            Log.i(TAG_SP,"nextShowTime=="+String.valueOf(showTime));
            Log.i(TAG_SP,"isNeedShow=="+String.valueOf(isNeedShow));
        }

        return isNeedPlay;
    }

   //保存上报数据
    private void saveReportData(){

        if(this.mSharedPreferences==null)
            this.mSharedPreferences=getSharedPreferences("SplashAdsp",MODE_PRIVATE);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong("showAdTime",showSplashADTime);
        editor.putInt("showAdState",splashADState);
        // Start type is saved as 1 for a hot start and 0 for a cold start.
        if(this.isHotStart)
            editor.putInt("showAdStartType",1);
        else
            editor.putInt("showAdStartType",0);
        // commit writes synchronously, so the data is stored before the activity finishes.
        editor.commit();
        Log.i(TAG_SP,"saveReportData showSplashADTime=="+String.valueOf(showSplashADTime));
        Log.i(TAG_SP,"saveReportData splashADState=="+String.valueOf(splashADState));
    }

    //清除闪屏数据
    private void clearSplashData(){
        Log.i(TAG_SP,"clearSplashData");
        if(mSharedPreferences==null)
            mSharedPreferences=getSharedPreferences("SplashAdsp", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // After an exposure this resets the flags, so isCanShowAD returns false until "isNeedShow"
        // is written true again.
        editor.putLong("SplashAdNextShowTime", 0L);
        editor.putBoolean("isNeedShow", false);
        editor.putBoolean("hotStartShow", false);
        editor.commit();
    }


    /**
     *增加自动跳转,防止界面一直停留等待广告跳转
     */
    private void addTimeScheduleNext(final long delay){

        Log.i(TAG_SP,"addTimeScheduleNext"+String.valueOf(delay));

      // Any earlier timer is cancelled first so at most one is pending. A cancelled Timer cannot
      // be rescheduled, so a new one is created.
      this.cancelTimer();
      if(autoNextTimer==null)
          autoNextTimer=new Timer();
      autoNextTimer.schedule(new TimerTask() {
          @Override
          public void run() {
              Log.i(TAG_SP,"定时器执行"+String.valueOf(delay));
              // Run on the UI thread like the ad callbacks, and not once one of them has left the
              // screen. Setting _canJump first makes the timed jump go through even after onPause.
              runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                      if (!isFinishing()) {
                          _canJump=true;
                          next();
                      }
                  }
              });
          }
      }, delay);
   }

    private void cancelTimer(){

        if(autoNextTimer!=null){
            autoNextTimer.cancel();
            autoNextTimer=null;
            Log.i(TAG_SP,"取消定时器");
        }
    }



    @Override
    public void onADPresent() {
        Log.i(TAG_SP,"onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.i(TAG_SP,"onADClicked");
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADFetch( ) {

        Log.i(TAG_SP,"onADFetch");

        // The 3000 ms backstop is replaced with a 7000 ms one that covers the time the ad is on
        // screen.
        this.addTimeScheduleNext(7000);

        tgSplashAD.showAd(container);
    }



    @Override
    public void onADExposure() {
        Log.i(TAG_SP,"onADExposure");

        //保存上报数据
        this.splashADState=SplashVideoState.Exposure;
        // State and time are saved at once, so they are kept whichever path leaves the activity.
        this.showSplashADTime=System.currentTimeMillis() / 1000;
        this.saveReportData();

        //显示完开屏焦点图，焦点置之为false
        this.clearSplashData();


    }

    @Override
    public void onADSkip() {

        Log.i(TAG_SP,"onADSkip");

        // Only Exposure is promoted on dismissal, so a skip stays recorded as Skip.
        this.splashADState=SplashVideoState.Skip;

    }


    @Override
    public void onADDismissed() {

        Log.i(TAG_SP,"onADDismissed");
        // For example, Exposure becomes ShowComplet here, while Skip stays Skip.
        if(this.splashADState==SplashVideoState.Exposure)
            this.splashADState=SplashVideoState.ShowComplet;
        this.next();
    }


    @Override
    public void onNoAD(AdError error) {
        this.splashADState=SplashVideoState.NoAd;
        Log.i(TAG_SP,"onNoAD:" + String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error
                .getErrorMsg()));

        // The flag is set so next() leaves immediately, starting the next activity before
        // finishing.
        _canJump = true;
        next();

    }

    /**
     * The fetch result order is ignored; showing is driven by onADFetch.
     */
    @Override
    public void onADFetchWithResult(SplashOrder splashOrder) {

    }
}
