/*
 * Hosts one playable inside a caller-supplied ViewGroup. start adds a full-size FrameLayout for
 * cover views, pushes system info for the playableId now and again whenever the container's bounds
 * change, and starts a WePlayableCoverBiz on that layout. If the cover biz fails to start, the
 * layout and listener are removed and the error code is returned. destroy removes the view and
 * listener and tears down the cover biz.
 */
package com.tencent.wemagic.playable

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tencent.wemagic.common.base.MBBizContext

/**
 * 运行时环境封装
 *
 */
class WePlayableEnv(private val playableId: String, val container: ViewGroup) {

    /**
     * Assigned only in start. Calling destroy or sendEventToPlayableBiz before start throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wePlayableCoverBiz: WePlayableCoverBiz

    private lateinit var frameLayout: FrameLayout
    // 感知容器layout变化
    private lateinit var listener: View.OnLayoutChangeListener
    fun start(adQuery: String?): WePlayableErrorCode {
        var errorCode = WePlayableErrorCode.OK

        // add frameLayout to flush system info
        frameLayout = FrameLayout(container.context).apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
        }
        container.addView(frameLayout)
        // flush system info when create
        WePlayableSystemInfo.flushSystemInfoByPlayableId(container, playableId)
        // flush system info when container layout change
        listener = View.OnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int,
                                                 oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                // Only a change to one of the four edges triggers a refresh. A relayout with
                // identical bounds is skipped.
                WePlayableSystemInfo.flushSystemInfoByPlayableId(container, playableId)
            }
        }.also {
            container.addOnLayoutChangeListener(it)
        }
        wePlayableCoverBiz = WePlayableCoverBiz(frameLayout, playableId)
        errorCode = wePlayableCoverBiz.start(playableId, adQuery)
        // On failure the cover biz object is kept, but its envId is 0, so a later destroy does
        // nothing to native code.
        if (errorCode != WePlayableErrorCode.OK) {
            container.removeView(frameLayout)
            container.removeOnLayoutChangeListener(listener)
        }
        return errorCode
    }

    fun destroy() {
        container.removeView(frameLayout)
        container.removeOnLayoutChangeListener(listener)
        wePlayableCoverBiz.destroy(playableId)
    }

    fun sendEventToPlayableBiz(eventName: String, eventData: String) {
        wePlayableCoverBiz.sendEvent(MBBizContext.EVENT_TARGET.kPlayableCoverBiz, eventName, eventData)
    }
}
