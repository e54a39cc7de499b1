/*
 * Handles the "insertTextView" JS call with the same pattern as image insertion, but for text.
 * createView wraps a new MBTextView in a CoverViewContainer and passes the container to the
 * callback. afterInsertView first runs the base handling and unwraps the text view. It then
 * applies text settings from the "label" object and the style to the container. Finally it wires
 * either a click that sends an OnTextViewClickEvent or a raw touch dispatch. A wrong view type, or
 * a container with no text view, ends the call with INTERNAL_ERROR through commonCallback.
 */
package com.tencent.wemagic.coverview.jsapi

import android.view.View

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.MBBizContext
import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewInsert
import com.tencent.wemagic.coverview.event.OnTextViewClickEvent
import com.tencent.wemagic.coverview.view.CoverViewContainer
import com.tencent.wemagic.coverview.view.InsertViewTouchEventDispatch
import com.tencent.wemagic.coverview.view.MBTextView
import com.tencent.wemagic.coverview.viewattribute.ViewAttributeHelper
import com.tencent.wemagic.coverview.viewattribute.ViewStyleApplier
import com.tencent.wemagic.util.MBJSUtil

import org.json.JSONObject

class MBJsApiInsertTextView<T : MBDynamicBizContext> : BaseMBCoverViewInsert<T>() {
    companion object {
        const val TEXT_NAME = "text"
        const val TEXT_SIZE_NAME = "textSize"
    }

    override fun getName(): String {
        return "insertTextView"
    }

    override fun createView(data: JSONObject, callback: (View) -> Unit) {

        // The text view is created with the activity as its context; the container, not the text
        // view, is what gets inserted.
        val containerView = CoverViewContainer(context!!.provideActivity()!!, MBTextView(context!!.provideActivity()))
        callback(containerView)
    }

    override fun afterInsertView(data: JSONObject, view: View) {
        super.afterInsertView(data, view)

        if (view !is CoverViewContainer) {
            Log.e("WeMagic.BaseCoverViewInsert", "view is not CoverViewContainer)")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // Null here means no MBTextView could be taken from the container, and the log suggests
        // checking the viewId input.
        val targetView = view.getTargetView(MBTextView::class.java)
        if (targetView == null) {
            Log.e("WeMagic.BaseCoverViewInsert", "targetView is not MBTextView or is null, maybe viewId is null. check input param")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }


        // Both flags default to false when absent, so the view ignores input unless asked.
        val clickable = data.optBoolean("clickable")
        val gesture = data.optBoolean("gesture")
        val gestureData = MBJSUtil.optNotNullString(data, "data")
        val labelJSON = data.optJSONObject("label")
        // Text settings come only from the "label" sub-object and use the container's context; a
        // missing label passes null through.
        ViewAttributeHelper.attachTextViewAttribute(view.context, targetView, labelJSON)
        ViewStyleApplier.apply(view, data.optJSONObject("style"))
        Log.i("WeMagic.BaseCoverViewInsert", "clickable:${clickable}, gesture:${gesture}")
        if (clickable) {
            targetView.setOnClickListener {
                Log.i("WeMagic.BaseCoverViewInsert", "onClick")
                val gestureJSON = JSONObject()
                // The event carries the "data" string captured at insert time, wrapped as {"data":
                // value}.
                gestureJSON.put("data", gestureData)
                val event = OnTextViewClickEvent(gestureJSON.toString())
                context!!.sendEvent(MBBizContext.EVENT_TARGET.kPlayableCoverBiz, event.eventName, event.eventData)
            }
        }
        // setOnClickListener leaves the view clickable, so this assignment is what disables clicks
        // when the flag is false.
        targetView.isClickable = clickable

        // Gesture routing applies only when clicks are off; with both flags set, only the click
        // listener works.
        if (!clickable && gesture) {
            // Both levels mirror their parent's state, so the pressed state reaches the text view
            // through the container.
            view.isDuplicateParentStateEnabled = true
            targetView.isDuplicateParentStateEnabled = true
            // Every touch is consumed by returning true, so the text view's default touch handling
            // does not run.
            targetView.setOnTouchListener { v, event ->
                InsertViewTouchEventDispatch.dispatchTouchEvent(context!!, v, getViewId(data), event, gestureData)
                true
            }
        }
    }
}
