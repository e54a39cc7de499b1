package com.tencent.ams.playable

import android.content.Context
import com.tencent.ams.playable.metric.MetricItem

/**
 * SDK API接口
 */
interface IPlayableAdSDK {
    /**
     * SDK的版本
     */
    fun getSDKVersion(): String?

    /**
     * SDK依赖的WeMagic库的版本
     */
    fun getWeMagicSDKVersion(): String?

    /**
     * 当前的userId
     */
    fun getUserId(): String

    /**
     * 当前的log缓存目录
     */
    fun getLogFileDir(): String

    /**
     * 初始化SDK
     *
     * @param initParams SDK初始化参数
     * @return 初始化是否成功
     */
    fun init(initParams: InitParams): Boolean

    /**
     * 清理缓存
     *
     * @return 清理缓存是否成功
     */
    fun cleanCache(): Boolean

    /**
     * 初始化容器上报接口
     *
     * @param context 上下文环境[Context]
     */
    fun initReporter(context: Context)

    /**
     * 上报指标
     *
     * @param item [MetricItem]
     */
    fun reportMetric(item: MetricItem)

    /**
     * 预下载动态化库
     *
     * @param context 上下文环境[Context]
     * @param listener 预下载结果监听[PreloadDynamicLibListener]
     */
    fun preloadDynamicLib(context: Context, listener: PreloadDynamicLibListener)

    /**
     * 请求预下载动态化包
     *
     * @param playableIDList 需要请求预下载的广告id列表[String]
     *
     * @param listener 预下载动态化包监听[PreloadPkgListener]
     */
    fun preloadPlayablePkg(playableIDList: Array<String>, listener: PreloadPkgListener)

    /**
     * 上传log文件
     *
     * @param startTime 文件名起始时间
     * @param endTime 文件名截止时间
     */
    fun requestUploadLogFiles(startTime: Long, endTime: Long)
}
