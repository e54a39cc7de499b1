/*
 * Drives one playable ad through the WePlayable engine and turns the engine's events into
 * EventListener callbacks and metric reports. show() checks SDK init and the parameters, starts
 * the engine with the ad JSON and the container, and on an OK result arms a main-looper timeout
 * that waits for the first exposure event. Each instance registers itself in PlayableAdSDK's
 * running-ad table when it is built and becomes the engine's single event listener when shown, so
 * onEvent routes each event to the ad whose playableID it names. The isShowSuccess and isTimeout
 * flags decide whether success or a timeout failure is reported. destroy() unregisters the ad,
 * cancels the timeout, tears down the engine and flushes metrics.
 */
package com.tencent.ams.playable

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.ViewGroup
import com.tencent.ams.playable.EventListener.FailCause
import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.Utils
import com.tencent.wemagic.playable.StartWePlayableResultCallback
import com.tencent.wemagic.playable.WePlayableApiFactory
import com.tencent.wemagic.playable.WePlayableErrorCode
import com.tencent.wemagic.playable.WePlayableEvent
import com.tencent.wemagic.playable.WePlayableEventListener
import org.json.JSONObject

/**
 * Building an instance registers it under its playableID through the init block, and only
 * destroy() removes it from the table.
 */
internal class PlayableAd(
    private val adData: PlayableAdData,
    private val container: ViewGroup,
    private val eventListener: EventListener?
) : IPlayableAd, WePlayableEventListener {
    /**
     * Set by the first exposure event accepted before the timeout, and never cleared, so later
     * exposures are ignored.
     */
    private var isShowSuccess = false
    /**
     * Set whenever the timeout message fires, even if show already succeeded; once true, a late
     * exposure no longer yields onAdShowSuccess.
     */
    private var isTimeout = false

    companion object {
        private const val TAG = "PlayableAd"
        private const val SHOW_TIMEOUT = 1001
        /**
         * Counted from the engine's OK result, not from the call to show(), so slow engine
         * start-up does not use up this window.
         */
        private const val SHOW_TIMEOUT_MS = 2000L
    }

    /**
     * Runs on the main looper, so the timeout callback is delivered on the main thread. The
     * failure passes true as the first onFailed argument, the flag that front-end errors fill from
     * needClose.
     */
    private val timeoutHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == SHOW_TIMEOUT) {
                isTimeout = true
                if (!isShowSuccess) {
                    Log.i(TAG, "render timeout, playableID:${adData.playableID}")
                    eventListener?.onFailed(true, FailCause.TIMEOUT)
                }
            }
        }
    }

    init {
        // Registering here lets another ad that currently holds the engine listener forward this
        // ad's events to it.
        PlayableAdSDK.addRunningPlayableAd(adData.playableID, this)
    }

    /**
     * Precondition failures and non-OK engine results both notify the listener and
     * reportShowFailed. An exception thrown while starting goes through handleException instead
     * and is not reported as CALL_SHOW_FAILED.
     */
    override fun show() {
        // 上报广告开始展示
        addReport(MetricId.CALL_SHOW_START)

        // 检查初始化结果
        if (!PlayableAdSDK.checkInitSuccess()) {
            eventListener?.onFailed(true, FailCause.PLAYABLE_SDK_NOT_INIT_SUCCESS)
            reportShowFailed("sdk not init success")
            return
        }

        // 检查参数
        if (!checkParams()) {
            eventListener?.onFailed(true, FailCause.PARAMS_INVALID)
            reportShowFailed("params invalid")
            return
        }

        // Captured before startWePlayable, so CALL_SHOW_COST spans call to OK result; e.g. start
        // at 1000 ms and OK at 1350 ms report 350.
        val startTimeMS = System.currentTimeMillis()
        try {
            Log.d(TAG, "startWePlayable playableID:${adData.playableID}")
            // The engine holds one listener, and each show replaces it with the latest ad.
            WePlayableApiFactory.getInstance().setEventListener(this)
            WePlayableApiFactory.getInstance().startWePlayable(adData.playableID,
                adData.toJson().also { Log.d(TAG, "adData: $adData") }, container,
                object : StartWePlayableResultCallback {
                    override fun onResult(playableId: String, errorCode: WePlayableErrorCode, msg: String) {
                        // 如果start广就加载成功，会回调OK
                        if (errorCode == WePlayableErrorCode.OK) {
                            Log.i(TAG, "startWePlayable playableID:$playableId, result:ok")
                            // 上报loading耗时和展示成功
                            addReport(MetricId.CALL_SHOW_COST,
                                (System.currentTimeMillis() - startTimeMS).toDouble())
                            addReport(MetricId.CALL_SHOW_SUCCESS)
                            // 是否触发双震
                            if (adData.appInfo?.enableVibrate == true) {
                                val context = PlayableAdSDK.appContext
                                if (context != null) {
                                    Utils.triggerDoubleVibration(context)
                                } else {
                                    Log.w(TAG, "vibrate failed: appContext is null")
                                }
                            }
                            // The timeout is armed only on OK, so a failed start never produces a
                            // second, timeout failure.
                            timeoutHandler.sendEmptyMessageDelayed(SHOW_TIMEOUT, SHOW_TIMEOUT_MS)
                        } else { // 建立失败
                            // Only BIZ_ERROR and PLAYABLE_ID_EXIST_ERROR have their own causes;
                            // every other code maps to UNKNOWN here and to "unknown error" in the
                            // report below.
                            var code = FailCause.UNKNOWN
                            when (errorCode) {
                                WePlayableErrorCode.BIZ_ERROR -> code = FailCause.BIZ_ERROR
                                WePlayableErrorCode.PLAYABLE_ID_EXIST_ERROR -> code = FailCause.PLAYABLE_ID_EXIST_ERROR
                                else -> {}
                            }
                            eventListener?.onFailed(true, code)
                            // 上报展示失败问题
                            val reason = when (errorCode) {
                                WePlayableErrorCode.BIZ_ERROR -> "biz_error"
                                WePlayableErrorCode.PLAYABLE_ID_EXIST_ERROR -> "id_exist_error"
                                else -> "unknown error"
                            }
                            reportShowFailed(reason)
                        }
                    }
                })
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
            // Outside debug builds the failure is swallowed above, so the listener is told here.
            eventListener?.onFailed(true, FailCause.UNKNOWN)
        }
    }

    /**
     * Records CALL_SHOW_FAILED with the reason as the ERROR tag and sends KV error 10012 with the
     * playable ID and aid.
     */
    private fun reportShowFailed(error: String) {
        addReport(MetricId.CALL_SHOW_FAILED, tags = mapOf("ERROR" to error))
        KVReporter.reportError("10012",
            error, adData.playableID, adData.aid)
        Log.e(TAG, "show playableID:${adData.playableID} failed, error($error)", null)
    }

    /**
     * Only emptiness is checked; a non-empty but malformed adInfo passes and fails later inside
     * the engine.
     */
    private fun checkParams(): Boolean {
        if (adData.playableID.isEmpty()) {
            Log.w(TAG, "checkParams failed: empty playableID")
            return false
        }
        if (adData.adInfo.isEmpty()) {
            Log.w(TAG, "checkParams failed: empty adInfo")
            return false
        }

        return true
    }

    /**
     * Forwards the event to the engine by this ad's playableID. If the SDK is not initialised, the
     * event is dropped with just a warning and the caller is not told.
     */
    override fun notifyEvent(event: EventAction) {
        if (!PlayableAdSDK.checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return
        }

        Log.i(TAG, "notifyEvent: $event")

        try {
            WePlayableApiFactory.getInstance().sendEventToWePlayable(adData.playableID, event.toJsonString())
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    override fun onEvent(playableId: String, eventType: WePlayableEvent, content: String) {
        // One listener serves every ad, so each event goes to the running ad it names.
        val ad = if (playableId == adData.playableID) this else PlayableAdSDK.getRunningPlayableAd(playableId)
        // An ID matching no running ad yields null, and the event is dropped.
        ad?.notifyPlayableEvent(eventType, content)
    }

    private fun notifyPlayableEvent(eventType: WePlayableEvent, eventContent: String) {
        // Only front-end, error and exit events are handled; all other engine event types are
        // ignored.
        when (eventType) {
            WePlayableEvent.FRONTEND_EVENT -> handleFrontEndEvent(eventContent)
            WePlayableEvent.ERROR_EVENT -> handleErrorEvent(eventContent)
            WePlayableEvent.EXIT_EVENT -> handleExitEvent(eventContent)
            else -> {}
        }
    }

    /**
     * Parses the content into an EventAction and dispatches on its actionName. Content that parses
     * to null is only logged, and any exception goes to handleException.
     */
    private fun handleFrontEndEvent(eventContent: String) {
        Log.i(TAG, "handleFrontEndEvent eventContent: $eventContent")

        try {
            val event = createEventActionFromJson(eventContent)
            if (event != null) {
                when (event.actionName) {
                    ActionName.EXPOSURE -> handleExposureEvent(event)
                    ActionName.REPORT -> handlerReportEvent(event)
                    ActionName.REWARD -> handleRewardEvent(event)
                    ActionName.EXIT_CONFIRM_DIALOG -> handleExitConfirmDialogEvent(event.actionType)
                    ActionName.CLICK -> handleClickEvent(event)
                    ActionName.SET_ORIENTATION -> handlerOrientationSet(event)
                    ActionName.PAGE_SWITCH -> handlerPageSwitchEvent(event)
                    ActionName.COUNTDOWN -> handleCountDownEvent(event)
                    ActionName.PLAYABLE_ERROR -> handlerPlayableErrorEvent(event)
                    else -> {
                        Log.w(TAG, "handleFrontEndEvent unknown action: ${event.actionName}")
                    }
                }
            } else {
                Log.w(TAG, "handleFrontEndEvent error, invalid content: $eventContent")
            }
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    /**
     * Example: OK at 0 ms and exposure at 1500 ms gives success and cancels the timeout. Exposure
     * at 2500 ms arrives after the timeout already reported TIMEOUT, so it is ignored.
     */
    private fun handleExposureEvent(event: EventAction) {
        if (!isShowSuccess && !isTimeout) { // 如果show超时了，则不会再回调onSuccess
            runOnUiThread {
                eventListener?.onAdShowSuccess()
            }
            // The flag is set before the posted onAdShowSuccess runs, so a second exposure
            // arriving meanwhile is already rejected.
            isShowSuccess = true
            removeTimeoutMessage()
        }
    }

    private fun removeTimeoutMessage() {
        Log.i(TAG, "removeTimeoutMessage")
        // Clears only pending SHOW_TIMEOUT messages; a timeout that has already run stays in
        // effect through isTimeout.
        timeoutHandler.removeMessages(SHOW_TIMEOUT)
    }

    /**
     * Action types 1–3 become click types, 4 is a close click and 5 is a tag click. A 4 whose data
     * is not valid JSON throws, and handleException catches it.
     */
    private fun handleClickEvent(event: EventAction) {
        try {
            when (event.actionType) {
                1,
                2,
                3 -> {
                    // Each of 1, 2 and 3 maps to itself; the else branch cannot be reached from
                    // this arm.
                    val clickType = when (event.actionType) {
                        1 -> 1
                        2 -> 2
                        3 -> 3
                        else -> 0
                    }
                    runOnUiThread {
                        eventListener?.onAdClick(clickType)
                    }
                }
                4 -> {
                    val eventData = JSONObject(event.data)
                    // The listener gets the inverse: showConfirmDialog true gives
                    // onAdCloseClick(false), and a missing key reads as false and gives true.
                    val showConfirmDialog = eventData.optBoolean("showConfirmDialog")
                    runOnUiThread {
                        eventListener?.onAdCloseClick(!showConfirmDialog)
                    }
                }
                5 -> {
                    runOnUiThread {
                        eventListener?.onAdTagClick()
                    }
                }
                else -> {
                    Log.w(TAG, "handleClickEvent: unknown actionType: ${event.actionType}")
                }
            }
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    /**
     * Seconds from the front end become milliseconds; e.g. total 15 and left 3 give
     * onCountdown(15000, 3000), and missing keys give 0. Unlike most callbacks, these are called
     * directly on the current thread instead of being posted.
     */
    private fun handleCountDownEvent(event: EventAction) {
        try {
            when (event.actionType) {
                1 -> {
                    val eventData = JSONObject(event.data)
                    val total = eventData.optInt("total") * 1000L
                    val remaining = eventData.optInt("left") * 1000L
                    eventListener?.onCountdown(total, remaining)
                }
                2 -> {
                    eventListener?.onCountdownFinish()
                }
                else -> {
                    Log.w(TAG, "handleCountDownEvent: unknown actionType: ${event.actionType}")
                }
            }
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    /**
     * The first argument of the dialog callbacks is always 0. Types 3 and 4 differ only in the
     * second onAdDialogClick argument, 0 and 1.
     */
    private fun handleExitConfirmDialogEvent(actionType: Int) {
        when (actionType) {
            1 -> {
                runOnUiThread {
                    eventListener?.onAdDialogShow(0)
                }
            }
            2 -> {
                runOnUiThread {
                    eventListener?.onAdDialogClose(0)
                }
            }
            3 -> {
                runOnUiThread {
                    eventListener?.onAdDialogClick(0, 0)
                }
            }
            4 -> {
                runOnUiThread {
                    eventListener?.onAdDialogClick(0, 1)
                }
            }
            else -> {
                Log.w(TAG, "handleExitConfirmDialogEvent: unknown actionType: $actionType")
            }
        }
    }

    /**
     * Engine errors are only reported, with the raw content as the ERROR tag and as KV error
     * 10014, and the listener is not called.
     */
    private fun handleErrorEvent(eventContent: String) {
        Log.w(TAG, "handleErrorEvent eventContent: $eventContent")
        addReport(MetricId.CALL_ENGINE_ERROR, tags = mapOf("ERROR" to eventContent))
        KVReporter.reportError("10014",
            eventContent, adData.playableID, adData.aid)
    }

    /**
     * An engine exit is reported exactly like a close click made without a confirm dialog.
     */
    private fun handleExitEvent(eventContent: String) {
        Log.i(TAG, "handleExitEvent eventContent: $eventContent")
        runOnUiThread {
            eventListener?.onAdCloseClick(true)
        }
    }

    /**
     * Called directly rather than posted. needClose defaults to false when absent, and the
     * listener is told before the metric and KV 10015 reports are sent.
     */
    private fun handlerPlayableErrorEvent(event: EventAction) {
        Log.w(TAG, "handlerPlayableErrorEvent: ${event.data}")
        try {
            val eventData = JSONObject(event.data)
            eventListener?.onFailed(eventData.optBoolean("needClose"),
                FailCause.FRONT_ERROR
            )
            val errorMsg = eventData.optString("errorMsg")
            val errorType = eventData.optString("errorType")
            addReport(MetricId.CALL_FRONT_ERROR, tags = mapOf("ERROR" to errorMsg, "ERROR_TYPE" to errorType))
            KVReporter.reportError("10015",
                errorMsg, adData.playableID, adData.aid)
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    /**
     * Types 1–3 pass through unchanged, and any other type becomes 0 rather than being rejected.
     */
    private fun handlerPageSwitchEvent(event: EventAction) {
        Log.w(TAG, "handlerPageSwitchEvent: ${event.actionType}")
        var toType = 0
        when (event.actionType) {
            1 -> {
                toType = 1
            }
            2 -> {
                toType = 2
            }
            3 -> {
                toType = 3
            }
        }
        eventListener?.onPageSwitch(toType)
    }

    /**
     * Lets the front end emit any metric. A missing metricId reads as 0 and a missing value as NaN
     * through optLong and optDouble. Tags arrive as an array of key/value objects.
     */
    private fun handlerReportEvent(event: EventAction) {
        Log.w(TAG, "handlerReportEvent: ${event.data}")
        try {
            val eventData = JSONObject(event.data)
            val metricId = eventData.optLong("metricId")
            val value = eventData.optDouble("value")
            val tagsArray = eventData.optJSONArray("tags")
            val tags = if (tagsArray != null) {
                val mutableMap = mutableMapOf<String, String>()
                for (i in 0 until tagsArray.length()) {
                    val tagObject = tagsArray.optJSONObject(i)
                    // Entries that are not objects are skipped, and with duplicate keys the last
                    // one wins.
                    tagObject?.let {
                        val key = it.optString("key")
                        val tagValue = it.optString("value")
                        mutableMap[key] = tagValue
                    }
                }
                mutableMap
            } else {
                null
            }

            addReport(metricId, value, tags)
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
            Log.w(TAG, "handlerReportEvent report failed: exception")
        }
    }

    /**
     * The action type is passed through unchanged, with no range check.
     */
    private fun handlerOrientationSet(event: EventAction) {
        Log.w(TAG, "handlerOrientationSet: ${event.actionType}")
        eventListener?.onOrientationChanged(event.actionType)
    }

    private fun handleRewardEvent(event: EventAction) {
        Log.i(TAG, "handleRewardEvent: ${event.actionType}")
        try {
            // Only action type 1 grants the reward; any other type is just logged.
            when (event.actionType) {
                1 -> {
                    runOnUiThread {
                        eventListener?.onAdRewardEarned()
                    }
                }
                else -> {
                    Log.w(TAG, "handleRewardEvent: unknown actionType: ${event.actionType}")
                }
            }
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }
    }

    /**
     * Posting to the container's message queue runs the task later on the UI thread, after the
     * current handler has returned.
     */
    private fun runOnUiThread(task: () -> Unit) {
        container.post { task() }
    }

    override fun destroy() {
        if (!PlayableAdSDK.checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return
        }

        Log.i(TAG, "destroy playableID: ${adData.playableID}")
        // 上报销毁开始
        addReport(MetricId.CALL_DESTROY_START)
        val now = System.currentTimeMillis()

        // The timeout is cancelled and the ad is removed before the engine is destroyed, so
        // hasRunningPlayableAd below sees only other ads.
        removeTimeoutMessage()
        // A null token clears every pending message and callback on this handler, not only
        // SHOW_TIMEOUT.
        timeoutHandler.removeCallbacksAndMessages(null)
        PlayableAdSDK.removeRunningPlayableAd(adData.playableID)

        try {
            WePlayableApiFactory.getInstance().destroyWePlayable(adData.playableID)
            // The listener is cleared only after destroyWePlayable, so events raised while
            // destroying still reach this ad, and only when no other ad still runs and needs it.
            if (!PlayableAdSDK.hasRunningPlayableAd()) {
                WePlayableApiFactory.getInstance().setEventListener(null)
            }
        } catch (e: Throwable) {
            handleException(e, "PlayableAdUtils")
        }

        // 上报销毁耗时和成功
        addReport(MetricId.CALL_DESTROY_COST, (System.currentTimeMillis() - now).toDouble())
        addReport(MetricId.CALL_DESTROY_END)

        // Flushing after the end metrics lets CALL_DESTROY_COST and CALL_DESTROY_END go out
        // together with the rest.
        MetricService.flush()
    }

    // 调试模式下直接抛出异常，否则上报异常信息
    private fun handleException(e: Throwable, tag: String) {
        // The tag argument is used only as the log tag. Outside debug builds the exception's
        // toString goes into both the CALL_EXCEPTION metric's ERROR tag and KV error 8000.
        Log.e(tag, "", e)
        if (PlayableAdConfig.isDebug) {
            throw e
        }
        val errorTags = LinkedHashMap<String, String>()
        val errorMsg = "msg: , exception: $e"
        errorTags["ERROR"] = errorMsg
        MetricService.add(MetricId.CALL_EXCEPTION, tags = errorTags)
        KVReporter.reportError("8000", errorMsg)
    }

    /**
     * The default value of 1.0 makes a call without a value count as a single occurrence.
     */
    private fun addReport(id: Long, value: Double = 1.0, tags: Map<String, String>? = null) {
        MetricService.add(id, value, tags)
    }
}
