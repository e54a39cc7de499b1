package com.tencent.ams.dynamicwidget.utils

import com.tencent.ams.dsdk.utils.HttpUtils

/**
 * http请求封装类
 */
object HttpUtil {

    /**
     * 30 * 1000 = 30000. With the retry default, these apply when Java or Kotlin callers omit the
     * trailing arguments.
     */
    private const val DEFAULT_TIMEOUT = 30 * 1000
    private const val DEFAULT_RETRY_TIMES = 1

    /**
     * http Get 请求
     * @param urlStr 请求地址
     * @param timeout 请求超时时间
     * @param maxRetryTimes 最大重试次数
     */
    @JvmOverloads
    fun getHttpJson(
        urlStr: String,
        timeout: Int = DEFAULT_TIMEOUT,
        maxRetryTimes: Int = DEFAULT_RETRY_TIMES
    ): String? {
        return HttpUtils.getHttpJson(urlStr, timeout, maxRetryTimes)
    }

    /**
     * http Post 请求
     * @param urlStr 请求地址
     * @param body Post请求 body体参数
     * @param timeout 请求超时时间
     * @param maxRetryTimes 最大重试次数
     */
    @JvmOverloads
    fun postHttpJson(
        urlStr: String,
        body: ByteArray?,
        timeout: Int = DEFAULT_TIMEOUT,
        maxRetryTimes: Int = DEFAULT_RETRY_TIMES
    ): String? {
        // body is nullable and forwarded unchanged; any retry or null-result handling belongs to
        // HttpUtils.
        return HttpUtils.postHttpJson(urlStr, body, timeout, maxRetryTimes)
    }

}
