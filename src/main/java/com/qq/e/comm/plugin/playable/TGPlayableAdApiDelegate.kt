/*
 * Connects the ITADPlayableAD interface to the playable ad SDK. It gates and starts that SDK,
 * reads playable fields from an ad JSON, shows an ad inside a container and passes events both
 * ways. init checks the enable flag, the minimum OS level and the cached success flag on the
 * calling thread, then schedules initImpl after a configured delay. initImpl installs SDK config,
 * preloads the dynamic library and calls PlayableAdSDK.init only from that preload's success
 * callback. show keeps the created PlayableAd in playableAd, and destroy and notifyEvent act on
 * it, so both do nothing until show has built an ad. Most steps report a start, a result and
 * elapsed milliseconds through PlayableMetricReporter.
 */
package com.qq.e.comm.plugin.playable

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import com.qq.e.comm.managers.GDTADManager
import com.qq.e.comm.pi.ITADPlayableAD
import com.qq.e.comm.plugin.config.ConfigManager
import com.qq.e.comm.plugin.util.JsonUtils
import com.qq.e.comm.plugin.util.PlayableUtils
import com.qq.e.comm.plugin.util.ThreadPool
import com.qq.e.comm.plugin.playable.report.PlayableMetricReporter
import com.qq.e.comm.plugin.router.PublicApi
import com.qq.e.comm.plugin.router.PublicApiHelper
import com.qq.e.comm.util.GDTLogger
import com.qq.e.tg.playable.TADPlayableAD
import com.qq.e.tg.playable.TADPlayableADListener
import com.qq.e.tg.playable.TADPlayableEventAction
import com.qq.e.tg.playable.TADPlayableInfo
import com.tencent.ams.playable.AppInfo
import com.tencent.ams.playable.DataGetter
import com.tencent.ams.playable.DefaultDynamicSDKExtension
import com.tencent.ams.playable.EventAction
import com.tencent.ams.playable.EventListener
import com.tencent.ams.playable.InitParams
import com.tencent.ams.playable.LogSupport
import com.tencent.ams.playable.PlayableAd
import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.PlayableAdData
import com.tencent.ams.playable.PlayableAdSDK
import com.tencent.ams.playable.PreloadDynamicLibListener
import com.tencent.ams.playable.PreloadPkgListener
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class TGPlayableAdApiDelegate : ITADPlayableAD {

    companion object {

        const val TAG = "TGPlayableAdDelegate "

        /**
         * Passed to onFailed by show, with needClose true, when no TADPlayableInfo is given.
         */
        const val ERROR_PLAYABLE_INFO_NULL = -100

        /**
         * Passed to onFailed by show, with needClose true, when building the ad throws
         * synchronously.
         */
        const val ERROR_SHOW_CATCH_ERROR = -101

    }

    /**
     * Written only in the preload success callback, as the return value of PlayableAdSDK.init. It
     * is read by init, initImpl and isPlayableSDKInitSuccess to skip or report initialization.
     */
    var mPlayableSDKInitSuccess = false

    /**
     * Holds the ad built by the latest show call. A later show replaces the reference, and a
     * failed show leaves the earlier one in place.
     */
    private var playableAd: PlayableAd? = null

    /**
     * Read once when the instance is built, so later config changes do not reach an existing
     * instance.
     */
    private val mEnablePlayableAd: Boolean = PlayableUtils.isEnabled()

    private val mEnablePlayableAdMetricReport: Boolean = ConfigManager.isEnabled(
        "playableAdMetricEnable", 0, 1
    )

    /**
     * Delay in milliseconds before initImpl runs, defaulting to 0. Even with 0 the work runs on
     * the executor thread, never inline in init.
     */
    private val mInitDelay: Int =
        ConfigManager.getInt("playableSDKInitDelayMillis", 0)

    override fun init(
        context: Context,
        appId: String,
        linkId: String,
        listener: TADPlayableADListener?
    ) {
        GDTLogger.i(TAG + "init start")
        val initStartTime = System.currentTimeMillis()
        // The start time is taken before any check, so every result report covers the checks, the
        // scheduling delay and the preload.
        PlayableMetricReporter.reportPlayableSDKInitStart()
        // Rejected before any SDK work. Codes -1001 (disabled), -1002 (OS too old) and -1000 (SDK
        // init returned false or threw) are all passed to onError.
        if (!mEnablePlayableAd) {
            GDTLogger.e(TAG + "init fail playable sdk not enable")
            PlayableMetricReporter.reportPlayableSDKInitResult(
                false,
                -1001,
                "",
                System.currentTimeMillis() - initStartTime
            )
            listener?.onError(-1001)
            return
        }
        // The minimum API level comes from config and defaults to Q (API 29). For example, an API
        // 28 device with no config value is rejected with -1002.
        if (Build.VERSION.SDK_INT < ConfigManager.getInt(
                "playableMinOsVersion",
                Build.VERSION_CODES.Q
            )
        ) {
            GDTLogger.e(TAG + "init fail playable un support ")
            PlayableMetricReporter.reportPlayableSDKInitResult(
                false,
                -1002,
                "",
                System.currentTimeMillis() - initStartTime
            )
            listener?.onError(-1002)
            return
        }
        // Fast path: once initialization has succeeded, success is reported with code 0 and the
        // listener is told at once, with nothing scheduled.
        if (mPlayableSDKInitSuccess) {
            GDTLogger.i(TAG + "initPlayableSDK already initialized return true.")
            PlayableMetricReporter.reportPlayableSDKInitResult(
                true,
                0,
                "",
                System.currentTimeMillis() - initStartTime
            )
            listener?.onPlayableSDKInitialSuccess()
            return
        }
        // From here on, listener callbacks arrive on the executor thread or on SDK callback
        // threads, not on the caller's thread. Two init calls made before the first one succeeds
        // both pass the check above and both schedule initImpl.
        ThreadPool.getScheduledExecutor().schedule(Runnable {
            initImpl(listener, context, appId, linkId, initStartTime)
        }, mInitDelay.toLong(), TimeUnit.MILLISECONDS)
    }

    /**
     * Does the delayed part of initialization. The outcome reaches the listener only through the
     * preload callbacks or through the catch block, which handles exceptions thrown while the
     * config is set up or the preload is started.
     */
    private fun initImpl(
        listener: TADPlayableADListener?,
        context: Context,
        appId: String,
        linkId: String,
        initStartTime: Long
    ) {
        // Checked again because an earlier scheduled run may have succeeded during the delay.
        // Unlike the same check in init, the success metric here is sent only when a listener is
        // present.
        if (mPlayableSDKInitSuccess) {
            GDTLogger.i(TAG + "initPlayableSDK already initialized return true.")
            listener?.let {
                PlayableMetricReporter.reportPlayableSDKInitResult(
                    true,
                    0,
                    "",
                    System.currentTimeMillis() - initStartTime
                )
                it.onPlayableSDKInitialSuccess()
            }
            return
        }
        try {
            // Must run before the preload and before PlayableAdSDK.init, so that the SDK's
            // logging, metric switch, reporter and extension are in place when they run.
            initPlayableAdConfig()
            // 加载动态库，主要用于异步加载动态库
            val application: Context = GDTADManager.getInstance().appContext
            // The preload uses the application context, while PlayableAdSDK.init below uses the
            // context passed to init.
            PlayableAdSDK.preloadDynamicLib(application,
                object : PreloadDynamicLibListener {
                    override fun onFailure(errorCode: Int, errorMessage: String) {
                        GDTLogger.i(TAG + "preloadDynamicLib onFailure :" + errorCode + " errorMessage :" + errorMessage)
                        // The SDK's own preload error code goes straight to the listener, so codes
                        // here are not limited to the -1000 to -1002 set used elsewhere in init.
                        listener?.onError(errorCode)
                        PlayableMetricReporter.reportPlayableSDKInitResult(
                            false,
                            errorCode,
                            errorMessage,
                            System.currentTimeMillis() - initStartTime
                        )
                    }

                    override fun onSuccess() {
                        GDTLogger.i(TAG + "preloadDynamicLib onSuccess")
                        // 初始化SDK
                        mPlayableSDKInitSuccess = PlayableAdSDK.init(InitParams
                            .Builder()
                            .setContext(context)
                            .setRootPath(
                                context.filesDir.absolutePath + "/playable_ad/rootPath/"
                            )
                            .setHostAppId(appId)
                            .setILinkAppId(linkId)
                            .setDataGetter(object : DataGetter {
                                override fun getQimei36(): String {
                                    // The id is fetched through the device-info module API each
                                    // time the SDK asks for it, not once when the SDK is started.
                                    return PublicApiHelper.getModuleApi(PublicApi.DeviceInfoApi::class.java).qImei36
                                }
                            })
                            .build())
                        GDTLogger.i(TAG + "initSuccess: " + mPlayableSDKInitSuccess)
                        if (mPlayableSDKInitSuccess) {
                            // Mirrors the result into the static flag on TADPlayableAD. A failed
                            // init sets it back to false, even after an earlier success elsewhere.
                            TADPlayableAD.sPlayableSDKInitSuccess = true
                            listener?.onPlayableSDKInitialSuccess()
                        } else {
                            TADPlayableAD.sPlayableSDKInitSuccess = false
                            listener?.onError(-1000)
                        }
                        // The code is 0 on success and -1000 when PlayableAdSDK.init returned
                        // false, with an empty message in both cases.
                        PlayableMetricReporter.reportPlayableSDKInitResult(
                            mPlayableSDKInitSuccess,
                            if (mPlayableSDKInitSuccess) 0 else -1000,
                            "",
                            System.currentTimeMillis() - initStartTime
                        )
                    }
                })
            // Logged right after the preload is started, so it may appear before or after the
            // preload callbacks' logs.
            GDTLogger.i(TAG + "preloadDynamicLib invoke")
        } catch (e: Throwable) {
            GDTLogger.e(TAG + "init error :", e)
            // A synchronous throw, for example from initPlayableAdConfig, is reported as -1000
            // with the exception message, or an empty string when there is none.
            listener?.onError(-1000)
            PlayableMetricReporter.reportPlayableSDKInitResult(
                false,
                -1000,
                e.message.orEmpty(),
                System.currentTimeMillis() - initStartTime
            )
        }
    }

    /**
     * Sets static SDK config, so every initImpl run that gets past the success check overwrites
     * it. Each SDK log line is prefixed with TAG and the SDK's own tag.
     */
    private fun initPlayableAdConfig() {
        PlayableAdConfig.logSupport = object : LogSupport {
            override fun d(tag: String, msg: String) {
                GDTLogger.d(TAG + tag + msg)
            }

            // msg may be null. String concatenation then writes the text "null" into the log.
            override fun e(tag: String, msg: String?, tr: Throwable?) {
                GDTLogger.e(TAG + tag + msg, tr)
            }

            override fun i(tag: String, msg: String) {
                GDTLogger.i(TAG + tag + msg)
            }

            // Verbose messages are logged at info level.
            override fun v(tag: String, msg: String) {
                GDTLogger.i(TAG + tag + msg)
            }

            override fun w(tag: String, msg: String) {
                GDTLogger.w(TAG + tag + msg)
            }

            override fun w(tag: String, msg: String?, tr: Throwable?) {
                GDTLogger.w(TAG + tag + msg, tr)
            }
        }
        PlayableAdConfig.metricEnable = mEnablePlayableAdMetricReport
        val application: Context = GDTADManager.getInstance().appContext
        PlayableAdSDK.initReporter(application)
        PlayableAdConfig.dynamicSDKExtension = DefaultDynamicSDKExtension.create()
    }

    /**
     * Checks the info, builds the SDK ad data and a listener adapter, then defers the actual
     * display to the container's message queue. Failures found before that point go to onFailed
     * with needClose true.
     */
    override fun show(
        container: ViewGroup,
        aid: String,
        playableInfo: TADPlayableInfo?,
        listener: TADPlayableADListener.EventListener?
    ) {
        GDTLogger.i(TAG + "show start :" + aid)
        val showStartTime = System.currentTimeMillis()
        PlayableMetricReporter.reportPlayableAdShowStart()
        if (playableInfo == null) {
            GDTLogger.e(TAG + "show fail playableInfo == null")
            // Elapsed time is reported as 0 because nothing was attempted.
            PlayableMetricReporter.reportPlayableAdShowFail(ERROR_PLAYABLE_INFO_NULL, "", 0)
            listener?.onFailed(true, ERROR_PLAYABLE_INFO_NULL)
            return
        }
        // TextUtils.isEmpty treats null as empty, so AppInfo.fromJson always gets a non-null
        // string. This call sits outside the try, so an exception thrown here is not turned into
        // ERROR_SHOW_CATCH_ERROR.
        val appInfoString = if (TextUtils.isEmpty(playableInfo.appInfoString)) "" else playableInfo.appInfoString
        val appInfo = AppInfo.fromJson(appInfoString)
        GDTLogger.i(TAG + "show start get playableInfo:" + playableInfo)
        try {
            val playableId: String = playableInfo.playablePageId
            val passThrough: String = playableInfo.playablePassThrough
            val adData = PlayableAdData(playableId, aid, passThrough, appInfo)
            // Each callback logs, forwards to the host listener and, for most events, reports a
            // metric with the milliseconds since show started. Orientation, countdown and ad-tag
            // events are only forwarded.
            val adEventListener: EventListener = object : EventListener {
                override fun onAdShowSuccess() {
                    GDTLogger.i(TAG + "onAdShowSuccess")
                    listener?.onAdShowSuccess()
                    PlayableMetricReporter.reportPlayableAdShowSuccess(System.currentTimeMillis() - showStartTime)
                }

                override fun onFailed(needClose: Boolean, cause: Int) {
                    GDTLogger.i(TAG + "onAdShowFailed needClose:" + needClose + ", cause:" + cause)
                    listener?.onFailed(needClose, cause)
                    PlayableMetricReporter.reportPlayableAdShowFail(
                        cause,
                        "",
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onPageSwitch(pageType: Int) {
                    GDTLogger.i(TAG + "onPageSwitch: " + pageType)
                    listener?.onPageSwitch(pageType)
                    PlayableMetricReporter.reportPlayableAdPageSwitch(
                        pageType,
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onOrientationChanged(orientationType: Int) {
                    GDTLogger.i(TAG + "onOrientationChanged: " + orientationType)
                    listener?.onOrientationChanged(orientationType)
                }

                override fun onCountdown(millisTotalTime: Long, millisUntilFinished: Long) {
                    GDTLogger.i(TAG + "onCountdown millisTotalTime:" + millisTotalTime + ", millisUntilFinished:" + millisUntilFinished)
                    listener?.onCountdown(millisTotalTime, millisUntilFinished)
                }

                override fun onCountdownFinish() {
                    GDTLogger.i(TAG + "onCountdownFinish")
                    listener?.onCountdownFinish()
                }

                override fun onAdClick(clickType: Int) {
                    GDTLogger.i(TAG + "onAdClick clickType:" + clickType)
                    listener?.onAdClick(clickType)
                    PlayableMetricReporter.reportPlayableAdClick(
                        clickType,
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onAdCloseClick(closeNow: Boolean) {
                    GDTLogger.i(TAG + "onAdCloseClick closeNow:" + closeNow)
                    listener?.onAdCloseClick(closeNow)
                    PlayableMetricReporter.reportPlayableAdClose(
                        closeNow,
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onAdTagClick() {
                    GDTLogger.i(TAG + "onAdTagClick")
                    listener?.onAdTagClick()
                }

                override fun onAdDialogShow(dialogType: Int) {
                    GDTLogger.i(TAG + "onAdDialogShow dialogType:" + dialogType)
                    listener?.onAdDialogShow(dialogType)
                    PlayableMetricReporter.reportPlayableAdDialogShow(
                        dialogType,
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onAdRewardEarned() {
                    GDTLogger.i(TAG + "onAdRewardEarned")
                    listener?.onAdRewardEarned()
                    PlayableMetricReporter.reportPlayableAdRewardEarned(System.currentTimeMillis() - showStartTime)
                }

                override fun onAdDialogClose(dialogType: Int) {
                    GDTLogger.i(TAG + "onAdDialogClose dialogType:" + dialogType)
                    listener?.onAdDialogClose(dialogType)
                    PlayableMetricReporter.reportPlayableAdDialogClose(
                        dialogType,
                        System.currentTimeMillis() - showStartTime
                    )
                }

                override fun onAdDialogClick(dialogType: Int, clickType: Int) {
                    GDTLogger.i(TAG + "onAdDialogClick dialogType:" + dialogType + " clickType:" + clickType)
                    listener?.onAdDialogClick(dialogType, clickType)
                    PlayableMetricReporter.reportPlayableAdDialogClick(
                        dialogType,
                        clickType,
                        System.currentTimeMillis() - showStartTime
                    )
                }
            }
            // The ad is built synchronously. ad.show() runs later on the container's UI thread, so
            // exceptions thrown inside it are outside this try.
            val ad = PlayableAd(adData, container, adEventListener)
            container.post { ad.show() }
            // Stored before the posted show runs, so destroy or notifyEvent called in between
            // already reach this ad.
            playableAd = ad
        } catch (e: Throwable) {
            GDTLogger.e(TAG + "show fail catch error :", e)
            // The exception message may be null. Elapsed time is reported as 0, unlike the
            // callback failures, which report time since show started.
            PlayableMetricReporter.reportPlayableAdShowFail(ERROR_SHOW_CATCH_ERROR, e.message, 0)
            listener?.onFailed(true, ERROR_SHOW_CATCH_ERROR)
        }
    }

    /**
     * Reads display_info.wxgame_playable_info from the ad JSON. It returns null with code -300 for
     * null JSON and -301 when both the page id and the pass-through are empty. Otherwise it
     * returns the info even when app info is missing, reported as -305.
     */
    override fun getPlayableInfo(jsonObject: JSONObject?): TADPlayableInfo? {
        val getPlayableInfoStartTime = System.currentTimeMillis()
        PlayableMetricReporter.reportGetPlayableInfoStart()
        if (JsonUtils.isNull(jsonObject)) {
            GDTLogger.e(TAG + "getPlayableInfo isNull(jsonObject)")
            PlayableMetricReporter.reportGetPlayableInfoResult(
                false,
                -300,
                0
            )
            return null
        }
        GDTLogger.i(TAG + "getPlayableInfo :" + jsonObject)
        val displayInfo = JsonUtils.getJSONObject(jsonObject, "display_info")
        val wxgamePlayableInfo = JsonUtils.getJSONObject(displayInfo, "wxgame_playable_info")
        val playablePagePassThrough = JsonUtils.getString(wxgamePlayableInfo, "playable_page_passthrough_info")
        val playablePageId = JsonUtils.getString(wxgamePlayableInfo, "playable_page_id")
        // Rejected only when both fields are empty. For example, a page id "p1" with an empty
        // pass-through still yields an info object.
        if (TextUtils.isEmpty(playablePagePassThrough) && TextUtils.isEmpty(playablePageId)) {
            GDTLogger.e(TAG + "getPlayableInfo data invalid")
            PlayableMetricReporter.reportGetPlayableInfoResult(
                false,
                -301,
                System.currentTimeMillis() - getPlayableInfoStartTime
            )
            return null
        }
        // The helper receives the start time and may return null or an empty string. Either one
        // leads to code -305 below.
        val appInfoString: String? = TGPlayableAdReflectDelegate.getAppInfoString(
            jsonObject,
            getPlayableInfoStartTime
        )
        // Reported as a success even with -305, because a missing app info does not stop the info
        // from being returned.
        PlayableMetricReporter.reportGetPlayableInfoResult(
            true,
            if (TextUtils.isEmpty(appInfoString)) -305 else 0,
            System.currentTimeMillis() - getPlayableInfoStartTime
        )
        val playableInfo = TADPlayableInfo()
        playableInfo.playablePageId = playablePageId
        playableInfo.playablePassThrough = playablePagePassThrough
        playableInfo.appInfoString = appInfoString
        return playableInfo
    }

    /**
     * Checks neither the success flag nor the list, so a null array is passed to the SDK as it is.
     * The SDK calls back once for each playable ID with success or failure.
     */
    override fun preloadPlayablePkg(
        playableIDList: Array<String>?,
        listener: TADPlayableADListener.PreloadPkgListener?
    ) {
        GDTLogger.i(TAG + "preloadPlayablePkg start")
        PlayableAdSDK.preloadPlayablePkg(
            playableIDList,
            object : PreloadPkgListener {
                override fun onFailure(playableID: String, errorCode: Int, errorMessage: String) {
                    GDTLogger.i(TAG + "preloadPlayablePkg onFailure :" + playableID + ", code :" + errorCode + ", msg :" + errorMessage)
                    listener?.onFailure(
                        playableID,
                        errorCode,
                        errorMessage
                    )
                }

                override fun onSuccess(playableID: String) {
                    GDTLogger.i(TAG + "preloadPlayablePkg onSuccess :" + playableID)
                    listener?.onSuccess(playableID)
                }
            })
    }

    /**
     * Reflects only this instance's flag, not the static flag on TADPlayableAD.
     */
    override fun isPlayableSDKInitSuccess(): Boolean {
        GDTLogger.i(TAG + "isPlayableSDKInitSuccess :" + mPlayableSDKInitSuccess)
        return mPlayableSDKInitSuccess
    }

    override fun getPlayableADLogFileDir(): String? {
        val logFileDir: String = PlayableAdSDK.getLogFileDir()
        GDTLogger.i(TAG + "getPlayableADLogFileDir :" + logFileDir)
        return logFileDir
    }

    override fun getPlayableSDKVersion(): String? {
        val sdkVersion = PlayableAdSDK.getSDKVersion()
        GDTLogger.i(TAG + "getPlayableSDKVersion :" + sdkVersion)
        return sdkVersion
    }

    override fun destroy() {
        GDTLogger.i(TAG + "destroy start")
        // The reference is kept after destroy, so a later notifyEvent still reaches the destroyed
        // ad. The destroy metric is sent even when no ad was shown.
        playableAd?.destroy()
        PlayableMetricReporter.reportPlayableAdDestroy()
    }

    override fun notifyEvent(eventAction: TADPlayableEventAction?) {
        GDTLogger.i(TAG + "notifyEvent :" + eventAction?.toString())
        // Converts the host event into the SDK's EventAction, keeping its name, type and data. The
        // event is dropped without notice when it is null or when show has not yet built an ad.
        eventAction?.let {
            playableAd?.let { ad ->
                ad.notifyEvent(
                    EventAction(
                        it.actionName,
                        it.actionType,
                        it.data
                    )
                )
            }
        }
    }
}
