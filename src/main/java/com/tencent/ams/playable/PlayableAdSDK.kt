/*
 * Holds process-wide state for the playable ad SDK and gates every call into the WePlayable engine
 * on it. preloadDynamicLib fetches the native library through SoManager. init turns InitParams
 * into an InitConfig, calls WePlayableApiFactory.initApi and records the outcome in initSuccess,
 * which most later calls check first. initReporter runs at most once, from whichever of preload or
 * init comes first. The runningPlayableAd map tracks live ads, and cleanCache refuses to run while
 * it is non-empty.
 */
package com.tencent.ams.playable

import android.content.Context
import android.os.SystemClock
import com.tencent.ams.playable.download.SoManager
import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricItem
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import com.tencent.ams.playable.utils.Utils
import com.tencent.wemagic.playable.InitConfig
import com.tencent.wemagic.playable.WePlayableApiFactory
import com.tencent.wemagic.playable.WePlayableErrorCode
import com.tencent.wemagic.playable.WePlayableInitErrorCode
import java.io.File

object PlayableAdSDK : IPlayableAdSDK {

    private const val TAG = "PlayableAdSDK"

    /**
     * Only init writes this. Once it is true, doInit never runs again; a false result lets a later
     * init call retry.
     */
    private var initSuccess: Boolean = false

    /** 上报系统初始化标记 */
    private var reporterInitialized: Boolean? = null

    private var dynamicLibPreloadRunning = false

    internal const val ROOT_NAME = "playable_ad"
    internal const val LIBRARY_NAME = "library.zip"
    internal const val BASIC_PKG_NAME = "MagicNewAdPlayableBasic.wspkg"
    internal const val COVER_PKG_NAME = "MagicNewAdPlayableCover.wspkg"

    /**
     * Both preloadDynamicLib and doInit overwrite this with the application context.
     */
    var appContext: Context? = null
    var dataGetter: DataGetter? = null

    /**
     * When set and present on disk, this directory supplies all three engine files instead of
     * rootPath or the per-file overrides. A non-empty value also satisfies the path check in
     * doInit.
     */
    var innerDynamicLibPath: String? = null

    /**
     * Keyed by playable ID in insertion order. Adding an existing ID replaces the earlier ad.
     */
    private val runningPlayableAd = LinkedHashMap<String, PlayableAd>()

    @Synchronized
    override fun preloadDynamicLib(context: Context, listener: PreloadDynamicLibListener?) {

        // 预加载进行中时不重复执行
        if (dynamicLibPreloadRunning) {
            return
        }

        // Cleared in the SoManager callbacks or when no extension is set, so a second call made
        // while a preload is pending returns at once, and its listener is never called.
        dynamicLibPreloadRunning = true

        Log.i(TAG, "preloadDynamicLib")
        appContext = context.applicationContext
        // 初始化上报系统
        initReporter(appContext!!)

        val dynamicSDKExtension = PlayableAdConfig.dynamicSDKExtension
        if (dynamicSDKExtension == null) {
            Log.w(TAG, "preloadDynamicLib failed, PlayableAdConfig.dynamicSDKExtension is null")
            dynamicLibPreloadRunning = false
            // Code 2 is the failure code reported when no dynamic SDK extension is configured.
            listener?.onFailure(2, "dynamicSDKExtension is null")
            return
        }

        // SoManager gets the application context before preload is asked to start.
        SoManager.init(appContext!!)
        SoManager.preload(object : PreloadDynamicLibListener {
            override fun onSuccess() {
                Log.i(TAG, "preloadDynamicLib onSuccess")
                listener?.onSuccess()
                dynamicLibPreloadRunning = false
            }

            override fun onFailure(errorCode: Int, errorMessage: String) {
                Log.w(TAG, "preloadDynamicLib onFailure, errorCode:$errorCode errorMessage:$errorMessage")
                listener?.onFailure(errorCode, errorMessage)
                dynamicLibPreloadRunning = false
            }
        })
    }

    /**
     * Only the first call has any effect, so PlayableAdConfig.metricEnable is read only at that
     * moment. Changing it afterwards does not turn reporting on or off.
     */
    @Synchronized
    override fun initReporter(context: Context) {
        // 这个方法只允许调用一次
        if (reporterInitialized != null) {
            return
        }

        reporterInitialized = true

        if (!PlayableAdConfig.metricEnable) {
            // 上报系统未启用
            return
        }

        MetricService.init(context)
        MetricService.setReportEnabled(true)
    }

    /**
     * Synchronized, so concurrent calls run one after another, and only the first success does any
     * work. The cost is logged only when doInit actually runs.
     */
    @Synchronized
    override fun init(initParams: InitParams): Boolean {
        Log.i(TAG, "init start, sdk_version: 1.0.4, wemagic_sdk_version: 1.0.4, dynamic_lib_version: 1.0.7")

        val start = SystemClock.elapsedRealtime()

        if (!initSuccess) {
            initSuccess = doInit(initParams)
            Log.i(TAG, "init end, initSuccess: $initSuccess, cost: ${SystemClock.elapsedRealtime() - start}ms")
        }
        return initSuccess
    }

    /**
     * Sets up the context and reporter first, so the start metric and every failure reason can be
     * recorded. It then checks 64-bit support and the paths, prepares the cache and calls the
     * engine. Every failure goes through fireInitFailed before returning false.
     */
    private fun doInit(initParams: InitParams): Boolean {
        Log.i(TAG, "doInit start")

        appContext = initParams.context.applicationContext
        dataGetter = initParams.dataGetter

        // 初始化上报系统
        initReporter(appContext!!)

        MetricService.add(MetricId.CALL_SDK_INIT_START)

        // 只支持64位
        if (!Utils.is64Bit()) {
            fireInitFailed("not support 64bit app")
            return false
        }

        // 检查开发者是否设置
        if (initParams.rootPath.isNullOrEmpty() && innerDynamicLibPath.isNullOrEmpty()) {
            fireInitFailed("rootPath is null")
            return false
        }

        // 初始化框架默认的缓存目录
        PlayableCache.init(appContext!!)
        PlayableCache.cleanOldLogs()

        try {
                Log.i(TAG, "doInit - call WePlayableApiFactory.initApi")
                val callWemagicInitApiStartTime = SystemClock.uptimeMillis()
                val code = WePlayableApiFactory.getInstance().initApi(
                        appContext!!,
                        buildInitConfig(initParams)
                )
                var success = true
                // Only OK counts as success. Each listed code, and any other, sets success to
                // false with its own reason.
                when (code) {
                    WePlayableInitErrorCode.OK -> {
                        MetricService.add(MetricId.CALL_SDK_INIT_SUCCESS)
                    }
                    WePlayableInitErrorCode.DYNAMIC_PACKAGE_INIT_FAIL -> {
                        fireInitFailed("dynamic package init fail")
                        success = false
                    }
                    WePlayableInitErrorCode.PLAYABLE_PACKAGE_NOT_EXIST -> {
                        fireInitFailed("playable package not exist")
                        success = false
                    }
                    WePlayableInitErrorCode.PLAYABLE_PACKAGE_PATH_ERROR -> {
                        fireInitFailed("playable package path error")
                        success = false
                    }
                    else -> {
                        fireInitFailed("unknown error")
                        success = false
                    }
                }
                // The engine call time is recorded for every returned code, tagged success or
                // failed, and flush then sends it along with the failure metrics.
                MetricService.add(
                        MetricItem(
                                MetricId.CALL_SDK_INIT_COST,
                                (SystemClock.uptimeMillis() - callWemagicInitApiStartTime).toDouble(),
                                mapOf("ERROR" to if (success) "success" else "failed")
                        )
                )
                MetricService.flush()
                return success
        } catch (e: Throwable) {
            Log.e("PlayableAdUtils", "", e)
            if (PlayableAdConfig.isDebug) {
                throw e
            }

            MetricService.add(MetricId.CALL_EXCEPTION, tags = mapOf("ERROR" to "msg: , exception: $e"))
            KVReporter.reportError("8000", "msg: , exception: $e")

            fireInitFailed("call wemagic api failed")

            MetricService.flush()
            return false
        }
    }

    /**
     * Example: innerDynamicLibPath "/data/x" exists, so the library path is "/data/x/library.zip"
     * and initParams.libraryPath is ignored. If it is missing and rootPath is "/sd/p" with no
     * basicPkgPath, the basic package path becomes "/sd/p/MagicNewAdPlayableBasic.wspkg". Each of
     * the three files falls back on its own this way.
     */
    private fun buildInitConfig(initParams: InitParams): InitConfig {
        val rootPath = initParams.rootPath

        val localCachePathForWemagic = initParams.cachePath ?: PlayableCache.getFilePath()
        var useInnerDynamicLibPath = false
        var libraryPath: String? = null
        var basicPkgPath: String? = null
        var coverPkgPath: String? = null

        innerDynamicLibPath?.let {
            useInnerDynamicLibPath = checkLibPath(it)
        }
        Log.i(TAG, "buildInitConfig - useInnerDynamicLibPath:$useInnerDynamicLibPath")

        libraryPath = if (useInnerDynamicLibPath) {
            "$innerDynamicLibPath/$LIBRARY_NAME"
        } else {
            initParams.libraryPath ?: "$rootPath/$LIBRARY_NAME"
        }

        basicPkgPath = if (useInnerDynamicLibPath) {
            "$innerDynamicLibPath/$BASIC_PKG_NAME"
        } else {
            initParams.basicPkgPath ?: "$rootPath/$BASIC_PKG_NAME"
        }

        coverPkgPath = if (useInnerDynamicLibPath) {
            "$innerDynamicLibPath/$COVER_PKG_NAME"
        } else {
            initParams.coverPkgPath ?: "$rootPath/$COVER_PKG_NAME"
        }

        Log.i(TAG, "buildInitConfig - libraryPath:$libraryPath basicPkgPath:$basicPkgPath coverPkgPath:$coverPkgPath")

        return InitConfig(
                rootPath,
                localCachePathForWemagic,
                libraryPath,
                basicPkgPath,
                coverPkgPath,
                hostAppID = initParams.hostAppId,
                iLinkAppID = initParams.iLinkAppId,
                debugNet = initParams.debugNet,
                isNeedLogin = initParams.needLogin,
        )
    }

    /**
     * This checks only that the path exists; the three files inside it are not checked.
     */
    private fun checkLibPath(path: String): Boolean {
        val libraryFile = File(path)
        return libraryFile.exists()
    }

    /**
     * Records the reason three ways: as a log line, as a CALL_SDK_INIT_FAILED metric tag and as KV
     * error 10002. Sending the metrics is left to the flush calls in doInit.
     */
    private fun fireInitFailed(reason: String) {
        Log.e(TAG, "fireInitFailed: $reason", null)
        MetricService.add(MetricId.CALL_SDK_INIT_FAILED, tags = mapOf("ERROR" to reason))
        KVReporter.reportError("10002", reason)
    }

    internal fun checkInitSuccess(): Boolean {
        return initSuccess
    }

    /**
     * This passes once initReporter has run, whether or not metrics are enabled.
     */
    private fun checkReporterInit(): Boolean {
        if (reporterInitialized != true) {
            Log.w(TAG, "reporter not initialized")
            return false
        }

        return true
    }

    /**
     * Empty IDs are not stored, so such an ad never blocks cleanCache.
     */
    internal fun addRunningPlayableAd(playableID: String, playableAd: PlayableAd) {
        if (playableID.isNotEmpty()) {
            runningPlayableAd[playableID] = playableAd
        }
    }

    internal fun removeRunningPlayableAd(playableID: String): PlayableAd? {
        return runningPlayableAd.remove(playableID)
    }

    internal fun getRunningPlayableAd(playableID: String): PlayableAd? {
        return runningPlayableAd[playableID]
    }

    internal fun hasRunningPlayableAd(): Boolean {
        return runningPlayableAd.isNotEmpty()
    }

    /**
     * Without a successful init, this returns without ever calling the listener. The engine calls
     * back once per ID. A failure passes the error enum's ordinal as the int code.
     */
    override fun preloadPlayablePkg(playableIDList: Array<out String>, listener: PreloadPkgListener?) {
        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return
        }

        runCatching {
            WePlayableApiFactory.getInstance().preDownloadPlayablePackage(playableIDList) { id, errorCode, errorMsg ->
                if (errorCode == WePlayableErrorCode.OK) {
                    listener?.onSuccess(id)
                } else {
                    listener?.onFailure(id, errorCode.ordinal, errorMsg)
                }
            }
        }.onFailure {
            // Exceptions thrown while starting the download are caught here, not those raised
            // later in the callback. In debug builds they are rethrown; otherwise they are
            // reported under 8000.
            Log.e("PlayableAdUtils", "", it)
            if (PlayableAdConfig.isDebug) {
                throw it
            } else {
                MetricService.add(MetricId.CALL_EXCEPTION, tags = mapOf("ERROR" to "msg: , exception: $it"))
                KVReporter.reportError("8000", "msg: , exception: $it")
            }
        }
    }

    /**
     * Returns false and leaves the cache alone before a successful init, or while any ad is
     * registered as running.
     */
    override fun cleanCache(): Boolean {
        Log.i(TAG, "cleanCache")

        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return false
        }

        if (runningPlayableAd.isNotEmpty()) {
            Log.w(TAG, "cleanCache cancel: exist running playableAd")
            return false
        }

        return PlayableCache.clean()
    }

    /**
     * Items reach MetricService.add after the reporter has run, even if metrics were disabled when
     * it did.
     */
    override fun reportMetric(item: MetricItem) {
        if (!checkReporterInit()) {
            return
        }

        MetricService.add(item)
    }

    override fun requestUploadLogFiles(startTime: Long, endTime: Long) {
        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return
        }

        WePlayableApiFactory.getInstance().requestUploadLogFiles(startTime, endTime)
    }

    /**
     * Returns an empty string until init succeeds.
     */
    override fun getUserId(): String {
        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return ""
        }

        return WePlayableApiFactory.getInstance().userId
    }

    /**
     * Returns an empty string until init succeeds, like getUserId.
     */
    override fun getLogFileDir(): String {
        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return ""
        }

        return WePlayableApiFactory.getInstance().logFileDir
    }

    /**
     * Returns null before a successful init, unlike getWeMagicSDKVersion, which answers at any
     * time.
     */
    override fun getSDKVersion(): String? {
        if (!checkInitSuccess()) {
            Log.w(TAG, "sdk not init success")
            return null
        }

        return "1.0.4"
    }

    /**
     * Needs no init and returns the same constant string on every call.
     */
    override fun getWeMagicSDKVersion(): String {
        return "1.0.4"
    }
}
