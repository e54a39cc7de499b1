/*
 * Finds notch height on devices below API 28 by matching Build.BRAND against a few manufacturers
 * and querying each one's own source. These are a reflected vendor utility class, a PackageManager
 * system feature, a reflected feature query or a reflected system property. Each helper pair first
 * checks whether a notch exists and only then sizes it. Every lookup failure is logged or printed
 * and becomes false or 0, so an unrecognised device simply reports no notch. Nothing is cached:
 * each getNotchHeight call repeats brand detection and the reflective queries, and the base class
 * then clamps the value to the status bar height.
 */
package com.tencent.jaltalio.Utils.adapt;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class BrandAdaptStrategy extends AdaptStrategy {
    private static String TAG = "BrandAdapt";
    private static final int NOTCH_IN_SCREEN_VIVO = 0x00000020;//是否有凹槽
    private static final int ROUNDED_IN_SCREEN_VIVO = 0x00000008;//是否有圆角
    /**
     * Brand codes used by the switch. 0 means the brand gets no special handling and is what
     * isHandlableBrand tests against.
     */
    private static final int DEVICE_NO_HANDLABLE = 0;
    private static final int DEVICE_BRAND_OPPO = 1;
    private static final int DEVICE_BRAND_HUAWEI = 2;
    private static final int DEVICE_BRAND_VIVO = 3;
    private static final int DEVICE_BRAND_XIAOMI = 4;

    BrandAdaptStrategy(Activity activity) {
        super(activity);
        Log.i("adapt", "BrandAdaptStrategy Constructor");
    }

	/**
     * 返回顶部刘海的尺寸
     */
    @Override
    public int getNotchHeight() {
        return getBrandNotchHeight(activity);
    }

    /**
     * 返回手机顶部刘海屏的高度
     * @param activity
     */
    private static int getBrandNotchHeight( Activity activity ) {
        int deviceBrand = getDeviceBrand();
        // Each case delegates to one brand's sizing helper. A code without a case falls to 0.
        switch( deviceBrand ) {
            case DEVICE_BRAND_OPPO:
                return getNotchSizeAtOppo( activity );
            case DEVICE_BRAND_HUAWEI:
                return getNotchSizeAtHuawei( activity );
            case DEVICE_BRAND_VIVO:
                return getNotchSizeAtVivo( activity );
            case DEVICE_BRAND_XIAOMI:
                return getNotchSizeAtXiaomi( activity );
            default:
                return 0;
        }
    }

    /**
     * 返回品牌
     */
    private static int getDeviceBrand()
    {
        int deviceBrand = DEVICE_NO_HANDLABLE;

        String brand = Build.BRAND;  // BRAND：可以获取到品牌厂商
        // Trimming and upper-casing make the substring tests case-insensitive: " huawei" becomes
        // "HUAWEI" and maps to code 2. The checks run in order, so the first matching substring
        // wins.
        brand = brand.trim().toUpperCase();
        Log.d("device brand","brand=" + brand);
        if( brand.contains("HUAWEI") )
        {
            deviceBrand = DEVICE_BRAND_HUAWEI;
            Log.d("device brand","HUAWEI");
        }
        else if( brand.contains("OPPO") )
        {
            deviceBrand = DEVICE_BRAND_OPPO;
            Log.d("device brand","OPPO");
        }
        else if( brand.contains("VIVO") )
        {
            deviceBrand = DEVICE_BRAND_VIVO;
            Log.d("device brand","VIVO");
        }
        else if( brand.contains("XIAOMI") )
        {
            deviceBrand = DEVICE_BRAND_XIAOMI;
            Log.d("device brand","XIAOMI");
        }

        return deviceBrand;
    }

    /**
     * 是否为需要刘海屏适配的品牌
     */
    public static boolean isHandlableBrand() {
        return getDeviceBrand() != DEVICE_NO_HANDLABLE;
    }

	/*/ 华为 （开始） */

    /**
     * 华为刘海屏机型适配
     * 检测是否有凹槽
     */
    private static boolean hasNotchInScreenAtHuawei( Activity activity )
    {
        boolean hasNotchInScreen = false;
        try {
            ClassLoader cl = activity.getClassLoader();
            // The vendor class is resolved at runtime through the activity's class loader. On
            // other firmware this throws ClassNotFoundException, and the result stays false.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked with the class object as receiver, which the reflection
            // call ignores for a static method.
            hasNotchInScreen = (boolean)get.invoke(HwNotchSizeUtil);
            Log.d(TAG,"this Huawei device has notch in screen？" + hasNotchInScreen);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException", e);
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception", e);
        }
        return hasNotchInScreen;
    }

    /**
     * 华为刘海屏
     * 获取刘海尺寸：width、height
     * int[0]值为刘海宽度
     * int[1]值为刘海高度
     */
    private static int getNotchSizeAtHuawei( Activity activity )
    {
        // Defaults to {0,0} so a failed reflective call below still returns 0 from index 1.
        int ret[] = { 0,0 };

        if( !hasNotchInScreenAtHuawei( activity ) ) return 0;

        try {
            ClassLoader cl = activity.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);            
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        }
        return ret[1];
    }

	/*/ 华为 （结束） */

	/*/ Oppo （开始） */

    /**
     * OPPO 刘海屏幕判断
     * @param activity
     */
    private static boolean hasNotchInScreenAtOppo( Activity activity ) {
        // Asks PackageManager for a vendor system feature rather than using reflection, so this
        // check itself can't throw a lookup error.
        boolean hasNotchInScreen = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        Log.d(TAG,"this OPPO device has notch in screen？" + hasNotchInScreen);
        return hasNotchInScreen;
    }

    /**
     * OPPO 刘海高度，有刘海时固定为 80 像素
     */
    private static int getNotchSizeAtOppo( Activity activity ) {
        int notchHeight = 0;
        if( hasNotchInScreenAtOppo( activity ) ) {
            // A fixed pixel count, not scaled by screen density.
            notchHeight = 80;
        }
        return notchHeight;
    }

	/*/ Oppo （结束） */

	/*/ Vivo （开始） */

    private static boolean hasNotchInScreenAtVivo( Activity activity ) {
        boolean ret = false;
        try {
            Class<?> ftFeature = activity.getClassLoader().loadClass("android.util.FtFeature");

            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes the notch bit to the reflected feature query. Any exception, including a
            // missing class, leaves ret false.
            ret = (boolean) get.invoke(ftFeature, NOTCH_IN_SCREEN_VIVO);
            Log.d(TAG,"this VIVO device has notch in screen？" + ret );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    private static int getNotchSizeAtVivo( Activity activity ) {
        int notchHeight = 0;
        if( hasNotchInScreenAtVivo( activity ) ) {
            // Converted with the screen density and truncated: at density 2.75, 27dp is 74.25 and
            // becomes 74px.
            notchHeight = dp2px( activity, 27 ); // 27dp
        }
        return notchHeight;
    }

	/*/ Vivo （结束） */

    /*/ Samsung （开始） */

    /**
     * 判断三星是否有挖孔屏
     */
    private static boolean hasNotchInScreenAtSamsung( Activity activity )
    {
        boolean hasDisplayCutout = false;
        try {
            Resources res = activity.getResources();
            // Treats a non-empty framework string config_mainBuiltInDisplayCutout as meaning a
            // cutout exists. A missing resource gives resId 0 and so null.
            int resId = res.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = resId > 0 ? res.getString(resId) : null;
            hasDisplayCutout = spec != null && !TextUtils.isEmpty(spec);
        } catch (Exception e) {
            Log.e(TAG, "Can not update hasDisplayCutout. " + e.toString());
        }
        return hasDisplayCutout;
    }

    /**
     * 获取挖孔屏的尺寸，反射失败时返回 40
     * @param activity
     */
    private static int getNotchSizeAtSamsung( Activity activity ) {

        int notchHeight = 0;
        
        if( !hasNotchInScreenAtSamsung( activity ) ) {
            return notchHeight;
        }

        try
        {
            Class findclass = WindowInsets.class;
            // Reaches getDisplayCutout and getSafeInsetTop through reflection. Null root insets or
            // a null cutout throw here, and that also lands in the fallback of 40.
            Method method = findclass.getDeclaredMethod("getDisplayCutout");
            Object displayCutout = method.invoke(activity.getWindow().getDecorView().getRootWindowInsets());
            Class findclassC = displayCutout.getClass();
            Method method_safeinsetTop = findclassC.getDeclaredMethod("getSafeInsetTop");
            notchHeight = (Integer)method_safeinsetTop.invoke( displayCutout );
        }
        catch( Exception e )
        {
            e.printStackTrace();
            notchHeight = 40;
        }

        return notchHeight;
    }

    /*/ Samsung （结束） */

    private static int dp2px(Activity activity, int dps) {
        // applyDimension returns a float, and the int cast truncates rather than rounds.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, activity.getResources().getDisplayMetrics());
    }

	/*/  Xiaomi （开始） */

    /**
     * 小米刘海屏幕判断
     * @param activity
     */
    private static boolean hasNotchInScreenAtXiaomi( Activity activity )
    {
        try {
            Class<?> c = activity.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class, int.class);
            // Reads a system property with a default of 0, and only the exact value 1 counts as a
            // notch. The second catch also swallows Errors, so a missing class or method can't
            // escape.
            int ret = (int) (get.invoke(c, "ro.miui.notch", 0));
            if ( ret == 1) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * 获取小米刘海屏的尺寸，取状态栏高度
     * @param activity
     */
    private static int getNotchSizeAtXiaomi( Activity activity )
    {
        int notchHeight = 0;
        if( hasNotchInScreenAtXiaomi( activity ) )
        {
            // Uses the status bar height as the notch height, so the base class's clamp to the
            // status bar leaves it unchanged.
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) notchHeight = activity.getResources().getDimensionPixelSize(resId);
        }
        return notchHeight;
    }

	/*/  Xiaomi （结束） */
}
