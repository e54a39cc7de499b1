/*
 * Manages the download and selection of the dynamic native library. Both preload and config-update
 * callbacks go through updateLibConfig, which either reuses the installed version or passes a
 * newer config to downloadLib. downloadLib keeps one SoDownloader at a time in curDownloader and
 * replaces it only for a higher version. On success, curSoConfig is set and that version's
 * directory under filePath is published as PlayableAdSDK.innerDynamicLibPath. Older directories
 * are pruned off-thread. init must run first so that filePath exists; a preload that finds no
 * usable config parks its listener in curListener until onUpdated delivers an install result.
 */
package com.tencent.ams.playable.download

import android.content.Context
import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.PlayableAdSDK
import com.tencent.ams.playable.PreloadDynamicLibListener
import com.tencent.ams.playable.download.data.PlayableSoConfig
import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.ThreadUtil
import com.tencent.ams.playable.utils.Utils
import java.io.File

object SoManager : PlayableSoConfigUpdateListener {
    const val TAG = "SoManager"
    const val ABI_SO = "playable-so"
    const val ABI_BASIC = "playable-basic"
    const val ABI_COVER = "playable-cover"
    const val DYNAMIC_LIB_PATH = "dynamic_lib"
    const val DYNAMIC_LIB_ENGINE_TYPE = 3

    /**
     * Single active download, written only by downloadLib and clearDownloader, which are both
     * synchronized on this object and so share one lock.
     */
    private var curDownloader: SoDownloader? = null
    private var filePath: String? = null
    /**
     * Listener from a preload that had no usable config; the next onUpdated result answers it and
     * then sets it back to null.
     */
    internal var curListener: PreloadDynamicLibListener? = null
    /**
     * Config of the installed library; its version names the subdirectory used as the lib path.
     */
    internal var curSoConfig: PlayableSoConfig? = null
    /**
     * Config being handled by onUpdated, kept so that repeated updates for that version are
     * dropped until it finishes.
     */
    private var curUpdatingConfig: PlayableSoConfig? = null

    fun init(appContext: Context) {
        // Registration happens on every call, but filePath is fixed by the first call; before
        // init, filePath is null and no lib path can be resolved.
        PlayableAdConfig.dynamicSDKExtension?.registerOnSoConfigUpdateListener(this)
        if (filePath.isNullOrEmpty()) {
            // Each installed version gets its own subdirectory here, e.g.
            // <filesDir>/playable_ad/dynamic_lib/1.0.8.
            filePath = File(appContext.filesDir, "playable_ad/$DYNAMIC_LIB_PATH").absolutePath
        }
    }

    fun preload(listener: PreloadDynamicLibListener?) {
        var soConfig = PlayableAdConfig.dynamicSDKExtension?.playableSoConfig
        val newConfig = PlayableAdConfig.dynamicSDKExtension?.playableNewConfig
        // With no current config, or a newer one supplied, the new one is used; versions below
        // 1.0.7 are still refused in the branch below.
        if (soConfig == null) {
            soConfig = newConfig
        } else if (newConfig != null && newConfig.isNewerThan(soConfig)) {
            soConfig = newConfig
        }
        MetricService.add(MetricId.CALL_PRELOAD_START)
        // Only configs at 1.0.7 or above are installed; updateLibConfig checks the same bound
        // again because onUpdated also reaches it.
        if (soConfig != null && compareVersion(
                soConfig.version,
                "1.0.7"
            ) >= 0
        ) {
            // 安装
            updateLibConfig(
                soConfig,
                object : PreloadDynamicLibListener {
                    // Both outcomes are passed to the caller first and then recorded as metrics.
                    override fun onSuccess() {
                        listener?.onSuccess()
                        MetricService.add(MetricId.CALL_PRELOAD_SUCCESS)
                    }

                    override fun onFailure(errorCode: Int, errorMessage: String) {
                        listener?.onFailure(errorCode, errorMessage)
                        reportPreloadFailed(errorCode, errorMessage)
                    }

                })
        } else {
            if (soConfig == null) {
                Log.w(TAG, "preload failed -> config null")
            } else {
                Log.w(
                    TAG,
                    "preload failed -> version invalid soConfig.version:${soConfig.version}, DYNAMIC_LIB_VERSION:1.0.7"
                )
            }
            // Error code 2 is the same code the version check in updateLibConfig uses.
            reportPreloadFailed(
                2,
                "config null or version invalid"
            )
            // Requests a fresh config; when it arrives through onUpdated, the stored curListener
            // receives the outcome of that install instead of an answer now.
            PlayableAdConfig.dynamicSDKExtension?.updateSoConfig()
            curListener = listener
        }
    }

    internal fun reportPreloadFailed(errorCode: Int, errorMessage: String?) {
        // Code and message are joined into one tag string, e.g. "errorCode: 4, errorMessage:
        // dynamic lib not ready".
        val errorMsg = "errorCode: $errorCode, errorMessage: $errorMessage"
        MetricService.add(
            MetricId.CALL_PRELOAD_FAILED,
            tags = mutableMapOf("ERROR" to errorMsg)
        )
    }

    /**
     * 动态依赖库是否就绪
     */
    fun isDynamicLibReady(): Boolean {
        // Refreshes the path first, so readiness reflects what is on disk for curSoConfig right
        // now.
        updateInnerDynamicLibPath()
        return !PlayableAdSDK.innerDynamicLibPath.isNullOrEmpty()
    }

    internal fun updateInnerDynamicLibPath() {
        if (filePath.isNullOrEmpty()) {
            Log.w(TAG, "updateInnerDynamicLibPath -> filePath is null")
            return
        }
        if (curSoConfig == null) {
            Log.w(TAG, "updateInnerDynamicLibPath -> curSoConfig is null")
            return
        }
        // Example: version 1.0.8 gives <filePath>/1.0.8.
        val libPath = "$filePath/${curSoConfig!!.version}"
        // A missing version directory clears the path, so the lib does not count as ready.
        PlayableAdSDK.innerDynamicLibPath = libPath.takeIf { Utils.isFileExist(it) }
        Log.i(TAG, "updateInnerDynamicLibPath -> libPath=$libPath")
    }

    /**
     * 依赖库配置信息更新回调
     *
     * @param config 配置信息
     */
    override fun onUpdated(config: PlayableSoConfig) {
        // 防止重复下载
        if (config.isSame(curUpdatingConfig)) {
            Log.w(TAG, "onUpdated -> same config updating: ${config.version}")
            return
        }
        // Set before the install starts, so a second callback with the same version is ignored
        // meanwhile; both result paths reset it to null.
        curUpdatingConfig = config
        updateLibConfig(config, object : PreloadDynamicLibListener {
            override fun onSuccess() {
                Log.i(TAG, "onUpdated -> onSuccess")
                curListener?.onSuccess()
                curListener = null
                curUpdatingConfig = null
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                // Only a parked preload listener is told and the failure logged; with none, the
                // failure just resets curUpdatingConfig.
                curListener?.let {
                    Log.w(
                        TAG,
                        "onUpdated -> onFailure errorCode=$errorCode, errorMessage=$errorMessage"
                    )
                    it.onFailure(errorCode, errorMessage)
                    curListener = null
                }
                curUpdatingConfig = null
            }
        })
    }

    /**
     * 动态依赖库下载
     *
     * @param config 配置信息
     * @param listener 回调
     */
    private fun updateLibConfig(
        config: PlayableSoConfig,
        listener: PreloadDynamicLibListener? = null
    ) {
        Log.i(TAG, "updateSoConfig -> config=$config")
        // Versions below 1.0.7 fail with code 2 before any download starts.
        if (compareVersion(config.version, "1.0.7") < 0) {
            Log.w(
                TAG,
                "updateSoConfig -> version invalid soConfig.version:${config.version}, DYNAMIC_LIB_VERSION:1.0.7"
            )
            listener?.onFailure(
                2,
                "version invalid"
            )
            return
        }
        // isNewerThan is true when nothing is installed yet, so the first valid config always
        // leads to a download.
        if (config.isNewerThan(curSoConfig)) {
            // 新配置
            Log.i(
                TAG,
                "updateSoConfig -> config change(${curSoConfig?.version} -> ${config.version})"
            )
            downloadLib(config, object : PreloadDynamicLibListener {
                override fun onSuccess() {
                    // Clearing first lets a later request for this version start a new download;
                    // curSoConfig must be set before updateInnerDynamicLibPath, which builds the
                    // path from it.
                    clearDownloader(config)
                    curSoConfig = config
                    updateInnerDynamicLibPath()
                    // Persisting the config and pruning run as a background task, so
                    // listener.onSuccess below can fire before either has finished.
                    ThreadUtil.runHighPriorityTask {
                        // 配置更新到文件
                        PlayableAdConfig.dynamicSDKExtension?.updateLocalSoConfig(config)
                        // 可在子线程执行
                        try {
                            clearOldLib()
                        } catch (e: Throwable) {
                            Log.e("PlayableAdUtils", "", e)
                            // Debug builds rethrow the cleanup error; other builds record it as an
                            // exception metric and an error report instead.
                            if (PlayableAdConfig.isDebug) {
                                throw e
                            } else {
                                val errorMsg = "msg: , exception: $e"
                                MetricService.add(MetricId.CALL_EXCEPTION, tags = mutableMapOf("ERROR" to errorMsg))
                                KVReporter.reportError("8000", errorMsg)
                            }
                        }
                    }
                    listener?.onSuccess()
                }

                override fun onFailure(errorCode: Int, errorMessage: String) {
                    clearDownloader(config)
                    listener?.onFailure(errorCode, errorMessage)
                }
            })
        } else {
            // The version is the same as or older than the installed one, so nothing is
            // downloaded; the result depends only on whether the current version's directory
            // exists, and a missing one fails with code 4.
            Log.d(TAG, "updateSoConfig -> config not change")
            if (isDynamicLibReady()) {
                Log.i(TAG, "updateSoConfig -> dynamic lib ready")
                listener?.onSuccess()
            } else {
                listener?.onFailure(
                    4,
                    "dynamic lib not ready"
                )
            }
        }
    }

    /**
     * 下载动态库
     *
     * @param config 配置信息
     * @param listener 下载回调
     */
    @Synchronized
    private fun downloadLib(config: PlayableSoConfig, listener: PreloadDynamicLibListener?) {
        Log.i(TAG, "downloadLib -> config=${config.version}")
        // Read once under the lock; clearDownloader takes the same lock, so a finishing download
        // cannot clear this field during the checks below.
        val downloader = curDownloader
        // A higher version cancels the running download and replaces it. The same version returns
        // without a callback on this listener while it runs; only the running downloader's
        // listener is told.
        if (config.isNewerThan(downloader?.soConfig)) {
            // 新配置
            downloader?.let {
                // 取消掉原来的下载
                it.cancel()
                Log.w(TAG, "downloadLib -> cancel old downloader: ${it.soConfig?.version}")
            }
        } else if (config.isSame(downloader?.soConfig)) {
            // 相同配置（不重复下载）
            Log.w(TAG, "downloadLib -> same download is running: ${config.version}")
            return
        }
        // The new downloader is stored before it starts, so a later call for the same version
        // returns at the same-version check.
        SoDownloader(config, listener, this.filePath).apply {
            curDownloader = this
            // Runs on the shared pool when one exists, otherwise on a new thread.
            ThreadUtil.immediateThreadPool?.execute {
                this.start()
            } ?: Thread {
                this.start()
            }.start()
        }
    }

    /**
     * Forgets the finished downloader of this config, so the same version can be downloaded again;
     * a newer downloader that replaced it is kept.
     */
    @Synchronized
    private fun clearDownloader(config: PlayableSoConfig) {
        // Compared by reference rather than by version, so a different config object with the same
        // version leaves the field set.
        if (curDownloader?.soConfig === config) {
            curDownloader = null
        }
    }

    /**
     * 清理旧动态库(保留版本号最大的两个)
     */
    internal fun clearOldLib() {
        // Only subdirectories named as three dot-separated numbers are considered, so other
        // entries are never removed, and nothing is deleted with two or fewer of them. Example:
        // 1.0.7, 1.0.8, 1.0.9 and 1.1.0 sort descending as 1.1.0, 1.0.9, 1.0.8, 1.0.7 when
        // compareVersion orders by number, and dropping the first two deletes 1.0.8 and 1.0.7.
        val targetDir = File(filePath)
        if (!targetDir.exists() || !targetDir.isDirectory) {
            Log.w(TAG, "clearOldLib failed -> invalid targetDir=$targetDir")
            return
        }
        // 获取所有子目录
        targetDir.listFiles()?.filter { file: File ->
            file.isDirectory && file.name.matches(Regex("\\d+\\.\\d+\\.\\d+"))
        }?.takeIf(List<File>::isNotEmpty) // 确保存在有效目录
            ?.toList()
            ?.takeIf {
                // 当目录个数大于两个时
                it.size > 2
            }?.map { file: File ->
                file to file.name // 保留原始目录对象
            }
            ?.sortedWith { a: Pair<File, String?>, b: Pair<File, String?> ->
                // 使用版本比较器排序（降序）
                compareVersion(b.second, a.second)
            }
            // 跳过前两个版本
            ?.drop(2)
            // 遍历封装后的列表
            ?.forEach { entry: Pair<File, String?> ->
                val (dir, name) = entry
                // 递归删除版本目录
                if (dir.deleteRecursively()) {
                    Log.i(TAG, "clearOldLib -> delete old version: $name")
                } else {
                    // A failed delete is only logged, and the remaining directories are still
                    // tried.
                    Log.w(TAG, "clearOldLib -> delete old version failed: $name")
                }
            }
    }
}
