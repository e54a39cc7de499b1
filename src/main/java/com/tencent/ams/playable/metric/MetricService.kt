/*
 * Routes metric items to a pluggable IPlayableMetricService and flushes them on a main-thread
 * timer. init must run first: it stores the application context, uses the service from
 * PlayableAdConfig or, if none is set and METRIC_ENABLE is on, creates DefaultMetricService by
 * reflection, initialises it with a MetricServiceConfig, and starts the timer. Each add wraps one
 * item in a new list for the service's handle. While no service is set, every call does nothing.
 */
package com.tencent.ams.playable.metric

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.tencent.ams.playable.BuildConfig
import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.utils.Log
import java.util.concurrent.CopyOnWriteArrayList

internal object MetricService {
    private const val TAG = "MetricService"

    private var service: IPlayableMetricService? = null
    private var appContext: Context? = null

    /**
     * Each message flushes and then schedules the next one, so a single chain of delayed messages
     * repeats at the set interval.
     */
    private val mTimerHandler =
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                flush()
                sendDelayReportMsg()
            }
        }

    /**
     * 初始化 metricService
     */
    internal fun init(context: Context) {
        this.appContext = context.applicationContext
        if (PlayableAdConfig.metricService != null) {
            this.service = PlayableAdConfig.metricService
        } else if (BuildConfig.METRIC_ENABLE) {
            // If reflection fails, service stays null and metrics are turned off without any
            // error.
            service = try {
                Class.forName(
                    "com.tencent.ams.playable.DefaultMetricService"
                ).getDeclaredConstructor().newInstance() as IPlayableMetricService
            } catch (e: Exception) {
                null
            }
        }
        val config = MetricServiceConfig(context)
        service?.init(context, config)
        sendDelayReportMsg()
    }

    /**
     * 发起延迟上报事件, 按照指定的间隔时间（秒）调用 flush 方法
     */
    private fun sendDelayReportMsg() {
        if (PlayableAdConfig.metricTimerInterval > 0) {
            Log.d(TAG, "sendDelayReportMsg")
            // The interval is in seconds, so 30 gives a 30000 ms delay; a value of 0 or less ends
            // the chain.
            mTimerHandler.sendEmptyMessageDelayed(0, PlayableAdConfig.metricTimerInterval * 1000)
        }
    }

    /**
     * 上报开关
     * @param enable true 开启上报
     */
    internal fun setReportEnabled(enable: Boolean) {
        service?.setReportEnabled(appContext, enable)
    }

    /**
     * 添加指标数据
     */
    internal fun add(id: Long, value: Double = 1.0, tags: Map<String, String>? = null) {
        // The tags are copied, and null tags become an empty map, so items built here never carry
        // null tags.
        add(MetricItem(id, value, tags?.toMap() ?: emptyMap()))
    }


    /**
     * 添加指标数据
     */
    internal fun add(item: MetricItem) {
        if (PlayableAdConfig.isDebug) {
            Log.d(TAG, "add id=${item.metricId} value=${item.value} tags=${item.tags}")
        }
        service?.handle(appContext, CopyOnWriteArrayList<MetricItem>().apply { add(item) })
    }

    /**
     * 释放资源
     */
    internal fun shutDown() {
        service?.shutdown(appContext)
    }

    /**
     * 上报数据
     */
    internal fun flush() {
        service?.flush(appContext)
    }

    /**
     * Replaces the current service without calling its init.
     */
    internal fun injectMetricService(service: IPlayableMetricService) {
        this.service = service
    }
}
