/*
 * Runs a native playable environment from a package path and shows its canvases as SurfaceViews
 * inside a host ViewGroup, with a FrameLayout of cover views kept above them. start creates the
 * native environment once, registering eight cover-view JS API handler names, and records both
 * containers. When a canvas is created, a SurfaceView is added to the host. Through
 * PlayableSurfaceController, that view's holder callbacks tell native code when its surface
 * appears and goes away, keyed by canvas id and the current envId. Every cover-view lookup
 * resolves to one lazily built wrapper around the cover FrameLayout, so start must set it before
 * the first lookup.
 */
package com.tencent.wemagic.playable

import android.app.Activity
import android.graphics.Bitmap
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup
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

class WePlayableDemoEnv: MBDynamicBizContext() {
    /**
     * Native handle, 0 before start and after destroy. The surface callbacks check it before
     * notifying native code.
     */
    private var envId: Long = 0L
    private var container: ViewGroup? = null // 用于承载画布 SurfaceView 的容器
    /**
     * Must be non-null before coverViewHolder is first read, or its !! throws.
     */
    private var coverViewContainer: FrameLayout? = null

    private var jsApiAdapter: MBJsApiAdapter<WePlayableDemoEnv>? = null

    /**
     * The native environment is created only when none exists, but both containers are replaced on
     * every call. Canvases created afterwards therefore go to the newest host.
     */
    fun start(
        view: ViewGroup,
        coverView: FrameLayout,
        pkgPath: String = ""
    ) {
        if (envId == 0L) {
            // init js api
            initPlayableJsApi()
            // The adapter was assigned on the line above, so this !! finds it non-null.
            this.envId = nativeCreateEnv(pkgPath, jsApiAdapter!!.jsApiNameList)
        }
        this.container = view
        this.coverViewContainer = coverView
    }

    /**
     * Eight handlers: the text, image and animate cover-view APIs plus text measuring. It has none
     * of the playable-view or send-to-host APIs that WePlayableCoverBiz registers.
     */
    private fun initPlayableJsApi() {
        jsApiAdapter = MBJsApiAdapter<WePlayableDemoEnv>(this).apply {
            addJsApiList(
                hashSetOf(
                    MBJsApiInsertTextView::class.java.name,
                    MBJsApiUpdateTextView::class.java.name,
                    MBJsApiRemoveTextView::class.java.name,
                    MBJsApiInsertImageView::class.java.name,
                    MBJsApiUpdateImageView::class.java.name,
                    MBJsApiRemoveImageView::class.java.name,
                    MBJsApiAnimateCoverView::class.java.name,
                    MBJsApiMeasureTextString::class.java.name
                )
            )
        }

    }

    /**
     * Clearing the handle makes the surface callbacks stop notifying native code, and lets start
     * create a new environment.
     */
    fun destroy() {
        if (envId != 0L) {
            nativeDestroyEnv(envId)
            envId = 0L
        }
    }

    override fun invokeAsyncJsApi(apiName: String, apiData: String, callbackId: Int) {
        jsApiAdapter?.let {
            it.invokeAsyncJsApi(apiName, apiData, callbackId)
        }
    }

    /**
     * Returns null until start sets container, or when its context is not an Activity.
     */
    override fun provideActivity(): Activity? {
        return container?.context as? Activity
    }

    override fun sendEvent(target: MBBizContext.EVENT_TARGET, eventName: String, eventMessage: String) {
    }

    /**
     * Does nothing if start has not set a container. Each new SurfaceView is added after earlier
     * children, so bringChildToFront moves the cover layout back above it in drawing order. That
     * step only has an effect when the cover layout is a direct child of container.
     */
    fun onCanvasCreated(canvasId: Int) {
        Log.i(TAG, "canvas $canvasId created")
        container?.let { container ->
            val surfaceView = SurfaceView(container.context)
            // The controller holds this env rather than the handle, so it reads envId when each
            // callback fires.
            surfaceView.holder.addCallback(PlayableSurfaceController(this, canvasId))
            container.addView(surfaceView)
            container.bringChildToFront(coverViewContainer)
        }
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
     * Relays one SurfaceView's surface lifecycle to native code for a single canvas id. Callbacks
     * that arrive while envId is 0 are dropped, and size changes are not forwarded.
     */
    class PlayableSurfaceController(
        private val env: WePlayableDemoEnv,
        private val canvasId: Int
    ) : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            if (env.envId != 0L) {
                env.notifySurfaceCreated(env.envId, canvasId, holder.surface)
            }
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            if (env.envId != 0L) {
                env.notifySurfaceDestroyed(env.envId, canvasId)
            }
        }
    }

    override fun getEnvId(): Long = envId

    override fun getPhysicalPath(filePath: String): String? {
        return ""
    }

    override fun getInternalByte(internalPath: String): Bitmap? {
        return null
    }

    /**
     * containerTag is not consulted: every request gets the single holder.
     */
    override fun findContainerDelegate(containerTag: String): ICoverViewHolderDelegate {
        return coverViewHolder
    }

    /**
     * Lazy and cached: the first read captures whichever cover layout start stored at that time. A
     * later start with a different layout does not change it.
     */
    val coverViewHolder by lazy {
        CoverViewWrapper.wrapCommonFrameLayoutToCoverViewDelegate((coverViewContainer!!))
    }


    /**
     * JNI methods. The handle returned by nativeCreateEnv is passed back to the others.
     */
    private external fun nativeCreateEnv(pkgPath: String, jsApiSet: Set<String>): Long
    private external fun nativeDestroyEnv(envId: Long)
    private external fun notifySurfaceCreated(envId: Long, canvasId: Int, surface: Surface)
    private external fun notifySurfaceDestroyed(envId: Long, canvasId: Int)

    companion object {
        private const val TAG = "WeMagic.WePlayableDemoEnv"

        private var hasInitialized = false
    }
}
