/*
 * Downloads three native library files named in a PlayableSoConfig, chosen by the abi values
 * SoManager.ABI_SO, ABI_BASIC and ABI_COVER, into a folder keyed by the config version, and
 * reports one combined result to the listener. start() checks the config and launches the three
 * downloads through the downloader from the dynamic SDK extension's download service. It then
 * blocks on a latch until each download has reported back, records metrics, and calls onSuccess
 * only if no exception was collected. cancel() acts on the three downloaders that start() stored
 * in its fields.
 */
package com.tencent.ams.playable.download

import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.PreloadDynamicErrorCode
import com.tencent.ams.playable.PreloadDynamicLibListener
import com.tencent.ams.playable.download.data.PlayableSoConfig
import com.tencent.ams.playable.download.data.PlayableSoInfo
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.ThreadUtil
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CountDownLatch

class SoDownloader(
    val soConfig: PlayableSoConfig,
    val listener: PreloadDynamicLibListener?,
    val filePath: String?
) {
    /**
     * Set by start() and read by cancel(); null before start() has created the downloader, or when
     * createDownloader returned null.
     */
    private var curSoDownload: PlayableDownloader? = null
    private var curBasicDownload: PlayableDownloader? = null
    private var curCoverDownload: PlayableDownloader? = null

    /**
     * Blocks the calling thread until all three downloads have reported. Error codes passed to the
     * listener are 1 for a missing path, 2 for a missing or incomplete config, and 3 for a failed
     * or interrupted download.
     */
    fun start() {
        if (filePath.isNullOrEmpty()) {
            Log.w(TAG, "start -> filePath is null")
            fireFailed(listener, 1, "filePath is null")
            return
        }
        // Only checks that the first platform has at least one entry; the three required entries
        // are looked up by abi below.
        val soInfo = soConfig.platforms?.takeIf { it.isNotEmpty() }
            ?.let { it.first().soList?.takeIf { soList -> soList.isNotEmpty() }?.first() }
        if (soInfo == null) {
            Log.w(TAG, "start -> soInfo is null")
            fireFailed(listener, 2, "soInfo is null")
            return
        }
        // For each abi, the first matching platform and the first entry of its soList are used; a
        // missing platform or an empty soList gives null.
        val librarySoInfo = soConfig.platforms
            ?.find { it.abi == SoManager.ABI_SO }
            ?.soList?.takeIf { it.isNotEmpty() }
            ?.first()
        val basicSoInfo = soConfig.platforms
            ?.find { it.abi == SoManager.ABI_BASIC }
            ?.soList?.takeIf { it.isNotEmpty() }
            ?.first()
        val coverSoInfo = soConfig.platforms
            ?.find { it.abi == SoManager.ABI_COVER }
            ?.soList?.takeIf { it.isNotEmpty() }
            ?.first()

        // All three entries are required; if any is missing, this fails with code 2 before any
        // download starts or any metric is recorded.
        if (librarySoInfo == null || basicSoInfo == null || coverSoInfo == null) {
            Log.w(
                TAG,
                "start -> soInfo is invalid, " +
                        "librarySoInfo:$librarySoInfo, basicSoInfo:$basicSoInfo, coverSoInfo:$coverSoInfo"
            )
            fireFailed(listener, 2, "soInfo is invalid")
            return
        }

        // Counted down once per library, whether it completes, fails or is cancelled
        val cdt = CountDownLatch(3)
        // Added to from the download threads, so the list is synchronized.
        val exceptionList = Collections.synchronizedList(ArrayList<Exception>())

        val downloadComplete: (PlayableSoInfo) -> Unit = { cdt.countDown() }
        // A failure reported with a null exception still counts down the latch but adds nothing to
        // exceptionList, so on its own it does not make the result a failure.
        val downloadFailed: (PlayableSoInfo, Exception?) -> Unit = { _, exception ->
            cdt.countDown()
            if (exception != null) {
                exceptionList.add(exception)
            }
        }
        val downloadCancel: (PlayableSoInfo) -> Unit = {
            cdt.countDown()
            exceptionList.add(Exception("download cancel"))
        }

        // Cost is measured from here to the last report. For example, if the last of the three
        // downloads reports 500 ms after this line, SO_DOWNLOAD_COST is about 500.
        val timestampStart = System.currentTimeMillis()
        MetricService.add(MetricId.SO_DOWNLOAD_START, 0.0)

        curSoDownload = downloadLib(librarySoInfo, downloadComplete, downloadFailed, downloadCancel)
        curBasicDownload = downloadLib(basicSoInfo, downloadComplete, downloadFailed, downloadCancel)
        curCoverDownload = downloadLib(coverSoInfo, downloadComplete, downloadFailed, downloadCancel)
        try {
            // With no timeout, await() returns only after three countdowns; each library's
            // callback path counts down exactly once.
            cdt.await()
            Log.i(TAG, "start -> downloadLib success, total cost: ${System.currentTimeMillis() - timestampStart}ms")
            if (exceptionList.isEmpty()) {
                MetricService.add(MetricId.SO_DOWNLOAD_SUCCESS, 0.0)
                MetricService.add(MetricId.SO_DOWNLOAD_COST, (System.currentTimeMillis() - timestampStart).toDouble())
                fireSuccess(listener)
            } else {
                // The listener is told first. The ERROR text then joins each non-null exception
                // message, in the order it was added, each followed by a newline, e.g. "download
                // cancel\ncreateDownloader failed\n".
                fireFailed(listener, 3, "download failed")
                val exInfo = buildString {
                    for (exception in exceptionList) {
                        exception.message?.let {
                            append(it)
                                .append('\n')
                        }
                    }
                }
                MetricService.add(
                    MetricId.SO_DOWNLOAD_FAILED,
                    0.0,
                    mutableMapOf(
                        Pair(
                            "ERROR",
                            "soConfig.version=${soConfig.version}, exception: $exInfo"
                        )
                    )
                )
            }
        } catch (e: InterruptedException) {
            // Interruption ends the wait without cancelling the downloads, and no failure metric
            // is recorded.
            Log.w(TAG, "start -> cdt await failed")
            fireFailed(listener, 3, "cdt await failed")
        }
    }

    /**
     * Returns the downloader, or null when no download service or downloader is available; in that
     * case the failure callback has already run on the calling thread.
     */
    private fun downloadLib(
        soInfo: PlayableSoInfo,
        onDownloadComplete: (PlayableSoInfo) -> Unit,
        onDownloadFailed: (PlayableSoInfo, Exception?) -> Unit,
        onDownloadCancel: (PlayableSoInfo) -> Unit
    ): PlayableDownloader? {
        val startTimestamp = System.currentTimeMillis()
        // Files go to "<filePath>/<version>/<name>"; for example, filePath "/data/so" and version
        // 3 give the folder "/data/so/3/".
        val request = PlayableDownloaderRequest(
            url = soInfo.url,
            fileMd5 = soInfo.md5,
            folder = "$filePath/${soConfig.version}/",
            name = soInfo.name,
            downloadExecutor = ThreadUtil.getImmediateThreadPool(),
            onDownloadComplete = {
                Log.i(
                    TAG, "onDownloadComplete: ${soInfo.name}(${soConfig.version})" +
                            ", cost: ${System.currentTimeMillis() - startTimestamp}ms"
                )
                onDownloadComplete.invoke(soInfo)
            },
            onDownloadFailed = { e ->
                Log.e(TAG, "onDownloadFailed: ${soInfo.name}(${soConfig.version})", e)
                onDownloadFailed.invoke(soInfo, e)
            },
            onDownloadCancel = {
                Log.w(TAG, "onCancelled: ${soInfo.name}(${soConfig.version})}")
                onDownloadCancel.invoke(soInfo)
            }
        )
        Log.i(
            TAG, "downloadLib -> start download: " +
                    "${request.name}(${soConfig.version})"
        )
        return PlayableAdConfig.dynamicSDKExtension?.downloadService?.createDownloader(request)
            ?: run {
                Log.w(
                    TAG,
                    "downloadLib -> createDownloader failed: ${soInfo.name}(${soConfig.version})"
                )
                // Counted as a failed library, so start() does not wait for it.
                onDownloadFailed.invoke(soInfo, Exception("createDownloader failed"))
                null
            }
    }

    /**
     * Cancels whichever of the three downloaders exist, and logs each cancel() result only for a
     * non-null downloader. A downloader that then reports through onDownloadCancel adds "download
     * cancel" to start()'s exception list, so the overall result becomes a failure.
     */
    fun cancel() {
        val resultSo = curSoDownload?.cancel()
        if (resultSo != null) {
            Log.i(TAG, "cancel so download -> result:$resultSo")
        }
        val resultBasic = curBasicDownload?.cancel()
        if (resultBasic != null) {
            Log.i(TAG, "cancel basic download -> result:$resultBasic")
        }
        val resultCover = curCoverDownload?.cancel()
        if (resultCover != null) {
            Log.i(TAG, "cancel cover download -> result:$resultCover")
        }
    }

    private fun fireSuccess(listener: PreloadDynamicLibListener?) {
        listener?.onSuccess()
    }

    private fun fireFailed(
        listener: PreloadDynamicLibListener?,
        @PreloadDynamicErrorCode errorCode: Int, errorMsg: String
    ) {
        listener?.onFailure(errorCode, errorMsg)
    }

    companion object {
        const val TAG = "SoDownloader"
    }
}
