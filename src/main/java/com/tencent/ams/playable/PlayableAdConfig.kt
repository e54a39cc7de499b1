package com.tencent.ams.playable

import com.tencent.ams.playable.metric.IPlayableMetricService
import com.tencent.ams.playable.utils.ThreadUtil

/**
 * sdk初始化的配置参数
 *
 * @property logSupport 统一日志定制，需要业务侧实现[LogSupport]并注入
 * @property metricService 指标收集接口实现，可选
 * @property dynamicSDKExtension 热更新接口
 * @property metricUrl 上报指标的地址
 */
object PlayableAdConfig {
    /**
     * 是否是debug包，业务侧传对应的值进来
     *
     * isDebug为true时会抛出异常
     */
    var isDebug: Boolean = false // 测试开关
    var logSupport: LogSupport? = null
    var logExpireTime: Long = 5 // 日志过期时间 默认5
    var metricService: IPlayableMetricService? = null
    var metricTimerInterval: Long = 60 // 指标上报定时器轮询时间 默认60
    var metricMaxCount: Int? = null // 指标上报轮询一次最多上报条数
    var metricEnable: Boolean = false // 指标上报开关
    var metricUrl: String? = null // 上传指标的域名地址
    var metricBatchCount: Int? = null // 指标上报批次上限数
    var metricBatchIntervalMs: Long? = null // 指标入库间隔
    var dynamicSDKExtension: DynamicSDKExtension? = null // 热更新扩展
        set(value) {
            field = value
            // The extension's threadUtil is forwarded on every assignment. Assigning null also
            // passes null, so the injected ThreadUtil always matches the current extension.
            ThreadUtil.setInject(value?.threadUtil)
        }
}
