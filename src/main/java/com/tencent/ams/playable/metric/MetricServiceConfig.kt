/*
 * Reads app and device attributes once, at construction, into a concurrent map of common tags
 * keyed by MetricCommonTag values.
 */
package com.tencent.ams.playable.metric

import android.content.Context
import android.os.Build
import java.util.concurrent.ConcurrentHashMap

/**
 * 数据上报配置信息
 */
class MetricServiceConfig(val appContext: Context) {
    val commonTags: ConcurrentHashMap<String, String>

    init {
        // ConcurrentHashMap rejects null values, so every entry falls back to an empty string, and
        // all seven keys are always present.
        val map = ConcurrentHashMap<String, String>()
        val pkgName = appContext.packageName ?: ""
        val pkgInfo = appContext.packageManager?.getPackageInfo(pkgName, 0)

        map[MetricCommonTag.PACKAGE_NAME.value] = pkgName
        map[MetricCommonTag.APP_VERSION.value] = pkgInfo?.versionName ?: ""
        map[MetricCommonTag.SDK_VERSION.value] = "1.0.4"
        map[MetricCommonTag.OS_TYPE.value] = "Android"
        map[MetricCommonTag.OS_VERSION.value] = Build.VERSION.RELEASE ?: ""
        map[MetricCommonTag.BRAND.value] = Build.BRAND ?: ""
        map[MetricCommonTag.MODEL.value] = Build.MODEL ?: ""
        commonTags = map
    }
}
