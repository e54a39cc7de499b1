/*
 * Supplies the monitor service's settings. Url, max count, batch count and interval are read from
 * PlayableAdConfig on every call and fall back to the constants below when that field is null.
 * Common tags come from the wrapped MetricServiceConfig.
 */
package com.tencent.ams.playable

import com.tencent.ams.monitor.metric.IAdMetricLogAdapter
import com.tencent.ams.monitor.metric.IAdMetricServiceConfig
import com.tencent.ams.monitor.metric.IAdMetricThreadManagerAdapter
import com.tencent.ams.playable.metric.MetricServiceConfig
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal class DefaultMetricServiceConfig(val config: MetricServiceConfig) : IAdMetricServiceConfig {

    override fun cloneDeeply(): IAdMetricServiceConfig {
        // Wraps the same MetricServiceConfig object rather than copying it, so the clone shares
        // its commonTags map.
        return DefaultMetricServiceConfig(config)
    }

    override fun getUrl(): String = PlayableAdConfig.metricUrl ?: BIZ_URL

    override fun getMaxCount(): Int = PlayableAdConfig.metricMaxCount ?: MEM_MAX_COUNT

    override fun getCountThreshold(): Int = PlayableAdConfig.metricBatchCount ?: COUNT_THRESHOLD

    override fun getIntervalMillisThreshold(): Long = PlayableAdConfig.metricBatchIntervalMs ?: INTERVAL_MS

    /**
     * No log adapter and no thread manager adapter are supplied; both getters return null.
     */
    override fun getWeakLogAdapter(): WeakReference<IAdMetricLogAdapter>? = null

    override fun getWeakThreadManagerAdapter(): WeakReference<IAdMetricThreadManagerAdapter>? = null

    override fun getBusinessType(): Int = BIZ_TYPE

    override fun getCommonTagSets(): ConcurrentHashMap<String, String>? {
        // Returns the config's own map, not a copy.
        return config.commonTags
    }

    companion object {
        private const val MEM_MAX_COUNT = 10000 // 内存最大存储条数
        private const val COUNT_THRESHOLD = 80 // 上报条数阈值
        private const val INTERVAL_MS = 60000L // 时间间隔
        private const val BIZ_TYPE = 6 // 业务类型
        private const val BIZ_URL = "https://metrics.example/monitor_report"
    }
}
