/*
 * Handles the "updateImageView" JS call for an image already inserted. After the base
 * afterUpdatePos handling, it reapplies the style to the container and image attributes to the
 * inner MBImageView, both from the same request. Click and gesture wiring from insertion is left
 * as it was. A wrong view type, or no image inside, reports INTERNAL_ERROR and stops.
 */
package com.tencent.wemagic.coverview.jsapi

import android.view.View

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.bean.MBErrorInfo
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewUpdate
import com.tencent.wemagic.coverview.view.CoverViewContainer
import com.tencent.wemagic.coverview.view.MBImageView
import com.tencent.wemagic.coverview.viewattribute.ViewAttributeHelper
import com.tencent.wemagic.coverview.viewattribute.ViewStyleApplier

import org.json.JSONObject

class MBJsApiUpdateImageView<T : MBDynamicBizContext> : BaseMBCoverViewUpdate<T>() {
    companion object {
        const val TAG = "WeMagic." + "MBJsApiUpdateImageView"
    }

    override fun getName(): String {
        return "updateImageView"
    }

    override fun afterUpdatePos(view: View, data: JSONObject) {
        super.afterUpdatePos(view, data)

        if (view !is CoverViewContainer) {
            Log.e(TAG, "view is not CoverViewContainer)")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // Null means the container has no MBImageView, which is treated as an internal error
        // rather than a bad argument.
        val targetView = view.getTargetView(MBImageView::class.java)
        if (targetView == null) {
            Log.e(TAG, "targetView is not MBImageView or is null, maybe viewId is null. check input param")
            commonCallback(MBErrorInfo.General.INTERNAL_ERROR)
            return
        }

        // The order matches insertion: style on the container first, then image attributes from
        // the full request.
        ViewStyleApplier.apply(view, data.optJSONObject("style"))
        ViewAttributeHelper.attachImageViewAttibute(context, targetView, data)
    }
}
