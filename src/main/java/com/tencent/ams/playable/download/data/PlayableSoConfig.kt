/*
 * Mutable holder for an engine's native library release; all fields default, so a no-argument
 * construction works.
 */
package com.tencent.ams.playable.download.data

data class PlayableSoConfig(
    /**
     * 引擎类型
     */
    var engineType: Int = 0,
    /**
     * 版本
     */
    var version: String? = null,
    /**
     * 是否强制更新
     */
    var isForceUpdate: Boolean = false,
    /**
     * 各平台的so
     */
    var platforms: List<PlayableSoPlatform>? = null
)
