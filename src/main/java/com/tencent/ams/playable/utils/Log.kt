/*
 * Sends log calls to the logSupport set in PlayableAdConfig when one exists, and otherwise to
 * android.util.Log. Every tag gets a fixed prefix. Each level method returns as soon as it has
 * delegated, so a message never reaches both outputs.
 */
package com.tencent.ams.playable.utils

import com.tencent.ams.playable.LogSupport
import com.tencent.ams.playable.PlayableAdConfig

object Log {

    private const val MARK = "PLAYABLE_AD_"

    fun v(tag: String?, message: String) {
        PlayableAdConfig.logSupport?.apply {
            v(fullTag(tag), message)
            // Because apply is inline, this return leaves v itself, not just the lambda.
            return
        }
        android.util.Log.v(fullTag(tag), message)
    }

    fun d(tag: String?, message: String) {
        PlayableAdConfig.logSupport?.apply {
            d(fullTag(tag), message)
            return
        }
        android.util.Log.d(fullTag(tag), message)
    }

    fun i(tag: String?, message: String) {
        PlayableAdConfig.logSupport?.apply {
            i(fullTag(tag), message)
            return
        }
        android.util.Log.i(fullTag(tag), message)
    }

    fun w(tag: String?, message: String) {
        PlayableAdConfig.logSupport?.apply {
            w(fullTag(tag), message)
            return
        }
        android.util.Log.w(fullTag(tag), message)
    }

    fun e(tag: String?, message: String?, throwable: Throwable?) {
        PlayableAdConfig.logSupport?.apply {
            e(fullTag(tag), message, throwable)
            return
        }
        android.util.Log.e(fullTag(tag), message, throwable)
    }

    private fun fullTag(tag: String?): String {
        var fullTag = MARK
        // A null tag leaves only the prefix: fullTag(null) gives "PLAYABLE_AD_" and fullTag("Net")
        // gives "PLAYABLE_AD_Net".
        tag?.let {fullTag += it}
        return fullTag
    }
}
