/*
 * Tag keys; each value is the map key that MetricServiceConfig fills.
 */
package com.tencent.ams.playable.metric

enum class MetricCommonTag(val value: String) {
    PACKAGE_NAME("packageName"),
    APP_VERSION("appVersion"),
    SDK_VERSION("sdkVersion"),
    OS_TYPE("osType"),
    OS_VERSION("osVersion"),
    BRAND("brand"),
    MODEL("model"),
    QIMEI36("qimei36")
}
