/*
 * One downloadable native library entry; every field is mutable and defaulted, priority to 0.
 */
package com.tencent.ams.playable.download.data

data class PlayableSoInfo(
    /**
     * so的名字
     */
    var name: String? = null,
    /**
     * 下载链接
     */
    var url: String? = null,
    /**
     * md5值
     */
    var md5: String? = null,
    /**
     * 加载优先级
     */
    var priority: Int = 0
)
