/*
 * Builds error reports and sends them as key-value strings to channel 10178 of the WePlayable API.
 * reportError adds the app package name, the app version name, qimei36 and the caller's ids,
 * URL-encodes the error name, and passes the item to kvReport10178. That method drops the report
 * when SDK init has not succeeded.
 */
package com.tencent.ams.playable.kvreport

import com.tencent.ams.playable.PlayableAdSDK
import com.tencent.ams.playable.utils.Log
import com.tencent.wemagic.playable.WePlayableApiFactory
import java.net.URLEncoder

object KVReporter {
    const val TAG = "KVReporter"

    fun reportError(
        api: String, errorName: String, playableId: String? = null, aid: String? = null,
    ) {
        Log.d(
            TAG, "reportError api: " +
                    "$api errorName: $errorName playableId: $playableId aid: $aid"
        )
        val context = PlayableAdSDK.appContext
        val packageName = context?.packageName ?: ""
        // Flag 0 asks only for basic package info; its versionName becomes tag3, and tag3 is null
        // when the context is missing.
        val pkgInfo = context?.packageManager?.getPackageInfo(packageName, 0)
        // Every report from this path uses event id 100001. The SDK version literal must stay
        // equal to the one in MetricServiceConfig.
        kvReport10178(
            KVReportItem(
                eventId = 100001UL,
                api = api,
                errorName = URLEncoder.encode(errorName, "utf-8"),
                tag1 = "1.0.4",
                tag2 = packageName,
                tag3 = pkgInfo?.versionName,
                tag4 = playableId,
                ext1 = PlayableAdSDK.dataGetter?.qimei36,
                ext2 = aid
            )
        )
    }

    fun kvReport10178(item: KVReportItem) {
        // Reports sent before the SDK initialises successfully are dropped, not queued for later.
        if (!PlayableAdSDK.checkInitSuccess()) {
            Log.w(TAG, "kvReport10178 error: sdk not init success")
            return
        }
        // Any Throwable from the external report call, errors included, is only logged and never
        // reaches the caller.
        try {
            WePlayableApiFactory.getInstance()
                .kvReportForApp(
                    10178,
                    item.toReportStr()
                )
        } catch (e: Throwable) {
            Log.w(TAG, "kvReport10178 error: ${e.message}")
        }
    }
}
