/*
 * Holds the settings exchanged as a JSON string and converts them both ways with org.json. toJson
 * writes the optional fields only when set, plus app version, package name, vibrate flag and
 * qimei36; fromJson reads them back. Any exception in either path is logged and then rethrown in
 * debug; otherwise it is recorded as a CALL_EXCEPTION metric and reported with error code 8000,
 * and the caller gets "" or null.
 */
package com.tencent.ams.playable

import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.Utils
import org.json.JSONObject

/**
 * A null field means "not set" and is left out of the JSON; the version and package defaults are
 * read from PlayableAdSDK.appContext whenever an instance is built without them.
 */
internal data class AppInfo @JvmOverloads constructor(
    var countdownSeconds: Int? = null,
    var loadingTimeMs: Long? = null,
    var skipLoadingWhenGameReady: Boolean? = null,
    var startTimeoutMs: Long? = null,
    var appVersion: String = Utils.getAppVersion(PlayableAdSDK.appContext),
    var appPackageName: String = Utils.getAppPackageName(PlayableAdSDK.appContext),
    var enableVibrate: Boolean = true,
    var gameTotalSeconds: Int? = null, // 游戏关卡总秒数
    var rewardType: Int? = null, // 奖励类型
    var rewardTime: Int? = null, // 奖励生效时长
    var rewardText: String? = null, // 奖励券文案
) {
    /**
     * For example, countdownSeconds = 5 with every other optional null yields countdownSeconds
     * plus the four keys that are always written.
     */
    fun toJson(): String {
        val result = runCatching {
            JSONObject().apply {
                countdownSeconds?.let { put("countdownSeconds", it) }
                loadingTimeMs?.let { put("loadingTimeMs", it) }
                skipLoadingWhenGameReady?.let { put("skipLoadingWhenGameReady", it) }
                startTimeoutMs?.let { put("startTimeoutMs", it) }
                put("appVersion", appVersion)
                put("appPackageName", appPackageName)
                put("enableVibrate", enableVibrate)
                // qimei36 is read from the data getter at serialization time rather than stored,
                // and becomes "" when the getter or its value is null.
                put("qimei36", PlayableAdSDK.dataGetter?.qimei36 ?: "")
                gameTotalSeconds?.let { put("gameTotalSeconds", it) }
                rewardType?.let { put("rewardType", it) }
                rewardTime?.let { put("rewardTime", it) }
                rewardText?.let { put("rewardText", it) }
            }.toString()
        }
        // Failures are rethrown in debug builds and reported otherwise
        if (result.isFailure) {
            Log.e("PlayableAdUtils", "", result.exceptionOrNull())
            if (PlayableAdConfig.isDebug) {
                // In debug the caller sees the original exception instead of an empty string.
                result.exceptionOrNull()?.let { throw it }
            } else {
                val map = mutableMapOf<String, String>()
                val msg = "msg: , exception: ${result.exceptionOrNull()}"
                map["ERROR"] = msg
                MetricService.add(MetricId.CALL_EXCEPTION, tags = map)
                KVReporter.reportError("8000", msg)
            }
        }
        return result.getOrNull() ?: ""
    }

    companion object {
        /**
         * Malformed text makes the JSONObject constructor throw, so outside debug this returns
         * null. A key holding the wrong JSON type is not an error: its getter returns null and the
         * field takes its default.
         */
        fun fromJson(jsonStr: String): AppInfo? {
            val result = runCatching {
                JSONObject(jsonStr).let {
                    AppInfo(
                        it.tryGetInt("countdownSeconds"),
                        it.tryGetLong("loadingTimeMs"),
                        it.tryGetBoolean("skipLoadingWhenGameReady"),
                        it.tryGetLong("startTimeoutMs"),
                        it.tryGetString("appVersion") ?: Utils.getAppVersion(PlayableAdSDK.appContext),
                        it.tryGetString("appPackageName") ?: Utils.getAppPackageName(PlayableAdSDK.appContext),
                        it.tryGetBoolean("enableVibrate") ?: true,
                        it.tryGetInt("gameTotalSeconds"),
                        it.tryGetInt("rewardType"),
                        it.tryGetInt("rewardTime"),
                        it.tryGetString("rewardText")
                    )
                }
            }
            // Failures are rethrown in debug builds and reported otherwise
            if (result.isFailure) {
                Log.e("PlayableAdUtils", "", result.exceptionOrNull())
                if (PlayableAdConfig.isDebug) {
                    result.exceptionOrNull()?.let { throw it }
                } else {
                    val map = mutableMapOf<String, String>()
                    val msg = "msg: , exception: ${result.exceptionOrNull()}"
                    map["ERROR"] = msg
                    MetricService.add(MetricId.CALL_EXCEPTION, tags = map)
                    KVReporter.reportError("8000", msg)
                }
            }
            return result.getOrNull()
        }

        /**
         * Only a value org.json stored as Int is returned; one parsed as another type, such as
         * 5.0, gives null.
         */
        private fun JSONObject.tryGetInt(key: String): Int? {
            return opt(key) as? Int
        }

        /**
         * Widening Int to Long lets a value such as 3000 still fill loadingTimeMs.
         */
        private fun JSONObject.tryGetLong(key: String): Long? {
            // Small numbers are parsed by JSONObject as Int
            return when (val value = opt(key)) {
                is Long -> value
                is Int -> value.toLong()
                else -> null
            }
        }

        /**
         * A number or JSONObject.NULL under the key gives null, so fromJson uses the app context
         * value.
         */
        private fun JSONObject.tryGetString(key: String): String? {
            return opt(key) as? String
        }

        /**
         * Only real JSON booleans count; the string "true" gives null.
         */
        private fun JSONObject.tryGetBoolean(key: String): Boolean? {
            return opt(key) as? Boolean
        }
    }
}
