/*
 * Groups one ABI's native library entries; both fields may be null.
 */
package com.tencent.ams.playable.download.data

data class PlayableSoPlatform(
    /**
     * 架构
     */
    var abi: String? = null,
    /**
     * so文件列表
     */
    var soList: List<PlayableSoInfo>? = null
)
