/*
 * Version helpers for download configs go through the SDK extension's comparator; with no
 * extension every pair compares equal, so isNewerThan then holds only for a null other.
 */
@file:JvmName("SoManagerKt")

package com.tencent.ams.playable.download

import com.tencent.ams.playable.PlayableAdConfig
import com.tencent.ams.playable.download.data.PlayableSoConfig

fun compareVersion(version1: String?, version2: String?): Int {
    return PlayableAdConfig.dynamicSDKExtension?.compareVersion(version1, version2) ?: 0
}

fun PlayableSoConfig.isNewerThan(other: PlayableSoConfig?): Boolean {
    return other == null || compareVersion(this.version, other.version) > 0
}

fun PlayableSoConfig.isSame(other: PlayableSoConfig?): Boolean {
    return compareVersion(this.version, other?.version) == 0
}
