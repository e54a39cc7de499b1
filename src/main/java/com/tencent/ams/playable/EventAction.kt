/*
 * Turns an in-play event into a JSON string keyed by the companion constants, which
 * createEventActionFromJson reads back. If that fails, the error is logged and rethrown in debug
 * builds; otherwise it is reported as a metric and a KV error, and an empty string is returned.
 */
package com.tencent.ams.playable

import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.Utils
import org.json.JSONObject

/**
 * 播放中事件
 *
 * @param actionName 事件名称
 * @param actionType 事件类型
 * @param data 事件数据
 */
data class EventAction(
    @ActionName val actionName: String? = null,
    val actionType: Int,
    val data: String,
) {
    /**
     * 将[EventAction]转化成json字符串
     *
     * @return json字符串，失败时为空字符串
     */
    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    fun toJsonString(): String {
        return Utils.runCatching {
            // On Android, org.json removes a key whose value is null, so a null actionName leaves
            // only actionType and data in the output.
            JSONObject()
                .put(PARAM_ACTION_NAME, actionName)
                .put(PARAM_ACTION_TYPE, actionType)
                .put(PARAM_DATA, data).toString()
        }.onFailure {
            Log.e("PlayableAdUtils", "", it)
            if (PlayableAdConfig.isDebug) {
                // In debug builds the caller gets the exception instead of an empty string, so
                // failures are not hidden during testing.
                throw it
            } else {
                val eventMap: MutableMap<String, String> = mutableMapOf()
                val eventCause =
                    "msg: , exception: $it"
                eventMap["ERROR"] = eventCause
                MetricService.add(MetricId.CALL_EXCEPTION, tags = eventMap)
                KVReporter.reportError("8000", eventCause)
            }
        }.getOrDefault("")
    }

    companion object {
        const val PARAM_ACTION_NAME = "actionName"
        const val PARAM_ACTION_TYPE = "actionType"
        const val PARAM_DATA = "data"
    }
}
