/*
 * Declares the hooks a host environment must supply: event dispatch, path and image lookup, an
 * environment id, an optional activity and async JsApi invocation. MBJsApiAdapter reads getEnvId
 * and hands this context to each JsApi it runs.
 */
package com.tencent.wemagic.common.base

import android.app.Activity
import android.graphics.Bitmap

abstract class MBBizContext {

    companion object {
        const val TAG = "WeMagic.MBBizContext"
    }

    enum class EVENT_TARGET(val value: Long) {
        kPlayableCoverBiz(0),
        kPlayableBiz(1),
        ;
    }

    abstract fun sendEvent(target: EVENT_TARGET, eventName: String, eventMessage: String)

    abstract fun getPhysicalPath(filePath: String): String

    abstract fun getInternalByte(internalPath: String): Bitmap

    abstract fun getEnvId(): Long

    open fun provideActivity(): Activity? {
        return null
    }

    abstract fun invokeAsyncJsApi(apiName: String, apiData: String, callbackId: Int)

}
