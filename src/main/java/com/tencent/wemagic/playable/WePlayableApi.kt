/*
 * Implements the playable API on top of a shared initializer, native bindings and a login library.
 * initApi must run first: it sets up the shared runtime and native layer, checks that both package
 * files exist, stores the login app id, optionally logs in, and forwards process start and stop to
 * native code. startWePlayable builds one WePlayableEnv per playableId on the main thread, logs
 * in, and only after both succeed stores the env in the shared map. destroyWePlayable and
 * sendEventToWePlayable look up that map, sendMsgToHost goes to the single listener, and the
 * remaining methods pass straight through to native calls.
 */
package com.tencent.wemagic.playable

import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.LogLevel
import com.tencent.wemagic.common.MBGlobalConfig
import com.tencent.wemagic.common.MBInitializer
import com.tencent.wemagic.common.auth.ILinkJNI
import com.tencent.wemagic.playable.jni.WePlayableJNI
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class WePlayableApi : IWePlayableApi {

    companion object {
        const val TAG = "WeMagic.WePlayableApi"
        const val NATIVE_EVENT_NAME = "onAdNativeAction"
    }

    /**
     * Holds only envs whose start and login both succeeded; destroyWePlayable removes them. Reads
     * such as the duplicate check and sendEventToWePlayable are not posted to the main thread, so
     * they can run on any thread.
     */
    private val playableEnvMutableMap = ConcurrentHashMap<String, WePlayableEnv>()
    /**
     * Only one listener at a time: setEventListener replaces it, and null makes sendMsgToHost
     * return false.
     */
    private var eventListener : WePlayableEventListener? = null
    /**
     * Assigned by initApi only after both package checks pass, so startWePlayable's login throws
     * UninitializedPropertyAccessException unless such an initApi call happened first.
     */
    private lateinit var ilinkAppId: String

    /**
     * Native hooks invoked by the process lifecycle observer registered in initApi.
     */
    private external fun notifyProcessStartMessage()
    private external fun notifyProcessStopMessage()

    override fun initApi(
        context: Context,
        initConfig: InitConfig
    ): WePlayableInitErrorCode {
        // Any result other than SUCCESS aborts initApi before native init, and logging is fixed at
        // INFO.
        val initializeResult = MBInitializer.initializeIfNeeded(
            context,
            MBGlobalConfig(
                initConfig.rootPath,
                initConfig.cachePath, LogLevel.INFO,
                initConfig.debugNet,
                initConfig.debugIp,
                initConfig.hostAppId,
                initConfig.libraryPath
            )
        )
        if (initializeResult != MBInitializer.InitializeResult.SUCCESS) {
            Log.e(TAG, "initializeIfNeeded failed, result: $initializeResult")
            return WePlayableInitErrorCode.DYNAMIC_PACKAGE_INIT_FAIL
        }
        // Native init runs before the package checks, so it has already happened even when initApi
        // returns a package error.
        WePlayableJNI.init()
        val checkPlayableCoverWspkgFile = File(initConfig.playableCoverWspkgFilePath)
        val checkPlayableBasicWspkgFile = File(initConfig.playableBasicWspkgFilePath)
        // Order decides the code: a missing path gives PLAYABLE_PACKAGE_NOT_EXIST, while a path
        // that exists but is a directory passes this check and gives PLAYABLE_PACKAGE_PATH_ERROR
        // below.
        if (!checkPlayableCoverWspkgFile.exists()
            || !checkPlayableBasicWspkgFile.exists()) {
            Log.e(TAG, "playableCoverWspkgFilePath or playableBasicWspkgFilePath not exist")
            return WePlayableInitErrorCode.PLAYABLE_PACKAGE_NOT_EXIST
        } else if (!checkPlayableCoverWspkgFile.isFile
            || !checkPlayableBasicWspkgFile.isFile) {
            Log.e(TAG, "playableCoverWspkgFilePath or playableBasicWspkgFilePath not exist")
            return WePlayableInitErrorCode.PLAYABLE_PACKAGE_PATH_ERROR
        }
        // Arguments go cover path first, then basic path.
        WePlayableJNI.initApi(context, initConfig.cachePath,
            initConfig.playableCoverWspkgFilePath, initConfig.playableBasicWspkgFilePath)
        ilinkAppId = initConfig.ilinkAppId
        if (initConfig.needLogin) {
            Log.i(TAG, "initApi Login ilink with appId:${ilinkAppId}")
            // The login outcome is only logged; initApi's return value does not depend on it.
            ILinkJNI.visitorLogin(ilinkAppId) { errorCode, errorMsg ->
                if (errorCode != 0) {
                    Log.e(TAG, "Login ilink failed ilinkAppId:${ilinkAppId} errCode:$errorCode errMsg:$errorMsg")
                } else {
                    Log.i(TAG, "Login ilink success, :${ilinkAppId}")
                }
            }
        }
        // Of all the lifecycle callbacks, only process onStart and onStop reach native code.
        val taskToRun = {
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                }

                override fun onStart(owner: LifecycleOwner) {
                    notifyProcessStartMessage()
                }

                override fun onPause(owner: LifecycleOwner) {
                }

                override fun onResume(owner: LifecycleOwner) {
                }

                override fun onStop(owner: LifecycleOwner) {
                    notifyProcessStopMessage()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                }

            })
        }
        // Lifecycle observers must be added on the main thread; when posted, initApi returns OK
        // before the observer is registered.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "initApi Lifecycle listener must be called on main thread")
            MBInitializer.runOnMainThread {
                taskToRun()
            }
        } else {
            taskToRun()
        }
        return WePlayableInitErrorCode.OK
    }

    override fun preDownloadPlayablePackage(
        playableId: Array<String>,
        callback: PredownloadPlayablePackageResultCallback
    ) {
    }

    /**
     * 启动样式，非main线程调用时会post到main线程执行，结果通过callback返回。
     *
     * @param playableId 广告位ID
     * @param adQuery 广告Query
     * @param container 广告容器
     * @param callback 结果回调
     */
    override fun startWePlayable(
        playableId: String,
        adQuery: String?,
        container: ViewGroup,
        callback: StartWePlayableResultCallback
    ) {
        // Only registered envs count, so an id whose start or login is still pending is not
        // rejected here.
        if (playableEnvMutableMap.containsKey(playableId)) {
            // 相同Id的样式禁止重复添加，需要先destroy后再重现绑定
            callback.onResult(playableId, WePlayableErrorCode.PLAYABLE_ID_EXIST_ERROR, "")
            return
        }
        val env = WePlayableEnv(playableId, container)
        // Always executed on the main thread, either directly or posted, so callback may fire
        // after this method returns.
        val taskToAddFragment = {
            val result = env.start(adQuery)
            if (result != WePlayableErrorCode.OK) {
                callback.onResult(playableId, result, "")
            } else {
                // Each start logs in again; on failure the env is destroyed and never registered.
                ILinkJNI.visitorLogin(ilinkAppId) { errorCode, errorMsg ->
                    if (errorCode != 0) {
                        env.destroy()
                        Log.e(TAG, "Login ilink failed ilinkAppId:${ilinkAppId} errCode:$errorCode errMsg:$errorMsg")
                        callback.onResult(playableId, WePlayableErrorCode.LOGIN_ERROR, "errorCode:$errorCode errMsg:$errorMsg")
                    } else {
                        // The login-status event is sent before the env becomes reachable through
                        // the map, then the caller gets OK.
                        env.sendEventToPlayableBiz("onLoginStatusChange", "{\"loginStatus\":true}")
                        playableEnvMutableMap[playableId] = env
                        callback.onResult(playableId, WePlayableErrorCode.OK, "")
                    }
                }
            }
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.w(TAG, "startWePlayable is not in main thread, post to main thread")
            MBInitializer.runOnMainThread {
                taskToAddFragment()
            }
        } else {
            taskToAddFragment()
        }
    }

    override fun destroyWePlayable(playableId: String) {
        // An unknown id is a no-op: the safe call skips destroy and remove finds nothing.
        val taskToRemoveFragment: () -> Unit = {
            playableEnvMutableMap[playableId]?.destroy()
            playableEnvMutableMap.remove(playableId)
        }
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Log.w(TAG, "destroyWePlayable called from non-main thread, will post to main thread")
            MBInitializer.runOnMainThread {
                taskToRemoveFragment()
            }
        } else {
            taskToRemoveFragment()
        }
    }

    override fun setEventListener(listener: WePlayableEventListener?) {
        eventListener = listener
    }

    /**
     * 发送消息给host
     * @param playableId 目标ePlayableId
     * @param eventType 发送的具体事件
     * @param eventData 具体事件数据，可能为null
     * @return true表示成功
     */
    override fun sendMsgToHost(
        playableId: String,
        eventType: WePlayableEvent,
        eventData: String?
    ): Boolean {
        // Reads the field once into a local so the null check and the call use the same listener,
        // even if setEventListener runs in between.
        val eventListener = this.eventListener
        if (eventListener == null) {
            Log.e(TAG, "eventListener is null")
            return false
        }
        // A null payload is delivered as an empty string, so the listener never receives null.
        if (eventData == null) {
            eventListener.onEvent(playableId, eventType, "")
        } else {
            eventListener.onEvent(playableId, eventType, eventData)
        }
        // True only means a listener was present and invoked.
        return true
    }

    /**
     * 以NATIVE_EVENT_NAME事件名发送事件给样式
     * @param playableId 目标ePlayableId
     * @param eventData 具体的事件信息
     */
    override fun sendEventToWePlayable(playableId: String, eventData: String) {
        // Ids still starting or already destroyed are not in the map, so events to them are only
        // logged.
        val env = playableEnvMutableMap[playableId]
        if (env != null) {
            env.sendEventToPlayableBiz(NATIVE_EVENT_NAME, eventData)
        } else {
            Log.e(TAG, "playableId $playableId not found")
        }
    }

    /**
     * This and the methods below delegate directly to native calls with no checks.
     */
    override fun kvReportForApp(logId: Int, logStr: String) {
        WePlayableJNI.kvReportForApp(logId, logStr)
    }

    override fun requestUploadLogFiles(startTime: Long, endTime: Long) {
        ILinkJNI.uploadLog(startTime, endTime)
    }

    override fun getUserId(): String {
        return ILinkJNI.getUserId()
    }

    override fun getLogFileDir(): String {
        return ILinkJNI.getLogDir()
    }
}
