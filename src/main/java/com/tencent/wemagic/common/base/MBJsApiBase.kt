/*
 * Base class for pluggable JsApis. It holds the metadata, private data and business context, and
 * builds the JSON result objects whose errCode and errMsg the adapter later splits out. Every
 * built errMsg starts with the API name and a colon. Failing results get a "fail " prefix unless
 * the text already starts with fail.
 */
package com.tencent.wemagic.common.base

import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.common.base.bean.MBJSObject
import com.tencent.wemagic.common.base.bean.MBJsApiMetaInfo

import org.json.JSONException
import org.json.JSONObject

/**
 * 可插拔的jsapi
 */
abstract class MBJsApiBase<T : MBBizContext> {

    companion object {
        /**
         * Ready-made JSON result strings, each pairing a message with a negative code.
         */
        const val NOT_HANDLED = "{\"errMsg\":\"Not handled\", \"errCode\": -1}"
        const val NOT_FOUND = "{\"errMsg\":\"Not found\", \"errCode\": -2}"
        const val NO_ERR_CODE = "{\"errMsg\":\"No error code found\", \"errCode\": -3}"
        const val EXCEPTION_OCCUR = "{\"errMsg\":\"jsapi exception\", \"errCode\": -4}"    // java层，jsapi执行catch到异常
        const val NO_PERMISSION = "{\"errMsg\":\"no permission\", \"errCode\": -5}"
    }

    /**
     * 元数据
     */
    lateinit var meta: MBJsApiMetaInfo

    /**
     * 私有数据
     */
    lateinit var privateData: String

    /**
     * Stays null until the adapter assigns it before invoke.
     */
    var context: T? = null

    /**
     * 是否在主线程执行
     */
    open fun runOnMainThread(): Boolean {
        // The adapter checks this to choose between posting to the main thread and running on the
        // calling thread.
        return false
    }

    abstract val isSync: Boolean

    fun makeReturnOk(): MBJSObject {
        return MBJSObject().apply {
            put("errCode", 0)
            put("errMsg", "$name:ok")
        }
    }

    fun makeReturnOk(data: MBJSObject): MBJSObject {
        // Mutates and returns the given object instead of copying it.
        return data.apply {
            put("errCode", 0)
            put("errMsg", "$name:ok")
        }
    }

    @Throws(JSONException::class)
    fun makeReturnError(errCode: Int, errMsg: String? = ""): MBJSObject {
        // With name "foo", errMsg "timeout" gives "foo:fail timeout", while "failed x" stays
        // unchanged because it already starts with fail.
        val des = if (errMsg != null && !errMsg.startsWith("fail")) {
            "fail $errMsg"
        } else {
            errMsg
        }
        return MBJSObject().apply {
            put("errCode", errCode)
            put("errMsg", "$name:$des")
        }
    }

    fun makeReturnError(error: MBErrorInfo): MBJSObject {
        return makeReturnError(error, "")
    }

    fun makeReturnError(error: MBErrorInfo, errMsg: String): MBJSObject {
        var errorDesJson = error.errMsg + errMsg
        // An OK error info never gets the fail prefix.
        if (error.errno != MBErrorInfo.General.OK.errno && !errorDesJson.startsWith("fail")) {
            errorDesJson = "fail $errorDesJson"
        }
        return MBJSObject().apply {
            put("errCode", error.errno)
            put("errMsg", "$name:$errorDesJson")
        }
    }

    fun makeReturnOk(map: HashMap<String, Any?>): MBJSObject {
        // Nested maps are turned into JSONObjects first so that they serialize as objects.
        val wrappedMap = wrapInnerJSON(map)
        return makeReturnOk(MBJSObject(wrappedMap))
    }

    private fun wrapInnerJSON(map: Map<*, *>): Map<*, *> {
        val copyMap = mutableMapOf<Any?, Any?>()
        map.entries.forEach { copyMap[it.key] = it.value }
        // String-keyed entries whose value is a map are converted recursively, innermost first;
        // only the copy is edited, so the caller's map is left unchanged.
        copyMap.entries.forEach {
            if (it.key is String && it.value is MutableMap<*, *>) {
                // wrap inner
                it.setValue(JSONObject(wrapInnerJSON(it.value as MutableMap<*, *>)))
            }
        }
        return copyMap
    }

    /**
     * Prefixes every built errMsg and serves as the registration key in MBJsApiAdapter.
     */
    abstract val name: String
}
