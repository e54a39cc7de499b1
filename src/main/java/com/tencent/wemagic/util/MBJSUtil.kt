/*
 * Converts sizes between H5 units and Android device pixels using the display density, reads such
 * sizes from org.json objects and arrays with defaults, and turns H5 color strings into Android
 * ARGB ints. The JSON readers pass each number through convertToPixel. parseH5Color and
 * convertToColor wrap parseH5ColorThrows and replace any exception with a fallback value. Every
 * conversion reads the density from the given Context on each call, and nothing is cached.
 */
package com.tencent.wemagic.util

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.tencent.wemagic.common.Log
import com.tencent.wemagic.util.color.HTMLColors
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

class MBJSUtil {

  companion object {
	const val TAG = "WeMagic.MBJSUtil"

	fun getDensity(context: Context): Float {
	  val dm = context.resources.displayMetrics
	  return dm.density
	}

	// 传入H5的px尺寸，计算实际的像素值
	@kotlin.jvm.JvmStatic
	fun convertToPixel(context: Context, unitInH5: Float): Float {
	  val density = getDensity(context)
	  return unitInH5 * density
	}

	@kotlin.jvm.JvmStatic
	fun convertToUnitInH5(context: Context, pixel: Float): Float {
	  val density = getDensity(context)
	  return pixel / density
	}

	@kotlin.jvm.JvmStatic
	fun convertToUnitInH5(context: Context, pixel: Int): Int {
	  val density = getDensity(context)
	  // This Int version truncates toward zero. For example, 5 px at density 3 gives 1.67, which
	  // becomes 1. fromPixel rounds the same input to 2.
	  return (pixel / density).toInt()
	}

	/**
	 * @param value dpi
	 */
	@kotlin.jvm.JvmStatic
	fun toPixel(value: Number, context: Context): Number {
	  val dm = context.resources.displayMetrics
	  // roundToInt rounds half up. For example, 10 at density 2.75 gives 27.5, which becomes 28.
	  // The declared Number is always an Int.
	  return (value.toFloat() * dm.density).roundToInt()
	}

	/**
	 * @param value px
	 */
	@kotlin.jvm.JvmStatic
	fun fromPixel(value: Number, context: Context): Number {
	  val dm = context.resources.displayMetrics
	  return (value.toFloat() / dm.density).roundToInt()
	}

	@kotlin.jvm.JvmStatic
	fun isNullOrNil(str: String): Boolean {
	  return TextUtils.isEmpty(str)
	}

	@kotlin.jvm.JvmStatic
	fun getFloatPixel(context: Context, json: JSONObject?, key: String, def: Float): Float {
	  if (json == null) {
		return def
	  }
	  try {
		// optDouble returns def when the key is missing or not numeric, and that def is then
		// scaled by density. A null json instead returns def unscaled.
		val d = json.optDouble(key, def.toDouble()).toFloat()
		return convertToPixel(context, d)
	  } catch (e: Exception) {
	  }
	  return def
	}

	@kotlin.jvm.JvmStatic
	fun getIntPixel(context: Context, json: JSONObject?, key: String, def: Int): Int {
	  if (json == null) {
		return def
	  }
	  try {
		// getDouble throws on a missing or non-numeric key, and the catch below then returns def
		// unscaled.
		val d = json.getDouble(key).toFloat()
		return Math.round(convertToPixel(context, d))
	  } catch (e: Exception) {
	  }
	  return def
	}

	@kotlin.jvm.JvmStatic
	fun getIntPixel(context: Context, json: JSONArray?, index: Int): Int {
	  // Uses 0 as the default when the array is null, the index is out of range or the value is
	  // not numeric.
	  return getIntPixel(context, json, index, 0)
	}

	fun getIntPixel(context: Context, json: JSONArray?, index: Int, def: Int): Int {
	  if (json == null) {
		return def
	  }
	  try {
		// An out-of-range index throws JSONException here, which falls through to def.
		val d = json.getDouble(index).toFloat()
		return Math.round(convertToPixel(context, d))
	  } catch (e: Exception) {
	  }
	  return def
	}

	@kotlin.jvm.JvmStatic
	fun parseH5Color(colorStr: String, fallback: Int): Int {
	  try {
		return parseH5ColorThrows(colorStr)
	  } catch (e: Exception) {
	  }
	  return fallback
	}

	/**
	 * H5使用的颜色值字符串包含的颜色值个数和Android使用的不同
	 * @param colorString
	 */
	@kotlin.jvm.JvmStatic
	fun convertToColor(colorString: String): Int {
	  // A fallback of 0 means an unparsable string yields fully transparent black.
	  return parseH5Color(colorString, 0)
	}

	@Throws(IllegalArgumentException::class)
	fun parseH5ColorThrows(colorString: String): Int {
	  var colorString = colorString
	  // This only logs and does not return. An empty string then fails at colorString[0], and
	  // parseH5Color turns that into its fallback.
	  if (TextUtils.isEmpty(colorString)) {
		Log.e(TAG, "colorString isEmpty")
	  }
	  // Named HTML colors are looked up first, before any hex parsing.
	  if (HTMLColors.sColorMap.containsKey(colorString)) {
		return HTMLColors.sColorMap.get(colorString)!!
	  }
	  if (colorString[0] == '#') {
		var color = 0
		// Expands the short form #abc to #aabbcc by inserting each digit after itself at indices
		// 2, 4 and 6.
		if (colorString.length == 4) {
		  val sb = StringBuilder(colorString)
		  sb.insert(2, colorString[1])
		  sb.insert(4, colorString[2])
		  sb.insert(6, colorString[3])
		  colorString = sb.toString()
		} //rgb
		if (colorString.length == 7) {
		  val s1 = colorString.substring(1)
		  // parseLong throws NumberFormatException on non-hex digits, and that exception is an
		  // IllegalArgumentException.
		  color = java.lang.Long.parseLong(s1, 16).toInt()
		  // A six-digit color gets full opacity, so #112233 becomes 0xFF112233.
		  color = color or (0xFF shl 24) //alpha

		} else if (colorString.length == 9) {
		  // The nine-character form puts alpha last, as #RRGGBBAA. For example, #11223380 becomes
		  // 0x80112233.
		  val s1 = colorString.substring(1, 7)
		  color = java.lang.Long.parseLong(s1, 16).toInt()
		  val s2 = colorString.substring(7, 9)
		  color = color or (java.lang.Long.parseLong(s2, 16) shl 24).toInt()
		} else {
		  // Any other length after # returns 0.
		  Log.e(TAG, "Unknown color, given string is $colorString")
		}
		return color
	  }
	  // Color.parseColor throws IllegalArgumentException for names it does not know.
	  return Color.parseColor(colorString) //for 'red', 'blue'
	}

	@kotlin.jvm.JvmStatic
	fun optNotNullString(jsonObject: JSONObject, key: String): String {
	  val value = jsonObject.opt(key)
	  // A missing key and an explicit JSON null both yield an empty string.
	  return if (value != null && JSONObject.NULL != value) value.toString() else ""
	}
  }
}
