/*
 * Connects a native cover environment to an Android FrameLayout and registers a fixed set of JS
 * API handlers for text, image, cover-animation, playable-view, text-measure and send-to-host
 * calls. start builds an MBJsApiAdapter with those handler class names, passes the names to
 * nativeCreateCoverEnv and keeps the returned handle in envId, where 0 means no environment.
 * File-path, bitmap and event calls pass that handle into native code. Async JS API calls go to
 * the adapter. Every cover-view lookup resolves to one lazily built wrapper around the container.
 * destroy tears down the native side and clears the handle, so a later start builds a new
 * environment.
 */
package com.tencent.wemagic.playable

import android.app.Activity
import android.graphics.Bitmap
import android.view.Surface
import android.widget.FrameLayout

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.MBBizContext
import com.tencent.wemagic.common.base.MBJsApiAdapter
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.CoverViewWrapper
import com.tencent.wemagic.coverview.interfaces.ICoverViewHolderDelegate
import com.tencent.wemagic.coverview.jsapi.MBJsApiAnimateCoverView
import com.tencent.wemagic.coverview.jsapi.MBJsApiInsertImageView
import com.tencent.wemagic.coverview.jsapi.MBJsApiInsertTextView
import com.tencent.wemagic.coverview.jsapi.MBJsApiMeasureTextString
import com.tencent.wemagic.coverview.jsapi.MBJsApiRemoveImageView
import com.tencent.wemagic.coverview.jsapi.MBJsApiRemoveTextView
import com.tencent.wemagic.coverview.jsapi.MBJsApiUpdateImageView
import com.tencent.wemagic.coverview.jsapi.MBJsApiUpdateTextView
import com.tencent.wemagic.playable.jsapi.MBJsApiSendMsgToHost
import com.tencent.wemagic.playable.playableview.MBJsApiInsertMiniProgramPlayableViewNew
import com.tencent.wemagic.playable.playableview.MBJsApiRemoveMiniProgramPlayableViewNew
import com.tencent.wemagic.playable.playableview.MBJsApiUpdateMiniProgramPlayableViewNew

/**
 * coverContainer is the parent of every cover view and the source of the Activity. start and
 * destroy use the id passed to them rather than this playableId property.
 */
class WePlayableCoverBiz(private val coverContainer: FrameLayout, val playableId: String) :
    MBDynamicBizContext() {

    /**
     * Native environment handle. It is 0 before start, after a failed native create and after
     * destroy, and each native call below receives it as it stands at call time.
     */
    private var envId: Long = 0L

    override fun getEnvId(): Long = envId

    /**
     * Only start assigns this, through initPlayableJsApi. Until then it is null and JS API calls
     * are dropped.
     */
    private var jsApiAdapter: MBJsApiAdapter<WePlayableCoverBiz>? = null

    /**
     * Resolved by native code against the current envId, which is still 0 before start.
     */
    override fun getPhysicalPath(filePath: String): String? {
        return nativeGetPhysicalPath(envId, filePath)
    }

    override fun getInternalByte(internalPath: String): Bitmap? {
        return nativeGetWspkgPath(envId, internalPath)
    }

    /**
     * Returns null when the container's context is not itself an Activity, for example a
     * ContextThemeWrapper around one.
     */
    override fun provideActivity(): Activity? {
        return coverContainer.context as? Activity
    }

    /**
     * Built on first access and then reused, so all cover views share one delegate over
     * coverContainer.
     */
    val coverViewHolder by lazy {
        CoverViewWrapper.wrapCommonFrameLayoutToCoverViewDelegate((coverContainer))
    }

    fun getContainerView(): FrameLayout {
        return coverContainer
    }

    /**
     * containerTag is not consulted: every tag maps to the same holder.
     */
    override fun findContainerDelegate(containerTag: String): ICoverViewHolderDelegate? {
        return coverViewHolder
    }

    /**
     * Forwards to the adapter, and does nothing until start has created it.
     */
    override fun invokeAsyncJsApi(apiName: String, apiData: String, callbackId: Int) {
        jsApiAdapter?.let {
            it.invokeAsyncJsApi(apiName, apiData, callbackId)
        }
    }

    fun onCanvasCreated(canvasId: Int) {
        Log.i(TAG, "canvas $canvasId created")
    }

    fun onCanvasLayout(
        canvasId: Int,
        top: Float,
        left: Float,
        width: Float,
        height: Float,
        zIndex: Int
    ) {
    }

    fun onCanvasDestroyed(canvasId: Int) {
        Log.i(TAG, "canvas $canvasId destroyed")
    }

    fun onCanvasFirstFrameRendered(canvasId: Int) {
        Log.i(TAG, "canvas $canvasId first frame rendered")
    }

    /**
     * Does nothing further while a handle exists: a second call returns OK without re-registering
     * APIs or using the new arguments. If native creation returns 0, envId stays 0 and BIZ_ERROR
     * is returned. The next call then retries from the start and replaces the adapter.
     */
    fun start(playableId: String, adQuery: String?): WePlayableErrorCode {
        if (envId == 0L) {
            // init js api
            initPlayableJsApi()
            // The registered API names go to the native environment together with the ad query and
            // id.
            val allJsApis = jsApiAdapter?.jsApiNameList ?: emptySet()
            this.envId = nativeCreateCoverEnv(allJsApis, adQuery, playableId)
            if (this.envId == 0L) {
                return WePlayableErrorCode.BIZ_ERROR
            }
            return WePlayableErrorCode.OK
        }
        return WePlayableErrorCode.OK
    }

    /**
     * Registers twelve handler classes by fully qualified name. Runs on every start made while
     * envId is 0.
     */
    private fun initPlayableJsApi() {
        jsApiAdapter = MBJsApiAdapter<WePlayableCoverBiz>(this).apply {
            addJsApiList(
                hashSetOf(
                    MBJsApiInsertTextView::class.java.name,
                    MBJsApiUpdateTextView::class.java.name,
                    MBJsApiRemoveTextView::class.java.name,
                    MBJsApiInsertImageView::class.java.name,
                    MBJsApiUpdateImageView::class.java.name,
                    MBJsApiRemoveImageView::class.java.name,
                    MBJsApiAnimateCoverView::class.java.name,
                    MBJsApiInsertMiniProgramPlayableViewNew::class.java.name,
                    MBJsApiUpdateMiniProgramPlayableViewNew::class.java.name,
                    MBJsApiRemoveMiniProgramPlayableViewNew::class.java.name,
                    MBJsApiMeasureTextString::class.java.name,
                    MBJsApiSendMsgToHost::class.java.name
                )
            )
        }
    }

    /**
     * Acts only when a handle exists, so a second call does nothing. The native teardown is keyed
     * by playableId, and clearing envId afterwards lets start create a fresh environment.
     */
    fun destroy(playableId: String) {
        if (envId != 0L) {
            nativeDestroyCoverEnv(playableId)
            envId = 0L
        }
    }

    /**
     * These JNI methods take the handle from the caller instead of reading envId.
     */
    external fun setBaseBizManualPause(envId: Long)
    external fun manualResumeBaseBiz(envId: Long)
    external fun destroyBaseBiz(envId: Long)

    external fun notifyNewPlayableSurfaceCreated(envId: Long, canvasId: Int, surface: Surface)
    external fun notifyNewPlayableSurfaceDestroyed(envId: Long, canvasId: Int)
    external fun nativeNotifyTouchEvent(
        envId: Long,
        canvasId: Int,
        action: Int,
        timestamp: Long,
        changed: Int,
        ids: IntArray,
        posX: FloatArray,
        posY: FloatArray
    )

    external fun notifySetNewplayableDelegate(envId: Long, delegate: WePlayableNewplayableDelegate)

    private external fun nativeCreateCoverEnv(
        jsApiSet: Set<String>,
        ad_query: String?,
        playable_id: String,
    ): Long

    private external fun nativeDestroyCoverEnv(playableId: String)
    private external fun nativeGetPhysicalPath(envId: Long, filePath: String): String
    private external fun nativeGetWspkgPath(envId: Long, internalPath: String): Bitmap
    private external fun nativeSendEvent(envId: Long, target: Long, eventName: String, eventMessage: String)

    /**
     * The target enum is converted to its Long value. The event uses whatever envId holds at call
     * time.
     */
    override fun sendEvent(target: MBBizContext.EVENT_TARGET, eventName: String, eventMessage: String) {
        nativeSendEvent(envId, target.value, eventName, eventMessage)
    }

    companion object {
        private const val TAG = "WeMagic.WePlayablecoverBiz"
    }
}
