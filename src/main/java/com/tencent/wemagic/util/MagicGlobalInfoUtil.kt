/*
 * Caches display and device facts in a process-wide singleton and passes them, together with fixed
 * client identifiers, to the native initialize function. init must run before pixelRatio,
 * screenWidth, screenHeight, fontScale, isDark or host is read. Their notNull delegates throw
 * IllegalStateException until they are assigned.
 */
package com.tencent.wemagic.util

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import java.util.Locale

object MagicGlobalInfoUtil {
  private var _pixelRatio: Float by kotlin.properties.Delegates.notNull()
  val pixelRatio get() = _pixelRatio
  private var _screenWidth: Int by kotlin.properties.Delegates.notNull()
  val screenWidth get() = _screenWidth
  private var _screenHeight: Int by kotlin.properties.Delegates.notNull()
  val screenHeight get() = _screenHeight
  private var _fontScale: Float by kotlin.properties.Delegates.notNull()
  val fontScale get() = _fontScale
  private var _isDark: Boolean by kotlin.properties.Delegates.notNull()
  val isDark get() = _isDark
  private var _host: String by kotlin.properties.Delegates.notNull()
  val host get() = _host

  val manufacturer: String = android.os.Build.MANUFACTURER

  /**
   * The locale is read once when the object is first initialized, so later locale changes are not
   * reflected.
   */
  val languageTag = Locale.getDefault().toLanguageTag()

  val platform = "android"
  /**
   * Formats the version as 0x01000400, with eight uppercase hex digits.
   */
  val clientVersion = String.format("0x%08X", 0x1000400)
  val clientVersionStr = "1.0.4"
  val system = "android-$manufacturer"
  val model = "${Build.MODEL}-${Build.CPU_ABI}"
  val brand = Build.BRAND ?: "Unknown"
  val deviceName = "$manufacturer-${Build.MODEL}"
  val language = languageTag
  val userDataPath = "wxfile://usr"
  val osVersion = android.os.Build.VERSION.SDK_INT.toString()

  fun init(context: Context, host: String) {
    val dm: DisplayMetrics = context.resources.displayMetrics
    val config = context.resources.configuration
    this._host = host
    this._pixelRatio = dm.density
    // Width and height are stored in density-independent units. For example, 1080 px at density
    // 2.75 gives 392.
    this._screenWidth = (dm.widthPixels / dm.density).toInt()
    this._screenHeight = (dm.heightPixels / dm.density).toInt()
    this._fontScale = config.fontScale
    // Dark mode is true only when the night bits of uiMode equal UI_MODE_NIGHT_YES.
    this._isDark = (config.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
    // The public getters are read after the fields above are assigned, so they return the values
    // just set instead of throwing.
    initialize(platform, clientVersion, clientVersionStr, system, model, brand,
      deviceName, language, host, userDataPath, osVersion, pixelRatio,
      screenWidth, screenHeight, fontScale, isDark)
  }

  /**
   * This is implemented in native code. Its library must already be loaded, or the call throws
   * UnsatisfiedLinkError.
   */
  external fun initialize(
    platform: String,
    clientVersion: String,
    clientVersionStr: String,
    system: String,
    model: String,
    brand: String,
    deviceName: String,
    language: String,
    host: String,
    userDataPath: String,
    osVersion: String,
    pixelRatio: Float,
    screenWidth: Int,
    screenHeight: Int,
    fontScale: Float,
    isDark: Boolean
  )
}
