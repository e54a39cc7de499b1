/*
 * Stand-in for the Midas payment SDK (a billing service, not rebuilt). It logs each call with the
 * request (the login keys left out). A payment never happens: launchPay asks for login when the
 * request holds no login key and otherwise answers unpaid; the web flow ends in a net error.
 */
package com.tencent.midas.api;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;

import java.lang.reflect.Field;

public class APMidasPayAPI {
    private static final String TAG = "APMidasPayAPI";
    private static final String NOT_AVAILABLE = "payment service not available";
    private static final int RESULT_NOT_PAID = -1;
    private static final int STATE_NOT_PAID = 1;

    public static void setEnv(String env) {
        Log.i(TAG, "setEnv " + env);
    }

    public static void setLogEnable(boolean enable) {
        Log.i(TAG, "setLogEnable " + enable);
    }

    public static void init(Activity activity, APMidasBaseRequest request) {
        Log.i(TAG, "init " + describe(request));
    }

    public static void launchPay(Activity activity, APMidasBaseRequest request, IAPMidasPayCallBack callBack) {
        Log.i(TAG, "launchPay " + describe(request));
        if (TextUtils.isEmpty(request.openKey)) {
            Log.i(TAG, "MidasPayNeedLogin");
            callBack.MidasPayNeedLogin();
            return;
        }
        APMidasResponse response = new APMidasResponse();
        response.resultCode = RESULT_NOT_PAID;
        response.resultMsg = "not paid: " + NOT_AVAILABLE;
        response.realSaveNum = 0;
        response.payChannel = -1;
        response.payState = STATE_NOT_PAID;
        response.provideState = -1;
        Log.i(TAG, "MidasPayCallBack " + response.resultCode + " " + response.payState + " " + response.resultMsg);
        callBack.MidasPayCallBack(response);
    }

    public static void launchWeb(Activity activity, APMidasGameRequest request, IAPMidasNetCallBack callBack) {
        Log.i(TAG, "launchWeb " + describe(request) + "\ndiscountUrl=" + request.getDiscountUrl());
        Log.i(TAG, "MidasNetError " + request.getDiscountUrl());
        callBack.MidasNetError(request.getDiscountUrl(), -1, NOT_AVAILABLE);
    }

    /** The request's class and its fields, one "name=value" a line; openKey and pfKey stay out. */
    private static String describe(APMidasBaseRequest request) {
        StringBuilder text = new StringBuilder(request.getClass().getSimpleName());
        for (Field field : request.getClass().getFields()) {
            if (field.getName().endsWith("Key")) continue;
            try {
                text.append('\n').append(field.getName()).append('=').append(field.get(request));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
