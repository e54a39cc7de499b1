/*
 * Keeps one directory under the app's files folder for playable ad data; init sets it, and the
 * other methods read it. getFilePath returns the path, cleanOldLogs deletes aged files in its log
 * subfolder, and clean removes the whole directory. Both cleaning methods first check that the
 * path is set and run their file work inside runCatching. On failure they rethrow in debug builds;
 * otherwise they log, add a CALL_EXCEPTION metric and report the message through KVReporter.
 */
package com.tencent.ams.playable

import android.content.Context
import com.tencent.ams.playable.kvreport.KVReporter
import com.tencent.ams.playable.metric.MetricId
import com.tencent.ams.playable.metric.MetricService
import com.tencent.ams.playable.utils.Log
import java.io.File
import java.util.concurrent.TimeUnit

internal object PlayableCache {

    private const val TAG = "PlayableCache"

    private lateinit var filePath: String

    fun init(appContext: Context) {
        // Only the first init sets the path, so a later call with another context keeps the first
        // path.
        if (!isOk()) {
            filePath = File(appContext.filesDir, "playable_ad/data").absolutePath
        }
    }

    private fun isOk(): Boolean {
        // The isInitialized check comes first so that reading the lateinit field never throws
        // before it is set.
        return ::filePath.isInitialized && filePath.isNotEmpty()
    }

    fun getFilePath(): String {
        if (!isOk()) {
            if (PlayableAdConfig.isDebug) {
                throw IllegalStateException("playable cache is not initialized")
            }
        }
        return filePath
    }

    fun cleanOldLogs() {
        Log.i(TAG, "cleanOldLogs start")
        if (isOk()) {
            val result = runCatching {
                val fileParent = File(filePath, "log")
                if (!fileParent.exists() || !fileParent.isDirectory) {
                    // This return exits cleanOldLogs itself, not just the inline lambda, so the
                    // failure handling below is skipped when there is no log folder.
                    return
                }
                // For example, a logExpireTime of 7 gives a threshold 604,800,000 ms before now,
                // and older files are removed.
                val oldestTimeThreshold = System.currentTimeMillis() -
                        TimeUnit.DAYS.toMillis(PlayableAdConfig.logExpireTime)
                // listFiles gives null on an I/O error, and then nothing is deleted; subfolders
                // are never touched.
                fileParent.listFiles()?.forEach {
                    if (it.isFile && it.lastModified() < oldestTimeThreshold) {
                        it.delete()
                        // The result of delete is ignored, so this line is logged even if the file
                        // stayed.
                        Log.d(TAG, "cleanOldLogs: ${it.name}")
                    }
                }
            }
            // Rethrow in debug builds, otherwise report the failure
            if (result.isFailure) {
                Log.e("PlayableAdUtils", "", result.exceptionOrNull())
                if (PlayableAdConfig.isDebug) {
                    result.exceptionOrNull()?.let { throw it }
                } else {
                    val map = mutableMapOf<String, String>()
                    val message = "msg: , exception: ${result.exceptionOrNull()}"
                    map["ERROR"] = message
                    MetricService.add(MetricId.CALL_EXCEPTION, tags = map)
                    KVReporter.reportError("8000", message)
                }
            }
        } else {
            Log.w(TAG, "cleanOldLogs failed: not initialized")
        }
    }

    fun clean(): Boolean {
        Log.i(TAG, "clean start")
        if (isOk()) {
            val result = runCatching {
                // The cache directory is deleted with everything in it; false if any part remains.
                val deleted = File(filePath).deleteRecursively()
                Log.i(TAG, "clean finish")
                deleted
            }
            // Rethrow in debug builds, otherwise report the failure
            if (result.isFailure) {
                Log.e("PlayableAdUtils", "", result.exceptionOrNull())
                if (PlayableAdConfig.isDebug) {
                    result.exceptionOrNull()?.let { throw it }
                } else {
                    val map = mutableMapOf<String, String>()
                    val message = "msg: , exception: ${result.exceptionOrNull()}"
                    map["ERROR"] = message
                    MetricService.add(MetricId.CALL_EXCEPTION, tags = map)
                    KVReporter.reportError("8000", message)
                }
            }
            // The result is false when deletion was incomplete, and also after a caught exception,
            // because getOrNull is null then.
            return result.getOrNull() ?: run {
                Log.w(TAG, "clean failed: exception")
                false
            }
        }
        Log.w(TAG, "clean failed: not initialized")
        return false
    }
}
