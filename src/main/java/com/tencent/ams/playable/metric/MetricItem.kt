package com.tencent.ams.playable.metric

/**
 * 指标数据结构
 */
class MetricItem(
    @MetricId
    val metricId: Long, // 指标id
    val value: Double = 1.0, // 指标数值
    val tags: Map<String, String>? = null // 自定义维度数据
) {
    /**
     * Set at construction, so items flushed later keep the time of the event.
     */
    val timestamp: Long = System.currentTimeMillis() // 创建时间戳，单位 ms
}
