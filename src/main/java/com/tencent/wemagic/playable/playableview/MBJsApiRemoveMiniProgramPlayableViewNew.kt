/*
 * Handles the removal request. For a WePlayableCoverBiz context it destroys the base biz for that
 * envId and only then hands the request to the base removal. If the context is null or of another
 * type, only a log line is written and super.invoke is never reached.
 */
package com.tencent.wemagic.playable.playableview

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.bean.MBJSObject
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewRemove
import com.tencent.wemagic.playable.WePlayableCoverBiz

/**
 *  动态组件-删除Playable的View
 *  removeMiniProgramPlayableViewNew
 */
class MBJsApiRemoveMiniProgramPlayableViewNew<T : MBDynamicBizContext> :
    BaseMBCoverViewRemove<T>() {

    override fun invoke(data: MBJSObject) {
        Log.i(TAG, "invoke removeMiniProgramPlayableViewNew $data")
        if (context == null) {
            Log.e(TAG, "context is null")
        } else {
            if (context !is WePlayableCoverBiz) {
                Log.e(TAG, "only playable cover biz can use playable coverView")
                return
            }
            val pc = context as WePlayableCoverBiz;
            // The biz is destroyed before super.invoke, so the teardown happens while the view is
            // still registered.
            pc.destroyBaseBiz(pc.envId)
            Log.i(TAG, "destroy base biz")
            super.invoke(data)
        }

    }

    companion object {
        const val TAG = "WeMagic.Playable.JsApiRemoveMiniProgramPlayableView"
        const val NAME = "removeMiniProgramPlayableViewNew"
    }

    override fun getName(): String {
        return NAME
    }
}
