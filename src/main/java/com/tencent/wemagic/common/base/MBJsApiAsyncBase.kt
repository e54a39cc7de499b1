/*
 * Base class for JsApis that report their result later through callback, which the adapter sets
 * before invoke; isSync is always false.
 */
package com.tencent.wemagic.common.base

import com.tencent.wemagic.common.base.bean.MBJSObject

/**
 * 异步JsApi基类
 */
abstract class MBJsApiAsyncBase<T : MBBizContext>() : MBJsApiBase<T>() {

    lateinit var callback: (data: MBJSObject) -> Unit

    abstract fun invoke(data: MBJSObject)

    final override val isSync: Boolean
        get() = false

    open fun copy(): MBJsApiAsyncBase<T> {
        return this.javaClass.newInstance()
    }
}
