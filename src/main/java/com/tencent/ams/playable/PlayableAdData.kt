/*
 * Holds a playable ad's identifiers and raw JSON, and turns them into a JSON string, returning an
 * empty string when that fails outside debug mode.
 */
package com.tencent.ams.playable

import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import org.json.JSONObject

/**
 * Playable广告的必要信息实体
 */
data class PlayableAdData @JvmOverloads constructor(
    var playableID: String = "",
    // 一般为广告id
    var aid: String = "",
    // 广告原始json
    var adInfo: String = "",
    // 应用信息
    var appInfo: AppInfo? = null,
    // appInfo原始json
    var appInfoString: String? = null,
) {

    fun toJson(): String {
        return kotlin.runCatching {
            val jsonObject = JSONObject().apply {
                put("playableId", playableID)
                put("aid", aid)
                put("adInfo", adInfo)
                // appInfo is put as the string from its own toJson, so it appears as escaped text
                // rather than a nested object, and as an empty string when appInfo is null.
                put("appInfo", appInfo?.toJson().orEmpty())
            }
            jsonObject.toString()
        }.onFailure { exception ->
            Log.e("PlayableAdUtils", "", exception)
            // In debug builds the rethrow escapes toJson; otherwise the failure is logged to
            // metrics and the KV error report, and getOrDefault returns "".
            if (PlayableAdConfig.isDebug) {
                throw exception
            } else {
                val message = "msg: " + ", exception: $exception"
                MetricService.add(
                    id = MetricId.CALL_EXCEPTION,
                    tags = mutableMapOf<String, String>().apply { put("ERROR", message) },
                )
                KVReporter.reportError("8000", message)
            }
        }.getOrDefault("")
    }
}
