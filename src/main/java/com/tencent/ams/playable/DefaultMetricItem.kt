/*
 * Presents a playable MetricItem to the monitor library as an IAdMetric, reading id, timestamp and
 * value straight from it.
 */
package com.tencent.ams.playable

import com.tencent.ams.monitor.metric.IAdMetric
import com.tencent.ams.playable.metric.MetricItem
import java.util.concurrent.ConcurrentHashMap

internal class DefaultMetricItem(val item: MetricItem) : IAdMetric {

    override fun getId(): Long = item.metricId

    override fun getTimeMillis(): Long = item.timestamp

    override fun getValue(): Double = item.value

    /**
     * Copies tags into a new map on every call; null tags give an empty map.
     */
    override fun getTagSets(): ConcurrentHashMap<String, String> {
        return item.tags?.let { ConcurrentHashMap(it) } ?: ConcurrentHashMap()
    }
}
