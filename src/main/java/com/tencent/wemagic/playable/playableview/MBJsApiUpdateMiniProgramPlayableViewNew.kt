/*
 * Applies a JS update to a playable that is already inserted, but only for a WePlayableCoverBiz
 * context. Each key that is present is turned into an action on the biz, in this order: "resume",
 * "mute", "extra". The base update then runs last. With a null or foreign context, nothing is sent
 * and super.invoke is skipped.
 */
package com.tencent.wemagic.playable.playableview

import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.MBBizContext
import com.tencent.wemagic.common.base.bean.MBJSObject
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewUpdate
import com.tencent.wemagic.playable.WePlayableCoverBiz
import com.tencent.wemagic.playable.jsevent.MbJsEventOnPlayableCustomEventNew
import org.json.JSONObject

/**
 *  动态组件-更新Playable的View
 * updateMiniProgramPlayableViewNew
 */
class MBJsApiUpdateMiniProgramPlayableViewNew<T : MBDynamicBizContext> :
    BaseMBCoverViewUpdate<T>() {

    override fun invoke(data: MBJSObject) {
        Log.i(TAG, "invoke updateMiniProgramPlayableViewNew $data")
        if (context == null) {
            Log.e(TAG, "context is null")
        } else {
            if (context !is WePlayableCoverBiz) {
                Log.e(TAG, "only playable cover biz can use playable coverView")
                return
            }
            val pc = context as WePlayableCoverBiz;
            if (data.has("resume")) {
                // The default true applies only when "resume" is present but cannot be read as a
                // boolean. "resume": false does nothing, and no pause call appears in this method.
                val kResumeEngineTag = data.optBoolean("resume", true);
                if (kResumeEngineTag) {
                    //恢复biz的状态
                    pc.manualResumeBaseBiz(pc.envId);
                }
            }
            if (data.has("mute")) {
                // getBoolean throws JSONException if the value cannot be read as a boolean, which
                // stops the rest of invoke.
                val isMute = data.getBoolean("mute");
                val obj = JSONObject()
                obj.put("mute", isMute)
                val json = obj.toString()
                val eventData2 = MbJsEventOnPlayableCustomEventNew.getEventData("updateStatus", json)
                val event2 = MbJsEventOnPlayableCustomEventNew(eventData2)
                pc.sendEvent(MBBizContext.EVENT_TARGET.kPlayableBiz, event2.eventName, event2.EventData)
            }
            if (data.has("extra")) {
                // Unlike "mute", "extra" is forwarded unwrapped as the updateStatus payload. A
                // request with both keys therefore sends two updateStatus events: first
                // {"mute":...}, then the extra string.
                val extra = data.optString("extra")
                val eventData = MbJsEventOnPlayableCustomEventNew.getEventData("updateStatus", extra)
                val event = MbJsEventOnPlayableCustomEventNew(eventData)
                pc.sendEvent(MBBizContext.EVENT_TARGET.kPlayableBiz, event.eventName, event.EventData)
            }
            // Runs after all the biz events, so the base update sees the request only after the
            // playable has been notified.
            super.invoke(data)
        }

    }

    companion object {
        const val TAG = "WeMagic.Playable.JsApiUpdateMiniProgramPlayableView"
        const val NAME = "updateMiniProgramPlayableViewNew"
    }

    override fun getName(): String {
        return NAME
    }
}
