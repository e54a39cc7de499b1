/*
 * Adapts the dynamic SDK (dsdk) to the playable DynamicSDKExtension interface. It reads so configs
 * from SoConfigCache for the engine type SoManager.DYNAMIC_LIB_ENGINE_TYPE and converts them field
 * by field into PlayableSoConfig trees, and converts back when a local config is written. Config
 * update callbacks from SoConfigManager are wrapped per playable listener and filtered by engine
 * type. Thread work goes to DynamicUtils and WorkThreadManager pools, and downloads go to
 * DownloadManager. Instances come only from create(), which checks that dsdk is present and recent
 * enough before the private constructor runs.
 */
package com.tencent.ams.playable

import com.tencent.ams.dsdk.cache.SoConfigCache
import com.tencent.ams.dsdk.data.SoConfig
import com.tencent.ams.dsdk.data.SoInfo
import com.tencent.ams.dsdk.data.SoPlatform
import com.tencent.ams.dsdk.download.Download
import com.tencent.ams.dsdk.download.DownloadManager
import com.tencent.ams.dsdk.download.DownloadRequest
import com.tencent.ams.dsdk.fodder.SoConfigManager
import com.tencent.ams.dsdk.utility.DKCoreSetting
import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dsdk.utils.WorkThreadManager
import com.tencent.ams.playable.download.PlayableDownloadService
import com.tencent.ams.playable.download.PlayableDownloader
import com.tencent.ams.playable.download.PlayableDownloaderRequest
import com.tencent.ams.playable.download.PlayableSoConfigUpdateListener
import com.tencent.ams.playable.download.SoManager
import com.tencent.ams.playable.download.data.PlayableSoConfig
import com.tencent.ams.playable.download.data.PlayableSoInfo
import com.tencent.ams.playable.download.data.PlayableSoPlatform
import com.tencent.ams.playable.utils.IThreadUtil
import com.tencent.ams.playable.utils.Utils
import java.util.concurrent.Executor

class DefaultDynamicSDKExtension private constructor() : DynamicSDKExtension {

    /**
     * Maps each registered playable listener to the dsdk wrapper made for it, so unregister can
     * hand SoConfigManager that same wrapper instance; a listener appears as a key at most once.
     */
    private val soConfigUpdateListeners =
        mutableMapOf<PlayableSoConfigUpdateListener, SoConfigManager.OnSoConfigUpdateListener>()

    init {
        // Repeats the presence check from create(), so construction fails with
        // IllegalStateException whenever dsdk is not available.
        if (!Utils.isSupportDKSDK()) {
            throw IllegalStateException("Not support dynamic sdk, you must make project depend on dsdk")
        }
    }

    /**
     * Returns the cached config for the playable engine type, converted to the playable model, or
     * null when the cache holds none.
     */
    override fun getPlayableSoConfig(): PlayableSoConfig? {
        val soConfig = SoConfigCache.getInstance().getSoConfig(SoManager.DYNAMIC_LIB_ENGINE_TYPE)
        return if (soConfig != null) {
            transformSoConfig(soConfig)
        } else {
            null
        }
    }

    /**
     * Same as getPlayableSoConfig, but reads through getNewSoConfig instead of getSoConfig.
     */
    override fun getPlayableNewConfig(): PlayableSoConfig? {
        val newSoConfig = SoConfigCache.getInstance().getNewSoConfig(SoManager.DYNAMIC_LIB_ENGINE_TYPE)
        return if (newSoConfig != null) {
            transformSoConfig(newSoConfig)
        } else {
            null
        }
    }

    /**
     * Copies the four fields and maps each platform; a null platform list stays null, while a null
     * element inside it throws NullPointerException through the !! operator.
     */
    private fun transformSoConfig(soConfig: SoConfig): PlayableSoConfig {
        return PlayableSoConfig(
            soConfig.engineType,
            soConfig.version,
            soConfig.isForceUpdate,
            soConfig.platforms?.map { transformSoPlatform(it!!) }
        )
    }

    override fun compareVersion(version1: String, version2: String): Int {
        return DynamicUtils.compareVersion(version1, version2)
    }

    /**
     * Same rule one level down: a null soList stays null, and a null SoInfo entry throws.
     */
    private fun transformSoPlatform(soPlatform: SoPlatform): PlayableSoPlatform {
        return PlayableSoPlatform(
            soPlatform.abi,
            soPlatform.soList?.map { transformSoInfo(it!!) }
        )
    }

    private fun transformSoInfo(soInfo: SoInfo): PlayableSoInfo {
        return PlayableSoInfo(
            soInfo.name,
            soInfo.url,
            soInfo.md5,
            soInfo.priority
        )
    }

    override fun getThreadUtil(): IThreadUtil {
        return object : IThreadUtil {

            override fun runOnUIThread(runnable: Runnable, delay: Long?) {
                // A null delay is passed on as 0.
                DynamicUtils.runOnUiThread(runnable, delay ?: 0)
            }

            override fun runOnAsyncThread(runnable: Runnable) {
                DynamicUtils.runOnAsyncThread(runnable)
            }

            override fun runImmediateTask(task: Runnable) {
                WorkThreadManager.getInstance().immediateThreadPool.execute(task)
            }

            override fun runHighPriorityTask(task: Runnable) {
                WorkThreadManager.getInstance().cachedThreadPool.execute(task)
            }

            override fun runLowPriorityTask(task: Runnable) {
                WorkThreadManager.getInstance().backgroundThreadPool.execute(task)
            }

            override fun getImmediateThreadPool(): Executor {
                return WorkThreadManager.getInstance().immediateThreadPool
            }

            override fun getHighPriorityThreadPool(): Executor {
                return WorkThreadManager.getInstance().cachedThreadPool
            }

            override fun getLowPriorityThreadPool(): Executor {
                return WorkThreadManager.getInstance().backgroundThreadPool
            }
        }
    }

    override fun registerOnSoConfigUpdateListener(listener: PlayableSoConfigUpdateListener) {
        // Registering the same listener twice is ignored, so it is never wrapped or registered
        // with SoConfigManager more than once.
        if (!soConfigUpdateListeners.containsKey(listener)) {
            // The wrapper skips a null list, null entries and configs of other engine types, and
            // calls onUpdated once per matching config, so a list holding two matching configs
            // gives two calls.
            val soConfigListener = SoConfigManager.OnSoConfigUpdateListener { soConfigs ->
                if (soConfigs != null) {
                    for (soConfig in soConfigs) {
                        if (soConfig != null && soConfig.engineType == SoManager.DYNAMIC_LIB_ENGINE_TYPE) {
                            listener.onUpdated(transformSoConfig(soConfig))
                        }
                    }
                }
            }
            soConfigUpdateListeners[listener] = soConfigListener
            SoConfigManager.getInstance().registerOnSoConfigUpdateListener(soConfigListener)
        }
    }

    override fun unregisterOnSoConfigUpdateListener(listener: PlayableSoConfigUpdateListener) {
        // Removing first makes an unknown or already unregistered listener a no-op.
        val soConfigListener = soConfigUpdateListeners.remove(listener)
        if (soConfigListener != null) {
            SoConfigManager.getInstance().unregisterOnSoConfigUpdateListener(soConfigListener)
        }
    }

    override fun updateSoConfig() {
        SoConfigManager.getInstance().updateSoConfig()
    }

    override fun updateLocalSoConfig(config: PlayableSoConfig) {
        // Converts back with transformPlayableSoConfig and hands the resulting SoConfig to
        // SoConfigCache.updateSoConfig.
        SoConfigCache.getInstance().updateSoConfig(transformPlayableSoConfig(config))
    }

    override fun getDownloadService(): PlayableDownloadService {
        // Returns a fresh, stateless service on each call.
        return PlayableDownloadServiceImpl()
    }

    /**
     * Reverse of transformSoConfig: null lists stay null, and list elements are not null-asserted
     * here.
     */
    private fun transformPlayableSoConfig(config: PlayableSoConfig): SoConfig {
        val soConfig = SoConfig()
        soConfig.engineType = config.engineType
        soConfig.version = config.version
        soConfig.isForceUpdate = config.isForceUpdate
        soConfig.platforms = config.platforms?.map { transformPlayableSoPlatform(it) }
        return soConfig
    }

    private fun transformPlayableSoPlatform(platform: PlayableSoPlatform): SoPlatform {
        val soPlatform = SoPlatform()
        soPlatform.abi = platform.abi
        soPlatform.soList = platform.soList?.map { transformPlayableSoInfo(it) }
        return soPlatform
    }

    private fun transformPlayableSoInfo(info: PlayableSoInfo): SoInfo {
        val soInfo = SoInfo()
        soInfo.name = info.name
        soInfo.url = info.url
        soInfo.md5 = info.md5
        soInfo.priority = info.priority
        return soInfo
    }

    companion object {
        /**
         * Fails with IllegalStateException if dsdk is missing, or if Utils.compareDate ranks
         * DKCoreSetting.getSdkVersion() below "250617"; otherwise it returns a new instance on
         * each call, so listener registrations are not shared between instances.
         */
        @Throws(IllegalStateException::class)
        fun create(): DefaultDynamicSDKExtension {
            if (!Utils.isSupportDKSDK()) {
                throw IllegalStateException("Not support dynamic sdk, you must make project depend on dsdk")
            }
            val sdkVersion = DKCoreSetting.getSdkVersion()
            if (Utils.compareDate(sdkVersion, "250617") < 0) {
                throw IllegalStateException("dsdk version is too low, you must upgrade sdk after 250617")
            }
            return DefaultDynamicSDKExtension()
        }
    }

    /**
     * Each createDownloader call wraps the request in a new PlayableDownloaderImpl.
     */
    class PlayableDownloadServiceImpl : PlayableDownloadService {

        override fun createDownloader(request: PlayableDownloaderRequest): PlayableDownloader {
            return PlayableDownloaderImpl(request)
        }
    }

    /**
     * Builds the dsdk DownloadRequest from the playable request and obtains its Download in the
     * constructor; start and cancel only delegate to that Download.
     */
    class PlayableDownloaderImpl(request: PlayableDownloaderRequest) : PlayableDownloader {

        private val download: Download

        init {
            val downloadRequest = DownloadRequest.Builder()
                .setUrl(request.url)
                .setFolder(request.folder)
                .setName(request.name)
                .setFileMd5(request.fileMd5)
                .setDownloadExecutor(request.downloadExecutor)
                .build()
            // Each dsdk callback forwards to the matching optional lambda on the request, so a
            // lambda left null makes that event a no-op.
            download = DownloadManager.getInstance().download(downloadRequest, object : Download.Callback {
                override fun onDownloadStart() {
                    request.onDownloadStart?.invoke()
                }

                override fun onDownloadComplete() {
                    request.onDownloadComplete?.invoke()
                }

                override fun onCancelled() {
                    request.onDownloadCancel?.invoke()
                }

                override fun onDownloadProgress(total: Long, length: Long) {
                    // Arguments keep dsdk's order: total first, then length.
                    request.onDownloadProgress?.invoke(total, length)
                }

                override fun onDownloadFailed(e: Exception?) {
                    request.onDownloadFailed?.invoke(e)
                }
            })
        }

        override fun start() {
            download.start()
        }

        override fun cancel() {
            download.cancel()
        }
    }
}
