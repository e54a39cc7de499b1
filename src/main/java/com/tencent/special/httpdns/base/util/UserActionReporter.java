/*
 * Reports an event through a UserAction class found by reflection, so this code compiles and runs
 * without that class present. The static block looks the class up once, and reportUserAction then
 * resolves and invokes its static onUserAction on every call.
 */
package com.tencent.special.httpdns.base.util;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class UserActionReporter {

    /**
     * Stays null when the lookup fails, and then every report returns false.
     */
    private static Class userActionClass;

    static {
        try {
            userActionClass = Class.forName("com.tencent.beacon.event.UserAction");
        } catch (ClassNotFoundException ignore) { // ignore the no-found exception
        }
    }

    /**
     * 通过反射调用 UserAction.onUserAction 上报事件
     *
     * @return 返回调用结果；参数无效、类不存在或调用失败时返回false
     */
    public static boolean reportUserAction(String evenCode, boolean success, long costTime, long resultCode, Map<String, String> inputParams, boolean isRealTimeUpload) {
        if (TextUtils.isEmpty(evenCode) || inputParams == null) {
            return false;
        }

        if (userActionClass == null) {
            return false;
        }

        try {
            Method method = userActionClass.getMethod("onUserAction", String.class, boolean.class, long.class, long.class, Map.class, boolean.class);
            if (method == null) {
                return false;
            }

            Object result = method.invoke(userActionClass, evenCode, success, costTime, resultCode, inputParams, isRealTimeUpload);
            // A null result fails while being unboxed to boolean; that exception is caught below,
            // so the method returns false.
            return (Boolean) result;
        } catch (Exception e) {
            Logger.logError("Call UserAction.onUserAction() failed", e);
            return false;
        }
    }
}
