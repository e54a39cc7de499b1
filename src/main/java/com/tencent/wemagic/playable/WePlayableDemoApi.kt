/*
 * Process-wide entry point. init runs the SDK's global setup with the app's files and cache
 * directories at INFO log level, then loads the weplayable native library. A flag makes later
 * calls return at once. loadEnv returns a new, unstarted WePlayableDemoEnv on each call.
 */
package com.tencent.wemagic.playable

import android.content.Context

import com.tencent.wemagic.common.DynamicPkgLoader
import com.tencent.wemagic.common.LogLevel
import com.tencent.wemagic.common.MBGlobalConfig
import com.tencent.wemagic.common.MBInitializer

/**
 * playable module 对外接口管理类，提供以下接口：
 * init, 初始化。
 * loadEnv, 获取运行环境。
 *
 */

object WePlayableDemoApi {
    // 避免重复init
    private var isInitialed = false

    // 添加libweplayable.so库, 执行全局init流程
    fun init(context: Context) {
        if (isInitialed) {
            return
        }

        // 全局初始化魔法SDK
        MBInitializer.initializeIfNeeded(context, MBGlobalConfig(
            context.filesDir.absolutePath,
            context.cacheDir.absolutePath,
            LogLevel.INFO,
            false
        ))
        // The flag is set only after both steps return, so an exception in either one leaves init
        // able to run again.
        DynamicPkgLoader.loadLibrary("weplayable")
        isInitialed = true
    }

    fun loadEnv(): WePlayableDemoEnv {
        return WePlayableDemoEnv()
    }
}
