/*
 * Holds what a download needs: source URL, expected MD5, target folder and name, an executor and
 * optional lifecycle callbacks. Every field defaults to null.
 */
package com.tencent.ams.playable.download

import java.util.concurrent.Executor

data class PlayableDownloaderRequest(
    val url: String? = null,
    val fileMd5: String? = null,
    val folder: String? = null,
    val name: String? = null,
    val downloadExecutor: Executor? = null,
    val onDownloadStart: (() -> Unit)? = null,
    val onDownloadProgress: ((Long, Long) -> Unit)? = null,
    val onDownloadComplete: (() -> Unit)? = null,
    val onDownloadFailed: ((Exception) -> Unit)? = null,
    val onDownloadCancel: (() -> Unit)? = null,
)
