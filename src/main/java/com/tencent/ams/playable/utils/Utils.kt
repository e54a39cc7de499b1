/*
 * Small helpers: app version and package lookups, file and integer checks, a double vibration, a
 * cached DK SDK probe and a six-character numeric comparison. Most failures become default values.
 * The context lookups use runWithReport, which rethrows only in debug builds and otherwise reports
 * to metrics and KVReporter.
 */
package com.tencent.ams.playable.utils

import android.content.Context
import android.os.Build
import android.os.Process
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import com.tencent.ams.dsdk.utils.DLog
import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import java.io.File

object Utils {
    const val TAG = "PlayableAdUtils"

    /**
     * Caches the DK SDK probe result. Null means isSupportDKSDK has not run yet.
     */
    private var isSupportDKSDK: Boolean? = null

    fun is64Bit(): Boolean {
        return Process.is64Bit()
    }

    fun getAppVersion(context: Context?): String {
        if (context == null) {
            Log.w(TAG, "getAppVersion failed: context is null")
            return ""
        }
        // Outside debug builds, a failure makes runWithReport return null, which the elvis turns
        // into "".
        return runWithReport("") {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } ?: ""
    }

    fun getAppPackageName(context: Context?): String {
        if (context == null) {
            Log.w(TAG, "getAppPackageName failed: context is null")
            return ""
        }
        return runWithReport("") {
            context.packageName ?: ""
        } ?: ""
    }

    fun isFileExist(absPath: String?): Boolean {
        if (TextUtils.isEmpty(absPath)) {
            return false;
        }
        // The isEmpty check above also catches null, so this cannot be null.
        val file = File(absPath!!)
        return file.exists()
    }

    fun toInteger(str: String): Int {
        if (TextUtils.isEmpty(str)) {
            return 0
        }
        return try {
            // Text such as "12a", or text out of Int range such as "99999999999", throws and is
            // caught below, returning 0.
            str.toInt()
        } catch (e: Throwable) {
            Log.e(TAG, "to integer error.", e)
            0
        }
    }

    /**
     * Runs [block]; on failure logs it, rethrows in debug builds, otherwise optionally reports it
     * and returns null.
     */
    internal inline fun <R> runWithReport(msg: String = "", report: Boolean = true, block: () -> R): R? {
        return runCatching {
            block()
        }.onFailure {
            Log.e(TAG, msg, it)
            if (PlayableAdConfig.isDebug) {
                throw it
            } else if (report) {
                val extra = "msg: ${msg}, exception: ${it}"
                MetricService.add(MetricId.CALL_EXCEPTION, tags = mutableMapOf("ERROR" to extra))
                KVReporter.reportError("8000", extra)
            }
        }.getOrNull()
    }

    fun triggerDoubleVibration(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) {
            return
        }
        // Timings in milliseconds alternate between off and on, starting with a 300 ms pause. The
        // repeat index -1 plays the pattern once.
        val VIBRATE_WAVEFORM_TIMING_ARRAY = longArrayOf(300, 400, 200, 400);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_WAVEFORM_TIMING_ARRAY, -1));
            } else {
                vibrator.vibrate(VIBRATE_WAVEFORM_TIMING_ARRAY, -1);
            }
        } catch (ignore: Throwable) {
            Log.w(TAG, "not support vibrate")
        }
    }

    fun isSupportDKSDK(): Boolean {
        isSupportDKSDK?.let {
            return it
        }

        // Any Throwable from calling DLog, such as a missing-class error, is caught and cached as
        // false, so the probe runs only once.
        isSupportDKSDK = kotlin.runCatching {
            DLog.d(TAG, "support dk sdk")
            true
        }.getOrDefault(false)

        return isSupportDKSDK ?: false
    }

    fun compareDate(dateStr1: String, dateStr2: String): Int {
        if (dateStr1.length != 6) {
            return -1
        }

        if (dateStr2.length != 6) {
            return -1
        }

        // The strings are compared as Longs, so "240105" against "240203" gives -1. A wrong length
        // or non-numeric text also returns -1.
        return kotlin.runCatching {
            dateStr1.toLong().compareTo(dateStr2.toLong())
        }.getOrDefault(-1)
    }
}
