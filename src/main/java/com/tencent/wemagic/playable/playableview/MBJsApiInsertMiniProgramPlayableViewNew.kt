/*
 * Builds the view for a playable and then connects it to the playable biz. createView runs first.
 * It creates a FrameLayout on the activity, wraps it in a CoverViewContainer and hands that
 * container to the callback. afterInsertView later gets the inserted container back and takes the
 * FrameLayout out of it. On success it creates and registers the delegate, sends the start-up
 * events and manually pauses the base biz. If no FrameLayout is found, it sends an error status
 * event instead. Only a WePlayableCoverBiz context gets past the type check.
 */
package com.tencent.wemagic.playable.playableview

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.tencent.wemagic.common.Log
import com.tencent.wemagic.common.base.MBBizContext
import com.tencent.wemagic.coverview.MBDynamicBizContext
import com.tencent.wemagic.coverview.base.BaseMBCoverViewInsert
import com.tencent.wemagic.coverview.view.CoverViewContainer
import com.tencent.wemagic.playable.WePlayableCoverBiz
import com.tencent.wemagic.playable.WePlayableNewplayableDelegate
import com.tencent.wemagic.playable.jsevent.MbJsEventOnPlayableCustomEventNew
import com.tencent.wemagic.playable.jsevent.MbJsEventOnPlayableStatusChangeNew
import org.json.JSONObject

/**
 *  动态组件-创建Playable的View
 * insertMiniProgramPlayableViewNew
 */
class MBJsApiInsertMiniProgramPlayableViewNew<T : MBDynamicBizContext> :
    BaseMBCoverViewInsert<T>() {
    /**
     * Assigned only on the success path of afterInsertView, so reading it before then, or after a
     * failed insert, throws UninitializedPropertyAccessException.
     */
    lateinit var delegate: WePlayableNewplayableDelegate
    override fun createView(data: JSONObject, callBack: (View?) -> Unit) {
        var context: Context
        // The view is built on the activity. A null context, a null activity or an exception
        // all end in callBack(null), so no view is inserted.
        try {
            val actualContext: Context? =
                this.context?.provideActivity()
            if (actualContext == null) {
                Log.e(TAG, "Failed to get activity context")
                callBack(null)
                return
            }
            context = actualContext
        } catch (e: Exception) {
            Log.e(TAG, "Error getting activity context: ${e.message}")
            callBack(null)
            return
        }
        // This full-size layout is the target view that afterInsertView later finds by its
        // FrameLayout class.
        val contentView = FrameLayout(context)
        contentView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)


        callBack(CoverViewContainer(context,
                contentView))
    }

    override fun afterInsertView(data: JSONObject, view: View) {
        Log.i(TAG, "afterInsertView")
        // The lookup is by class, so it matches the FrameLayout that createView put inside the
        // container.
        val contentView =
            (view as CoverViewContainer).getTargetView(FrameLayout::class.java)
        if (contentView == null) {
            Log.e(TAG, "onInsertView playableContainerView fail");
            // Error case: a PlayableError status event with an empty second argument goes to the
            // playable biz target.
            val eventData = MbJsEventOnPlayableStatusChangeNew.getEventData(
                    MbJsEventOnPlayableStatusChangeNew.Companion.PlayableStatus.PlayableError.num, "")
            val event = MbJsEventOnPlayableStatusChangeNew(eventData)
            context!!.sendEvent(MBBizContext.EVENT_TARGET.kPlayableBiz, event.eventName, event.EventData)
        } else {

            // For any other context type the method returns without sending an event, and the
            // delegate stays unset.
            if (context !is WePlayableCoverBiz) {
                Log.e(TAG, "only playable cover biz can use playable coverView")
                return
            }
            val pc = context as WePlayableCoverBiz
            delegate = WePlayableNewplayableDelegate(contentView, pc)
            // Registering the delegate under the biz's envId binds this container to that biz.
            pc.notifySetNewplayableDelegate(pc.envId, delegate)


            // optString gives an empty string when "extra" is absent, so the injectJsFiles event
            // is still sent.
            val extra = data.optString("extra")
            val eventData = MbJsEventOnPlayableCustomEventNew.getEventData("injectJsFiles",
                    extra)
            val event = MbJsEventOnPlayableCustomEventNew(eventData)
            pc.sendEvent(MBBizContext.EVENT_TARGET.kPlayableBiz, event.eventName,
                    event.EventData)
            //静音
            if (data.has("mute")) {
                // The raw boolean is wrapped again, so "mute": true is forwarded as the payload
                // {"mute":true} in an updateStatus event.
                val isMute = data.getBoolean("mute");
                val obj = JSONObject()
                obj.put("mute", isMute)
                val json = obj.toString()
                val eventData2 = MbJsEventOnPlayableCustomEventNew.getEventData("updateStatus", json)
                val event2 = MbJsEventOnPlayableCustomEventNew(eventData2)
                pc.sendEvent(MBBizContext.EVENT_TARGET.kPlayableBiz, event2.eventName, event2.EventData)
            }
            // The manual pause comes last, after the injectJsFiles event and any mute event have
            // been sent.
            pc.setBaseBizManualPause(pc.envId)
        }


    }

    companion object {
        const val TAG = "WeMagic.Playable.JsApiInsertMiniProgramPlayableView"
        const val NAME = "insertMiniProgramPlayableViewNew"
    }

    override fun getName(): String {
        return NAME
    }

}
