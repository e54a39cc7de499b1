/*
 * Handles the "insertImageView" JS call by building an image view, wrapping it and wiring its
 * input. createView makes an MBImageView that stretches its picture to fill its bounds, wraps it
 * in a CoverViewContainer and passes the container to the callback. afterInsertView then receives
 * that container, runs the base handling, unwraps the image, applies the style to the container
 * and image attributes to the image. When "clickable" is set, a tap sends an OnImageViewClickEvent
 * to kPlayableCoverBiz; otherwise "gesture" routes raw touches to InsertViewTouchEventDispatch. If
 * the view is not the expected container, or holds no image, the method reports INTERNAL_ERROR
 * through commonCallback and stops.
 */
package com.tencent.wemagic.coverview.jsapi

import android.view.View
import android.widget.ImageView

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.MBBizContext
import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewInsert
import com.tencent.wemagic.coverview.event.OnImageViewClickEvent
import com.tencent.wemagic.coverview.view.CoverViewContainer
import com.tencent.wemagic.coverview.view.InsertViewTouchEventDispatch
import com.tencent.wemagic.coverview.view.MBImageView
import com.tencent.wemagic.coverview.viewattribute.ViewAttributeHelper
import com.tencent.wemagic.coverview.viewattribute.ViewStyleApplier
import com.tencent.wemagic.util.MBJSUtil

import org.json.JSONObject

class MBJsApiInsertImageView<T : MBDynamicBizContext> : BaseMBCoverViewInsert<T>() {
    companion object {
        const val TAG = "WeMagic." + "MBJsApiInsertImageView"
    }

    override fun getName(): String {
        return "insertImageView"
    }

    override fun createView(data: JSONObject, callback: (View) -> Unit) {
        val image = MBImageView(context!!.provideActivity()).apply {
            scaleType = ImageView.ScaleType.FIT_XY
        }

        // The callback receives the container rather than the image, so afterInsertView has to
        // unwrap it with getTargetView.
        callback(CoverViewContainer(context!!.provideActivity()!!, image))
    }


    override fun afterInsertView(data: JSONObject, view: View) {
        super.afterInsertView(data, view)

        if (view !is CoverViewContainer) {
            Log.e(TAG, "view is not CoverViewContainer)")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // A null result means the container yields no MBImageView; the log hint points at a
        // missing viewId in the input.
        val targetView = view.getTargetView(MBImageView::class.java)
        if (targetView == null) {
            Log.e(TAG, "targetView is not MBImageView or is null, maybe viewId is null. check input param")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // optBoolean gives false for an absent key, so click and gesture handling are both off
        // unless the caller asks for them.
        val clickable = data.optBoolean("clickable")
        val gesture = data.optBoolean("gesture")
        val gestureData = MBJSUtil.optNotNullString(data, "data")
        // The style goes on the container, which carries position and size, while image attributes
        // go on the inner image.
        ViewStyleApplier.apply(view, data.optJSONObject("style"))
        ViewAttributeHelper.attachImageViewAttibute(context, targetView, data)
        Log.i(TAG, "clickable:${clickable}, gesture:${gesture}")

        if (clickable) {
            targetView.setOnClickListener {
                Log.i(TAG, "onClick")
                val gestureJSON = JSONObject()
                // The payload is the "data" string as it was when the view was inserted; "abc"
                // becomes the event data {"data":"abc"}.
                gestureJSON.put("data", gestureData)
                val event = OnImageViewClickEvent(gestureJSON.toString())
                context!!.sendEvent(MBBizContext.EVENT_TARGET.kPlayableCoverBiz, event.eventName, event.eventData)
            }
        }
        // This runs after setOnClickListener, which marks a view clickable, so a false value turns
        // clicking back off here.
        targetView.isClickable = clickable

        // Gesture mode is used only when clicks are off; a request with both flags gets click
        // handling alone.
        if (!clickable && gesture) {
            view.isDuplicateParentStateEnabled = true
            targetView.isDuplicateParentStateEnabled = true
            // Returning true consumes every touch, so the image's own touch handling never runs;
            // getViewId(data) is read anew on each event.
            targetView.setOnTouchListener { v, event ->
                InsertViewTouchEventDispatch.dispatchTouchEvent(context!!, v, getViewId(data), event, gestureData)
                true
            }
        }
    }
}
