/*
 * Registers async JsApi classes under the name each instance reports, then serves calls by
 * building a fresh instance per invocation. Each instance gets the business context and a result
 * callback, and runs on either the main or the calling thread. Results and errors leave through
 * the native onCallback, tagged with the environment id and the caller's callbackId. Failures in
 * lookup, construction or type check are reported back as INTERNAL_ERROR instead of being thrown.
 */
package com.tencent.wemagic.common.base

import com.tencent.wemagic.common.MBInitializer
import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.common.base.bean.MBJSObject

class MBJsApiAdapter<T : MBBizContext>(val context: T) {
    companion object {
        const val TAG = "WeMagic.MBJsApiAdapter"
    }

    /**
     * Returns the map's live key view, so it reflects registrations made later.
     */
    val jsApiNameList: MutableSet<String>
        get() = jsApiNameToClassName.keys

    /**
     * Read from the context on first use and cached for the adapter's lifetime.
     */
    private val envId: Long by lazy {
        context.getEnvId()
    }

    private val jsApiNameToClassName: LinkedHashMap<String, String> = linkedMapOf()

    private val jsApiClass: LinkedHashMap<String, MBJsApiAsyncBase<*>> = linkedMapOf()


    fun addJsApi(jsApiClassName: String) {
        try {
            // The instance exists only to read its name and is then discarded; a class that cannot
            // be loaded, constructed or cast is skipped, and a repeated name overwrites the
            // earlier class.
            val jsApi = Class.forName(jsApiClassName).getDeclaredConstructor().newInstance() as MBJsApiBase<*>
            jsApiNameToClassName[jsApi.name] = jsApiClassName
        } catch (e: Exception) {
            // NotFoundException / ClassCastException / InvocationTargetException
            e.printStackTrace()
        }
    }

    fun addJsApiList(jsApiName: MutableSet<String>) {
        jsApiName.forEach {
            addJsApi(it)
        }
    }

    // callbackId是JsApi上一个参数，app在执行完异步操作时调用底层通知JS
    // 同步Api不走这个方法
    fun invokeAsyncJsApi(apiName: String, apiData: String, callbackId: Int) {
        if (!jsApiNameToClassName.containsKey(apiName)) {
            makeCallbackFromMBErrorInfo(callbackId, MBErrorInfo.General.INTERNAL_ERROR, "$apiName" + "jsapi not contain in Android Async List")
            return
        }
        try {
            // A new instance per call keeps context and callback from being shared between
            // concurrent invocations.
            val jsApi = (Class.forName(jsApiNameToClassName[apiName]!!).getDeclaredConstructor().newInstance()) as MBJsApiBase<T>
            if (jsApi is MBJsApiAsyncBase) {
                jsApi.context = context
                // 注册回调
                jsApi.callback = {
                    makeCallBackFromMBJsObject(callbackId, it)
                }

                if (jsApi.runOnMainThread()) {
                    MBInitializer.runOnMainThread {
                        jsApi.invoke(MBJSObject(apiData))
                    }
                } else {
                    jsApi.invoke(MBJSObject(apiData))
                }

            } else {
                // Reached when a registered class is not async, for example a sync JsApi.
                makeCallbackFromMBErrorInfo(callbackId, MBErrorInfo.General.INTERNAL_ERROR, "$apiName" + "jsapi type not right")
                return
            }
        } catch (e: Exception) {
            // NotFoundException / ClassCastException / InvocationTargetException
            makeCallbackFromMBErrorInfo(callbackId, MBErrorInfo.General.INTERNAL_ERROR, "$apiName$e")
            e.printStackTrace()
        }
    }

    private fun makeCallBackFromMBJsObject(callbackId: Int, data: MBJSObject) {
        // errCode and errMsg are split out and removed from the object itself, so only the
        // remaining fields become dataStr; for example, {errCode:0, errMsg:"x:ok", a:1} sends 0,
        // "x:ok" and {"a":1}.
        val errCode = data.optInt("errCode")
        val errMsg = data.optString("errMsg")
        data.remove("errCode")
        data.remove("errMsg")
        val dataStr = data.toString()
        onCallback(envId, callbackId, errCode, errMsg, dataStr)
    }

    protected fun makeCallbackFromMBErrorInfo(callbackId: Int, errorInfo: MBErrorInfo, otherMsg: String = "") {
        onCallback(envId, callbackId, errorInfo.errno, "${errorInfo.errMsg}$otherMsg")
    }

    // 执行这个jsapi成功，返回给js的成功与错误信息
    // external function
    private external fun onCallback(envId: Long, callbackId: Int, errCode: Int, errMsg: String, dataStr: String = "")
}
