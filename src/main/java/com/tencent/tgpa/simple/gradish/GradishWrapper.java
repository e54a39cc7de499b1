/*
 * Loads a native library and caches two raw strings from its native methods in static fields,
 * which the getters slice into an XID and flags. initialize fills each field only while it is
 * null.
 */
package com.tencent.tgpa.simple.gradish;

import android.content.Context;
import android.util.Log;

public class GradishWrapper {
  public static String flagRaw;
  public static String xidRaw;

  public static String getXid() {
    if (xidRaw == null) {
      return  "-11";
    }
    // A valid raw value is exactly 66 characters: the first two form flagL2 and the remaining 64
    // form the XID.
    if (xidRaw.length() != 66) {
      return "-12";
    }

    return xidRaw.substring(2);
  }

  public static String getFlag1() {
    if (flagRaw == null || flagRaw.length() != 66) {
      return "-1";
    }
    return flagRaw.substring(0, 1);
  }
  public static String getFlag2() {
    if (flagRaw == null || flagRaw.length() != 66) {
      return "-1";
    }
    return flagRaw.substring(1, 2);
  }
  public static String getFlagL2() {
    if (xidRaw == null || xidRaw.length() != 66) {
      return "-1";
    }
    return xidRaw.substring(0, 2);
  }

  public synchronized native String zkf(Context context);
  public synchronized native String yje(Context context);

  public GradishWrapper initialize(Context context) {
    if (flagRaw == null) {
      flagRaw = yje(context);
    }
    if (xidRaw == null) {
      xidRaw = zkf(context);
    }
    return this;
  }

  static {
    try {
      // A load failure is only logged, and any later call to the native methods would then throw
      // UnsatisfiedLinkError.
      System.loadLibrary("gradishwrapper");
    } catch (UnsatisfiedLinkError ex) {
      Log.e("TGPA", "load gradish wrapper lib failed!!!");
    }

  }
}
