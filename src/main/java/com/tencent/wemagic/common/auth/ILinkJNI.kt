/*
 * Bridges login, logout, auth checks and log upload to a native library that is loaded when the
 * object is first used. Each asynchronous call stores its Kotlin callback under a fresh integer id
 * and passes that id to a native method. Native code later calls onAuthCallbackFromNative with the
 * same id, and the callback is removed from the map and run on the main thread. The id counter and
 * callback map are shared state, guarded by synchronizing on the object.
 */
package com.tencent.wemagic.common.auth

import com.tencent.wemagic.common.DynamicPkgLoader
import com.tencent.wemagic.common.MBInitializer

/**
 * 鉴权接口
 */

object ILinkJNI {
    private var authReqId: Int = 0
    private val authCallbacks = HashMap<Int, (Int, String) -> Unit>()

    init {
        // Runs when the object is first accessed, so the library is loaded before any external
        // method here can be reached.
        DynamicPkgLoader.loadLibrary("ilink2")
    }

    @JvmStatic
    external fun initializeILink(filesRootDir: String, cacheRootDir: String, enableConsole: Boolean, logLevel: Int, debugNet: Boolean, debugIp: String)

    // 匿名登录
    fun visitorLogin(ilinkAppId: String, loginCallback: (Int, String) -> Unit) {
        nativeVisitorLogin(generateCallbackId(loginCallback), ilinkAppId)
    }

    // 第三方登录
    fun thirdAppLogin(ilinkAppId: String, authCode: String, customBuffer: String = "", loginCallback: (Int, String) -> Unit) {
        nativeThirdAppLogin(generateCallbackId(loginCallback), ilinkAppId, authCode, customBuffer)
    }

    // 鉴权检测完成回调，正常就是0
    fun checkAuth(checkAuthCallback: (AuthState) -> Unit) {
        // Any nonzero error code becomes AUTH_NO_AUTH and the message is dropped; AUTH_UNKNOWN is
        // never produced here.
        nativeCheckAuth(generateCallbackId() { errCode, _ ->
            if (errCode == 0) {
                checkAuthCallback(AuthState.AUTH_OK)
            } else {
                checkAuthCallback(AuthState.AUTH_NO_AUTH)
            }
        })
    }

    fun logout(logoutCallback: (Int, String) -> Unit) {
        nativeLogout(generateCallbackId(logoutCallback))
    }

    fun uploadLog(startTime: Long, endTime: Long) {
        nativeUploadLog(startTime, endTime)
    }

    fun getUserId(): String {
        return nativeGetUserId()
    }

    fun getLogDir(): String {
        return nativeGetLogDir()
    }

    fun TestUDRCheck() {
        nativeTestUDRCheck()
    }

    fun TestUDRPeriodCheck() {
        nativeTestUDRPeriodCheck()
    }

    fun TestUDRClean() {
        nativeTestUDRClean()
    }

    private fun generateCallbackId(callback: (Int, String) -> Unit): Int {
        var id = 0
        synchronized(this) {
            // Ids start at 1 and increase by one per request; the callback is stored before the
            // native call, so an early reply still finds it.
            authReqId += 1
            id = authReqId
            authCallbacks[id] = callback
        }
        return id
    }

    @JvmStatic
    fun onAuthCallbackFromNative(reqId: Int, errCode: Int, errMsg: String) {
        var callback: ((Int, String) -> Unit)? = null
        synchronized(this) {
            // Removing the entry makes each callback run at most once; an unknown or repeated
            // reqId finds null and nothing is invoked.
            callback = authCallbacks.remove(reqId)
        }

        // The callback is delivered on the main thread whichever thread the native side calls
        // from.
        MBInitializer.runOnMainThread {
            callback?.invoke(errCode, errMsg)
        }
    }

    private external fun nativeGetLogDir(): String

    private external fun nativeGetUserId(): String

    private external fun nativeLogout(reqId: Int)

    // 访客登录
    private external fun nativeVisitorLogin(reqId: Int, ilinkAppId: String)

    // 第三方登录
    private external fun nativeThirdAppLogin(reqId: Int, ilinkAppId: String, authCode: String, customBuffer: String)

    // 检测鉴权是否通过
    private external fun nativeCheckAuth(reqId: Int)

    // 上传日志
    private external fun nativeUploadLog(startTime: Long, endTime: Long)

    private external fun nativeTestUDRCheck();

    private external fun nativeTestUDRPeriodCheck();

    private external fun nativeTestUDRClean();
}
