/*
 * Immutable settings passed to initApi: storage and library paths, the two package file paths, the
 * app ids, debug network options and whether to log in.
 */
package com.tencent.wemagic.playable

data class InitConfig(
    val rootPath: String,
    val cachePath: String,
    val libraryPath: String,
    val playableBasicWspkgFilePath: String,
    val playableCoverWspkgFilePath: String,
    val hostAppId: String,
    val ilinkAppId: String,
    val debugNet: Boolean = false,
    val debugIp: String = "",
    val needLogin: Boolean = false,
)
