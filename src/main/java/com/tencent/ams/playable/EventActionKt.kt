/*
 * Parses a JSON string back into an EventAction using the same keys that EventAction.toJsonString
 * writes. On failure it follows the same path: log, rethrow in debug builds, otherwise record a
 * metric and a KV error, then return null.
 */
@file:JvmName("EventActionKt")

package com.tencent.ams.playable

import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.Utils
import org.json.JSONObject

/**
 * 通过json字符串创建[EventAction]
 *
 * @param eventContent json字符串
 * @return [EventAction]，解析失败时为null
 */
@Suppress("TooGenericExceptionCaught", "SwallowedException")
fun createEventActionFromJson(eventContent: String): EventAction? {
    return Utils.runCatching {
        // Only malformed JSON throws here; missing keys fall back to the opt defaults, so an
        // absent actionName or data becomes an empty string and an absent actionType becomes 0,
        // meaning a null actionName does not survive a round trip.
        val jsonObject = JSONObject(eventContent)
        EventAction(
            actionName = jsonObject.optString(EventAction.PARAM_ACTION_NAME),
            actionType = jsonObject.optInt(EventAction.PARAM_ACTION_TYPE),
            data = jsonObject.optString(EventAction.PARAM_DATA)
        )
    }.onFailure {
        Log.e("PlayableAdUtils", "", it)
        if (PlayableAdConfig.isDebug) {
            throw it
        } else {
            val eventMap: MutableMap<String, String> = mutableMapOf()
            val eventCause =
                "msg: , exception: $it"
            eventMap["ERROR"] = eventCause
            MetricService.add(MetricId.CALL_EXCEPTION, tags = eventMap)
            KVReporter.reportError("8000", eventCause)
        }
    }.getOrNull()
}
