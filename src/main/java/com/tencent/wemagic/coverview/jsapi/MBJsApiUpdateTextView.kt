/*
 * Handles the "updateTextView" JS call for a text view already inserted. After the base
 * afterUpdatePos handling, it checks that it got a CoverViewContainer holding an MBTextView. It
 * then reapplies text settings from "label" and the style from "style". Listeners set at insertion
 * are not touched. A failed check reports INTERNAL_ERROR through commonCallback and returns.
 */
package com.tencent.wemagic.coverview.jsapi

import android.view.View

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewUpdate
import com.tencent.wemagic.coverview.view.CoverViewContainer
import com.tencent.wemagic.coverview.view.MBTextView
import com.tencent.wemagic.coverview.viewattribute.ViewAttributeHelper
import com.tencent.wemagic.coverview.viewattribute.ViewStyleApplier

import org.json.JSONObject

class MBJsApiUpdateTextView<T : MBDynamicBizContext> : BaseMBCoverViewUpdate<T>() {
    companion object {
        const val TAG = "WeMagic." + "MBJsApiUpdateTextView"
    }

    override fun getName(): String {
        return "updateTextView"
    }


    override fun afterUpdatePos(view: View, data: JSONObject) {
        super.afterUpdatePos(view, data)

        if (view !is CoverViewContainer) {
            Log.e(TAG, "view is not CoverViewContainer)")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // A null target means the container has no MBTextView; the update is abandoned with an
        // internal error.
        val targetView = view.getTargetView(MBTextView::class.java)
        if (targetView == null) {
            Log.e(TAG, "targetView is not MBTextView or is null, maybe viewId is null. check input param")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }
        // Only the "label" object feeds the text settings; when it is absent, null is passed on to
        // the helper.
        val labelJSON = data.optJSONObject("label")
        ViewAttributeHelper.attachTextViewAttribute(view.context, targetView, labelJSON)

        // Applied after the text settings, the same order insertion uses.
        ViewStyleApplier.apply(view, data.optJSONObject("style"))
    }
}
