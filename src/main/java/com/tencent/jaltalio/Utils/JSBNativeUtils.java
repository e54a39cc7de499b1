/*
 * Provides a static bridge of device queries, permission checks, photo capture and cropping, and
 * splash-ad preference storage. Every method reads the activity stored by setContext, so
 * setContext must be called before any other call, and downloadPkgByUrl also needs setHandler.
 * pickPicture and pickFromAlbum launch activities. cropCameraPicture, cropAlbumPicture and
 * pickPictureComplete then decode what those activities produced and pass JPEG bytes and base64 to
 * AIManager.onPickPicture. The last decoded photo stays in CurrPhotoImg for GetCropRectPhoto until
 * ClearPickQipuPhotot releases it. General permission requests are throttled by a timestamp kept
 * in SharedPreferences, and the splash-ad methods share one lazily opened preferences file on the
 * activity.
 */
package com.tencent.jaltalio.Utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gcloudsdk.gcloud.voice.GCloudVoiceEngine;
import com.tencent.jaltalio.Utils.adapt.AdaptUtil;
import com.tencent.jaltalio.util.GameDefine;
import com.tencent.jaltalio.xq.AppActivity;
import com.tencent.jaltalio.xq.R;
import com.tencent.jaltalio.xq.splash.SplashManager;
import com.tencent.jaltalio.xq.youzan.YouZanManager;
import com.tencent.tgpa.lite.TGPAManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JSBNativeUtils {
    /**
     * Activity shared by every method for system services, preferences, permission checks and
     * startActivityForResult. Most methods dereference it without a null check and throw
     * NullPointerException if setContext has not run.
     */
    private static AppActivity mContext = null;
    /**
     * Receives the DOWNLOAD_PKG message from downloadPkgByUrl and must be set before that method
     * is called.
     */
    private static Handler mHandler;
    static HandlerThread _NetworkTestThread;

    /**
     * Must run first, because every other method except initTGPA uses mContext without checking
     * it.
     */
    public static void setContext(AppActivity context) {
        mContext = context;
    }

    public static void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts its work to the UI thread, so the caller returns before the steps run. Permissions are
     * requested only when hasAllPermissions reports something missing, and requestPermissions
     * applies its own time throttle on top of that. commit() writes the isInitMSDK flag
     * synchronously, so the flag is on disk once the runnable finishes.
     */
    public static void initMSDK() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (!hasAllPermissions()) {
                    requestPermissions();
                }

                TGPAManager.init("YOUR_TGPA_APP_ID", mContext);
                setPowerScreenStatus(true);

                // Lazily opens the preferences file and caches it on the activity, so later calls
                // reuse the same instance.
                if(mContext.mContextSp == null){
                    mContext.mContextSp = mContext.getSharedPreferences("msdkContextSp", Context.MODE_PRIVATE);
                }
                SharedPreferences.Editor editor = mContext.mContextSp.edit();
                editor.putBoolean("isInitMSDK", true);
                editor.commit();
            }
        });
    }

    /**
     * Forwards to the activity, where true keeps the display awake and false allows it to sleep
     * again.
     */
    public static void setPowerScreenStatus(boolean inStatus) {
        mContext.setKeepScreenOn(inStatus);
    }
    // 下载资源包
    public static void downloadPkgByUrl(String url, long fileSize) {
        System.out.println("------ url: " + url);
        System.out.println("------ fileSize: " + fileSize);

        // Work is handed to mHandler as a message, so the download runs wherever that handler's
        // looper runs, not on the calling thread.
        Message message = new Message();
        message.what = GameDefine.DOWNLOAD_PKG;

        Bundle data = new Bundle();
        data.putString("url", url);
        data.putLong("fileSize", fileSize);
        message.setData(data);

        // Throws NullPointerException if setHandler has not supplied a handler yet.
        mHandler.sendMessage(message);
    }


    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

	/**
	 * Caches Build.MODEL on first use. getNavigationBarHeight fills the same field, so either
	 * method may populate it first.
	 */
	public static String DeviceModel = null;

    public static String getDeviceName() {
        if (null == DeviceModel) {
			DeviceModel = android.os.Build.MODEL;
		}
		return DeviceModel;
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * The only method that tolerates a missing context: it does nothing until setContext has been
     * called.
     */
    public static void initTGPA() {
        if (null != mContext) {
            mContext.initTGPA();
        }
    }

    /**
     * Returns text such as "FreeRAM: 1500000000B, TotalRAM: 4000000000B", with both values in
     * bytes. It returns an empty string when the activity service is unavailable.
     */
    public static String getMemoryInfo() {
        String rst = "";
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (null != activityManager) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            String availMem = "FreeRAM: " + memoryInfo.availMem + "B, ";
            String totalMem = "TotalRAM: " + memoryInfo.totalMem + "B";
            rst = availMem + totalMem;
        }
        return rst;
    }

    /**
     * Returns the active network's type name, for example "WIFI" or "MOBILE". It returns an empty
     * string when there is no active network or the network is not available.
     */
    public static String getConnectedTypeName() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return activeNetInfo.getTypeName();
        } else {
            return "";
        }
    }

    /**
     * Builds a query string, encrypts it through DESUtil using pkgName, and returns the ciphertext
     * as hex. It returns an empty string when encryption yields null.
     */
    public static String buildForumURLDesDataParam(String openID, String nickName, String headImgUrl, String pkgName, long qq, long wx) {
        // The token is the MD5 of openID followed directly by pkgName. For example, openID "abc"
        // and pkgName "p" hash the string "abcp".
        String atStr = StringUtil.toMd5(openID + pkgName);
        String headImgUrlUrlEncode = null;
        try {
            // A null or empty avatar URL is replaced by a fixed default image URL before encoding.
            // If encoding throws, the raw input is used unencoded.
            if(headImgUrl != null && headImgUrl.length() > 0){
                headImgUrlUrlEncode = StringUtil.urlEncode(headImgUrl);
            }
            else{
                headImgUrlUrlEncode = StringUtil.urlEncode("https://tucao.qq.com/static/desktop/img/products/def-product-logo.png");
            }
        } catch (Exception e) {
            headImgUrlUrlEncode = headImgUrl;
        }
        String strDesTmp = "";
        // Example result with both ids zero:
        // "openid=O&nickname=N&headimgurl=<encoded>&token=<md5>". Only nickName is inserted
        // without URL encoding.
        strDesTmp = "openid=" + openID + "&nickname=" + nickName + "&headimgurl=" + headImgUrlUrlEncode + "&token=" + atStr;
        // A value of 0 means the id is absent, so the qq and weixin parameters are appended only
        // for nonzero values.
        if (qq != 0) {
            strDesTmp += "&qq=" + String.valueOf(qq);
        }
        if (wx != 0) {
            strDesTmp += "&weixin=" + String.valueOf(wx);
        }
        byte[] desByte = DESUtil.encodeUsingModeECB(pkgName, strDesTmp, "DES");
        if (desByte == null) {
            return "";
        } else {
            return StringUtil.toHexStringNew(desByte);
        }
    }

    /**
     * Returns null when any argument is null or empty. Otherwise it returns base64 (NO_WRAP) of a
     * one-byte marker 1 followed by the DES/CBC/PKCS5 ciphertext of strSource. Example: a 5-byte
     * source pads to 8 bytes of ciphertext, giving 9 bytes with the marker and 12 base64
     * characters.
     */
    public static String buildAdMgrDesInfo(String strSource,String key,String ivStr){
        if(TextUtils.isEmpty(strSource) || TextUtils.isEmpty(key) || TextUtils.isEmpty(ivStr)){
            return null;
        }
        String strEncodeBase64 = null;
        byte[] desByte = null;
        byte[] desByteTemp = null;
        try {
            // DESKeySpec reads the first 8 bytes of the key. A key shorter than 8 bytes throws
            // InvalidKeyException, which the Throwable catch turns into a null result.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            // 从字节数组中得到 DES 密钥。
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // 通过一个 密钥工厂 将DESKeySpec，转化成一个SecretKey 对象
            SecretKey securekey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The DES IV must be exactly 8 bytes. Any other length makes cipher.init throw, and
            // the method then returns null.
            IvParameterSpec iv = new IvParameterSpec(ivStr.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, securekey, iv);
            // 现在，获取数据并加密。
            // 正式执行加密操作。
            desByteTemp = cipher.doFinal(strSource.getBytes());
        } catch (Throwable e) {
            desByteTemp = null;
            e.printStackTrace();
        }

        if(desByteTemp != null){
            desByte = new byte[desByteTemp.length+1];
            // The leading byte 1 is prepended ahead of the ciphertext, so any decoder must strip
            // it before decrypting.
            desByte[0] = 1;
            System.arraycopy(desByteTemp, 0, desByte, 1, desByteTemp.length);
            strEncodeBase64 = Base64.encodeToString(desByte, Base64.NO_WRAP);
        }
        return strEncodeBase64;
    }

    /**
     * Both splash methods post to the UI thread because SplashManager changes views. Callers may
     * use them from any thread, and the change happens asynchronously.
     */
    public static void showSplash(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashManager splashManager = SplashManager.getInstance();
                splashManager.showSplash2(R.drawable.splash2);
            }
        });
    }

    public static void hideSplash(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SplashManager splashManager = SplashManager.getInstance();
                splashManager.hideSplash2OnLoadedGameScene();
            }
        });
    }

    /**
     * Returns a fixed height of 68 for one specific model string and defers to AdaptUtil for every
     * other device. It shares the DeviceModel cache with getDeviceName.
     */
    public static int getNavigationBarHeight() {
        Log.i("JSBNativeUtils", "JSBNativeUtils.getNavigationBarHeight");

        if (null == DeviceModel) {
            DeviceModel = android.os.Build.MODEL;
        }

        if ("V1916A".equals(DeviceModel)) {
            return 68;
        }

        return AdaptUtil.getNavigationBarHeight();
    }

    public static String DeviceId = null;
    /**
     * Caches the TGPAManager XID after the first successful fetch. If the fetch throws or returns
     * null, the field stays null and the next call tries again.
     */
    public static String getDeviceId() {

        if (null == DeviceId) {
            try {
                DeviceId = TGPAManager.getXID();
                Log.i("JSBNativeUtils", "DeviceId:"+DeviceId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return DeviceId;
    }

    public static void openYouZan(String parameter,String pkgId,String retUrl){
        YouZanManager.openUrl(parameter,pkgId,retUrl);
    }
    public static void initYouZan(){
        YouZanManager.init();
    }

    public static final long REQUEST_PERMISSION_TIMESTAMP = 0;

    /**
     * Returns true only when the runtime check returns PERMISSION_GRANTED; any other result counts
     * as not granted.
     */
    private static boolean hasPermission(String permissionName) {
        int permissionResult = ActivityCompat.checkSelfPermission(mContext,
                permissionName);
        Log.i("getRequestPermissions", permissionName + permissionResult);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Throttles permission prompts to once per 48 hours, using the timestamp requestPermissions
     * stores. Elapsed hours come from integer division, so 47.9 hours becomes 47 and still blocks.
     * Example: a request stored 10 hours ago gives hour=10 and returns false. A stored value of 0
     * (never requested) returns true.
     */
    private static boolean canPermission() {
        // Opening the preferences here also initializes mContextTimeSp for requestPermissions.
        // That method calls canPermission first, which is what makes its later edit() on the field
        // safe from a null reference.
        if (null == mContext.mContextTimeSp) {
            mContext.mContextTimeSp = mContext.getSharedPreferences("REQUEST_PERMISSION_TIME_KEY", Context.MODE_PRIVATE);
        }

        if (null != mContext.mContextTimeSp) {
            long time = mContext.mContextTimeSp.getLong("REQUEST_PERMISSION_TIME_KEY", 0);

            if (time > 0) {
                long nowTime = System.currentTimeMillis();

                Timestamp nowTimeStamp = new Timestamp(nowTime);
                Timestamp timeStamp = new Timestamp(time);

                int hour = (int) ((nowTimeStamp.getTime() - timeStamp.getTime())/(60 * 60 * 1000));
                if (hour < 48) {
                    Log.i("canPermission",", false, hour:" + hour + ", oldTime:" + time + ", currTime" + nowTime);
                    return false;
                }
            } else {
                Log.i("canPermission", "true, " + "timeStamp=" + time + ", currTime:" + System.currentTimeMillis());
            }
        }

        return true;
    }
    /**
     * Collects permission names into requestList and returns them as an array. It returns null
     * rather than an empty array when none are collected, and hasAllPermissions relies on that
     * null.
     */
    private static String[] getRequestPermissions() {
        String[] permissions = null;
        List<String> requestList = new ArrayList<String>();
        int count = requestList.size();
        Log.i("getRequestPermissions","count:" + count);
        if (count > 0) {
            permissions = new String[count];
            requestList.toArray(permissions);
        }
        return permissions;
    }

    public static boolean hasAllPermissions() {
        return getRequestPermissions() == null;
    }

    /**
     * Runs on the UI thread. When the 48-hour throttle allows it, the current time is stored
     * before permissions are gathered, so the timestamp is refreshed even when nothing ends up
     * being requested.
     */
    public static void requestPermissions() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!canPermission()) {
                    return;
                }

                long nowTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = mContext.mContextTimeSp.edit();
                editor.putLong("REQUEST_PERMISSION_TIME_KEY", nowTime);
                //提交数据
                editor.commit();

                String[] permissions = getRequestPermissions();
                if (null != permissions) {
                    ActivityCompat.requestPermissions(mContext,permissions,1);
                }
            }
        });
    }

    /**
     * Checks only coarse location; fine location is not consulted.
     */
    public static boolean hasLocationPermissions() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The location, storage and microphone request methods share request code 1 and prompt only
     * when the permission is not yet granted. onRequestPermissionsResult ignores code 1, so their
     * results are not handled in this class.
     */
    public static void requestLocationPermission() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }
        });

    }
    public static void requestWritePermission(){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Prompts for both storage permissions together when either one is missing.
                if(ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                }
            }
        });
    }
    public static void requestMicrophonePermission() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            1);
                }
            }
        });
    }

    /**
     * Any exception from the check is treated as denied, so the method never throws.
     */
    public static boolean hasMicrophonePermission() {
        int permissionResult = PackageManager.PERMISSION_GRANTED;
        try {
            permissionResult = ContextCompat.checkSelfPermission(mContext,Manifest.permission.RECORD_AUDIO);
        } catch (Exception e) {
            e.printStackTrace();
            permissionResult = PackageManager.PERMISSION_DENIED;
        }
        return permissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns 1 when granted, and 0 when the system wants a rationale shown or when pickPicture
     * has never recorded a request. Otherwise it returns -1: the permission was requested before
     * and no rationale is offered, which Android reports after a permanent denial. An exception
     * during the check also leaves -1. The "camera_permission_requested" flag is needed because
     * shouldShowRequestPermissionRationale is also false before the first request.
     */
    public static int hasCameraPermission() {
        int hasCameraPermission = -1;
        try {
            int result = ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.CAMERA);
            boolean showResult = ActivityCompat.shouldShowRequestPermissionRationale(mContext,
                    Manifest.permission.CAMERA);
            Log.i("hasCameraPermission", "result=" + result + ",showResult=" + showResult);
            if (result == PackageManager.PERMISSION_GRANTED) {
                hasCameraPermission = 1;
            } else if (showResult) {
                hasCameraPermission = 0;
            } else {
                boolean isRequested = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("camera_permission_requested", false);
                if (!isRequested) {
                    hasCameraPermission = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasCameraPermission;
    }

    public static void GVoiceSDKInit() {
        // Passes both the application context and the activity to the voice engine; calling it
        // before setContext throws NullPointerException.
        GCloudVoiceEngine.getInstance().init(mContext.getApplicationContext(), mContext);
    }

    private static File CurrCropFile;
    private static String CurrCropFileName;
    /**
     * Target URI the crop activity writes to. cropPicture sets it and pickPictureComplete reads
     * it, then clears it after a successful decode.
     */
    private static Uri CurrCropURL;

    private static File getAppRootDirPath() {
        return mContext.getExternalFilesDir(null).getAbsoluteFile();
    }

    /**
     * Prefers the external cache directory when external storage is mounted or built in, and falls
     * back to internal cache otherwise.
     */
    private static String GetDiskCacheDir() {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = mContext.getExternalCacheDir().getPath();
        } else {
            cachePath = mContext.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Always reuses one fixed file name and deletes any earlier copy first, so each capture starts
     * from an empty file and overwrites the previous photo. It sets CurrPickCameraPath and
     * CurrPickURL as side effects, and the camera intent and cropCameraPicture read CurrPickURL.
     */
    private static File CreatePhotoFile() {
        String external_path = GetDiskCacheDir() + File.separator + "external_storage_root";

        File folder = new File(external_path);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String tmp_file_full_name = folder + File.separator + "IMG_TTXQ_QIPU_CAMERA.jpg";
        File tmp_file = new File(tmp_file_full_name);

        try {
            if (tmp_file.exists()) {
                tmp_file.delete();
            }
            tmp_file.createNewFile();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        CurrPickCameraPath = tmp_file.getAbsolutePath();
        // The authority string must match the FileProvider declared for the app, and the file must
        // lie under one of its configured paths. Otherwise getUriForFile throws
        // IllegalArgumentException.
        CurrPickURL = FileProvider.getUriForFile(mContext, "jaltalio_xq.fileProvider", tmp_file);

        return tmp_file;
    }


    /**
     * Distinct request code that lets onRequestPermissionsResult recognize the camera prompt
     * raised by pickPicture, as opposed to the code 1 prompts.
     */
    private static int TakePhotoPermissionsRequestCode = 10086;
    //从相册中选取照片
    private static boolean IsStoragePickPhoto = false;
    private static String CurrPickFileName;
    private static String CurrPickCameraPath;
    private static Uri CurrPickURL;

    /**
     * Opens the gallery picker for images, with the result delivered to the activity under
     * CODE_REQUEST_PICK_ALBUM. It also resets IsStoragePickPhoto, which controls how cropPicture
     * names its output.
     */
    public static void pickFromAlbum(){
        IsStoragePickPhoto = false;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        mContext.startActivityForResult(intent,AppActivity.CODE_REQUEST_PICK_ALBUM);
    }
    /**
     * Only the camera request code is handled. When every result is granted, it launches the
     * camera just as pickPicture does after a grant, so the capture resumes after the prompt.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(TakePhotoPermissionsRequestCode == requestCode){
            boolean hasCameraPermission = true;
            for(int i=0; i<grantResults.length; ++ i){
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    hasCameraPermission = false;
                    break;
                }
            }
            if(hasCameraPermission == true){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                CreatePhotoFile();
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,CurrPickURL);
                mContext.startActivityForResult(intent,AppActivity.CODE_REQUEST_PICK_PICTURE);
            }
        }
    }

    /**
     * When the camera permission is missing, it records that a request was made, so
     * hasCameraPermission can tell a first request from a permanent denial, and then prompts with
     * TakePhotoPermissionsRequestCode. When permission is granted, it prepares a fresh output file
     * and starts the camera writing to CurrPickURL.
     */
    public static void pickPicture(){
        int hasCameraPermission = ContextCompat.checkSelfPermission(mContext,Manifest.permission.CAMERA);
        if(hasCameraPermission != PackageManager.PERMISSION_GRANTED){
            SharedPreferences.Editor editor = mContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
            editor.putBoolean("camera_permission_requested", true);
            editor.commit();
            ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.CAMERA},TakePhotoPermissionsRequestCode);
        }
        else{
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            CreatePhotoFile();
            // The read and write grants let the camera app write into the FileProvider URI
            // supplied as EXTRA_OUTPUT.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,CurrPickURL);
            mContext.startActivityForResult(intent,AppActivity.CODE_REQUEST_PICK_PICTURE);
        }

    }

    public static void cropAlbumPicture(Uri uri){
        boolean isByCamera = false;
        onPickPhotoComplete(uri,isByCamera);
    }

    /**
     * Uses CurrPickURL from the last CreatePhotoFile call, so it is meaningful only after a camera
     * capture. The true flag makes onPickPhotoComplete apply the EXIF rotation.
     */
    public static void  cropCameraPicture(){
        boolean isByCamera = true;
        Uri uri = CurrPickURL;
        onPickPhotoComplete(uri,isByCamera);
    }

    /**
     * Holds the decoded, rotated and size-limited photo from onPickPhotoComplete so
     * GetCropRectPhoto can crop it repeatedly. ClearPickQipuPhotot recycles it and sets it to
     * null.
     */
    static Bitmap CurrPhotoImg;

    /**
     *
     * @param x 截图的坐标x
     * @param y 截图的坐标y
     * @param width 截图的宽度
     * @param height 截图的高度
     * @return base64 img string
     */
    public static String GetCropRectPhoto(int x,int y,int width,int height){
        // Returns an empty string when no photo is held.
        String base64img = "";
        if(CurrPhotoImg != null){
            int oriWid = CurrPhotoImg.getWidth();
            int oriHei = CurrPhotoImg.getHeight();
            Log.e("QipuPhoto","GetCropRectPhoto oriWidth="+oriWid+",oriHeight:"+oriHei);

            // A rectangle that falls outside the bitmap on any side is replaced by the whole image
            // instead of failing.
            if(x < 0 ||
                    (x + width > oriWid) ||
                    y < 0 ||
                    (y + height > oriHei)){
                x = y = 0;
                width = oriWid;
                height = oriHei;
            }

            int MAX_WIDTH = 416;
            int MAX_HEIGHT = 416;
            float sx = 0;
            float sy = 0;
            float scale = 0;
            // Math.max matches the shorter side to 416, and scaling only happens when that shrinks
            // the image. Example: a 2000x1000 crop gives sx=0.208 and sy=0.416, so scale=0.416 and
            // the output is 832x416. An 800x300 crop gives scale 1.39, so it is kept at full size.
            sx = MAX_WIDTH/(float)width;
            sy = MAX_HEIGHT/(float)height;
            scale = Math.max(sx,sy);
            if(scale <= 0){
                scale = 1.0f;
            }
            Log.e("QipuPhoto","GetCropRectPhoto x="+x+",y="+y+",width:"+width+",height:"+height+",scale:"+scale);
            Bitmap bitmapCrop = null;
            //如果宽高超过限度需要进行缩放
            if(scale < 1){
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                bitmapCrop = Bitmap.createBitmap(CurrPhotoImg, x, y, width, height, matrix, false);
            }
            else{
                bitmapCrop = Bitmap.createBitmap(CurrPhotoImg, x, y, width, height, null, false);
            }

            Log.e("QipuPhoto","GetCropRectPhoto new bitmap size:"+bitmapCrop.getWidth()+","+bitmapCrop.getHeight());

            // Encodes as JPEG at quality 100. Base64.DEFAULT inserts line breaks into the output,
            // unlike the NO_WRAP form used by buildAdMgrDesInfo.
            byte[] bytes = BitmapToBytes(bitmapCrop,100);
            if(bytes != null){
                base64img  = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        }
        return base64img;
    }

    /**
     * 清除从相册选取后保存的bitmap
     */
    public static void ClearPickQipuPhotot(){
        // Recycling frees the pixel memory right away. Setting the field to null makes later
        // GetCropRectPhoto calls return an empty string instead of touching a recycled bitmap.
        if(CurrPhotoImg != null){
            CurrPhotoImg.recycle();
            CurrPhotoImg = null;
        }
        Log.e("QipuPhoto","ClearPickQipuPhotot");
    }

    /**
     * Decodes the image at uri and, for camera shots, rotates it upright using EXIF. It produces a
     * copy whose shorter side is at most 1024, stored in CurrPhotoImg and sent as bytes, and one
     * whose shorter side is at most 416, sent as base64. Any decode failure reports
     * onPickPicture(false, ...).
     */
    protected static void onPickPhotoComplete(Uri uri,boolean isByCamera)
    {
        Bitmap originalImage = null;
        Bitmap newImg = null;
        try {
            int degree = 0;
            // Only camera captures read EXIF; gallery picks are used as decoded. A missing or
            // unreadable EXIF block leaves degree at 0.
            if (isByCamera) {
                //ExifInterface对象中会携带拍摄时的角度
                ExifInterface exifInterface = null;
                // The EXIF data and the pixels are read through two separate streams, because
                // ExifInterface may consume its stream.
                try (InputStream exifStream = mContext.getContentResolver().openInputStream(uri)) {
                    exifInterface = new ExifInterface(exifStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (exifInterface != null) {
                    int angle = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (angle) {
                        case ExifInterface.ORIENTATION_ROTATE_90: {
                            degree = 90;
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_180: {
                            degree = 180;
                            break;
                        }
                        case ExifInterface.ORIENTATION_ROTATE_270: {
                            degree = 270;
                            break;
                        }
                    }
                }
            }

            try (InputStream imageStream = mContext.getContentResolver().openInputStream(uri)) {
                originalImage = BitmapFactory.decodeStream(imageStream);
            }
            if (originalImage == null) {
                // decodeStream returns null for data that is not an image. Throwing IOException
                // here routes the case to the catch below, leaving newImg null so failure is
                // reported.
                throw new IOException("not an image: " + uri);
            }
            if(degree != 0){
                Matrix matrix = new Matrix();
                // Rotates around the center with filtering. The rotated bitmap replaces the
                // original, which is recycled straight away to free memory. newImg temporarily
                // holds the rotated bitmap too, so a later exception still reports success with
                // it.
                matrix.setRotate(degree, originalImage.getWidth() / 2, originalImage.getHeight() / 2);
                newImg = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(),
                        originalImage.getHeight(), matrix, true);
                originalImage.recycle();
                originalImage = newImg;
            }

            int imgWidth = originalImage.getWidth();
            int imgHeight = originalImage.getHeight();
            int MAX_WIDTH = 1024;
            int MAX_HEIGHT = 1024;
            float sx = 0;
            float sy = 0;
            float scale = 0;
            // Both limits use Math.max, so the shorter side is what gets capped. Example:
            // 3000x2000 gives scale=max(0.341,0.512)=0.512, so 1536x1024 is stored, and
            // scale416=max(0.139,0.208)=0.208, so 624x416 is sent as base64.
            sx = MAX_WIDTH/(float)imgWidth;
            sy = MAX_HEIGHT/(float)imgHeight;
            scale = Math.max(sx,sy);
            if(scale <= 0){
                scale = 1.0f;
            }

            float scale416 = 0;
            int newImageWidth416 = 416;
            int newImageHeight416 = 416;
            float sx416 = newImageWidth416/(float)imgWidth;
            float sy416 = newImageHeight416/(float)imgHeight;
            scale416 = Math.max(sx416,sy416);
            if(scale416 <= 0){
                scale416 = 1.0f;
            }
            Log.e("QipuPhoto","imgWidth:"+imgWidth+",imgHeight:"+imgHeight+",sx:"+sx+",sy:"+sy+",scale:"+scale416);
            int newImageWidth = imgWidth;
            int newImageHeight = imgHeight;
            //如果宽高超过限度需要进行缩放
            if(scale < 1){
                newImageWidth = (int)(imgWidth*scale);
                newImageHeight = (int)(imgHeight*scale);
                Log.e("QipuPhoto","newImageWidth:"+newImageWidth+",newImageHeight:"+newImageHeight);
                newImg = Bitmap.createScaledBitmap(originalImage, newImageWidth, newImageHeight, true);
            }
            else{
                newImg = originalImage;
            }
            // From here originalImage holds the 416-limited copy. When the shorter side is already
            // 416 or less, it remains the same object as newImg.
            if(scale416 < 1){
                newImageWidth416 = (int)(imgWidth*scale416);
                newImageHeight416 = (int)(imgHeight*scale416);
                Log.e("QipuPhoto","newImageWidth:"+newImageWidth416+",newImageHeight:"+newImageHeight416);
                originalImage = Bitmap.createScaledBitmap(originalImage, newImageWidth416, newImageHeight416, true);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        if (newImg != null)
        {
            CurrPhotoImg = newImg;
            byte[] bytes = BitmapToBytes(newImg,100);
            // bytesImg416 comes from the 416-limited copy, while bytes comes from the larger copy
            // kept in CurrPhotoImg.
            byte[] bytesImg416 = BitmapToBytes(originalImage,100);
            String base64img416  = Base64.encodeToString(bytesImg416, Base64.DEFAULT);
            // The small copy is recycled only when it is a separate bitmap. When both names point
            // to one object, recycling it would destroy the bitmap just stored in CurrPhotoImg.
            if(originalImage != newImg){
                originalImage.recycle();
            }

            if(bytes != null){
                String pickPath = uri.getPath();
                AIManager.onPickPicture(true,bytes,pickPath,base64img416);
            }
            else{
                AIManager.onPickPicture(false,null,null,null);
            }
        }
        else{
            AIManager.onPickPicture(false,null,null,null);
        }
    }

    /**
     * Compresses to JPEG at the given quality, from 0 to 100, and returns null only if flushing or
     * closing the in-memory stream throws. Compression itself writes to memory and does not touch
     * disk.
     */
    protected static byte[] BitmapToBytes(Bitmap originalImage, int quality){
        // 01 创建一个字节数组输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // 02 具有压缩功能的转换对象
            originalImage.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            baos.flush();
            baos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        // 03 转换成字节数组
        byte[] result = baos.toByteArray();
        return result;
    }

    /**
     * Launches the system crop action on uri with a null-uri guard. It chooses where the cropped
     * JPEG is written and stores that location in CurrCropURL for pickPictureComplete. The file
     * name gets a timestamp only when IsStoragePickPhoto is set, for example
     * IMG_TTXQ_QIPU_CROP20240101_120000.jpg with the yyyyMMdd_HHmmss pattern. Otherwise it is a
     * fixed name that each crop overwrites.
     */
    public static void cropPicture(Uri uri, boolean isStorage) {
        if(uri == null){
            return;
        }
        Log.e("CurrPickURL=====","" + uri);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop","true");
        intent.putExtra("scale ",false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        String fileName = "IMG_TTXQ_QIPU_CROP";
        if(IsStoragePickPhoto){
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String aft = dateFormat.format(new Date());
            fileName += aft + ".jpg";
        }
        else{
            fileName += ".jpg";
        }
        Log.e("TakePhoto","SDK_INT=====" + Build.VERSION.SDK_INT);
        // With return-data false, the crop app writes the result to EXTRA_OUTPUT instead of
        // returning a bitmap in the intent.
        intent.putExtra("return-data", false);


        // On Android 11 and later, the output is a new MediaStore image row. The crop app writes
        // into that content URI because it cannot write to a private path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            File cropFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + fileName);
            ContentValues contentValues = new ContentValues();
            // 这里_data指的是裁剪后的图片的存储路径。
            contentValues.put(MediaStore.Images.Media.DATA, cropFile.getAbsolutePath());
            // 这里只指定图片名称，图片保存路径在上面指定了。
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            CurrCropURL = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            // For camera images on older versions, the crop overwrites the source URI. The
            // ClipData and grant flags pass write access on that FileProvider URI to the crop app.
            if (!isStorage) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri("output", uri));
                CurrCropURL = uri;
            } else {
                // 保存裁剪的图片
                CurrCropURL = Uri.parse("file:///" + mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" + fileName);
            }
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, CurrCropURL);
        Log.e("uriClipUri=====","" + CurrCropURL);
        mContext.startActivityForResult(intent,AppActivity.CODE_REQUEST_CROP_PICTURE);
    }

    /**
     * Reads the image the crop activity wrote to CurrCropURL, re-encodes it as JPEG at quality 100
     * with the same dimensions, and reports bytes, path and base64 to AIManager. If the decode
     * fails, the resulting null bitmap throws on getWidth and is reported as failure through the
     * catch.
     */
    public static void pickPictureComplete(Intent data){
        Log.e("pickPictureComplete=====","" + CurrCropURL);
        InputStream croppedImageStream = null;
        try {
            croppedImageStream =  mContext.getContentResolver().openInputStream(CurrCropURL);
            Bitmap newImg = BitmapFactory.decodeStream(croppedImageStream);
            newImg = ThumbnailUtils.extractThumbnail(newImg,newImg.getWidth(),newImg.getHeight());
            byte[] miniatureBytes = null;
            // 01 创建一个字节数组输出流
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 02 具有压缩功能的转换对象
            newImg.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            baos.flush();
            baos.close();

            // 03 转换成字节数组
            miniatureBytes = baos.toByteArray();

            String base64img  = Base64.encodeToString(miniatureBytes, Base64.DEFAULT);
            AIManager.onPickPicture(true,miniatureBytes,CurrCropURL.getPath(),base64img);
            // Both URIs are cleared only on success, so a failed read leaves them set for
            // inspection or a retry.
            CurrPickURL = null;
            CurrCropURL = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AIManager.onPickPicture(false,null,null,null);
        }
        finally {
            if (croppedImageStream != null) {
                try {
                    croppedImageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Uri getFileUri(File _file){
        Uri fileUri = FileProvider.getUriForFile(mContext, "jaltalio_xq.fileProvider", _file);
        return fileUri;
    }

    /**
     * getFilePickPic and getFileCropPic both return fixed names in the external cache directory,
     * so each call points at the same file and overwrites whatever was there.
     */
    protected static File getFilePickPic(){

        return new File(mContext.getExternalCacheDir(),"pickPicture.jpg");
    }

    protected static File getFileCropPic(){

        return new File(mContext.getExternalCacheDir(),"cropPicture.jpg");
    }

    /**
     * Opens this app's system settings page so the user can grant permissions manually. A failure
     * to launch is only logged.
     */
    public static void openPermissionSetting(){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getApplicationInfo().packageName, null);
        intent.setData(uri);

        try{
            mContext.startActivity(intent);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Without write permission, it starts the prompt and immediately reports failure; it does not
     * wait for the answer, so the caller must try again after a grant. The path goes through
     * getFileUri, so it must lie under the FileProvider's configured paths.
     */
    public static void saveImgToAlbum(String path){
        if (ContextCompat.checkSelfPermission(mContext,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 没有权限，申请权限
            ActivityCompat.requestPermissions(mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            AIManager.onSaveAlbum(false);
        }
        else {
            InputStream tempIs = null;

            try{
                Uri imageUri = getFileUri(new File(path));
                tempIs = mContext.getContentResolver().openInputStream(imageUri);
                Bitmap bitmap  = BitmapFactory.decodeStream(tempIs);
                // Below Android 10, insertImage copies the bitmap into the gallery and returns its
                // URI string, with empty or null meaning failure. From Android 10 onward, an empty
                // MediaStore row is inserted and the bitmap is written into it as JPEG at quality
                // 90.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    String savePath = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bitmap, "天天象棋", "截图");
                    Log.d("saveImgToAlbum","savePath"+savePath);
                    if (!TextUtils.isEmpty(savePath)) {
                        Log.e("打印保存路径",savePath+"-");
                        AIManager.onSaveAlbum(true);
                    }
                    else{
                        AIManager.onSaveAlbum(false);
                    }
                }
                else {
                    // If insert returns null, uri.getPath throws. The outer catch then reports
                    // failure.
                    Uri uri = mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Log.d("saveImgToAlbum","savePath"+uri.getPath());
                    try (OutputStream outStream = mContext.getContentResolver().openOutputStream(uri, "rw")) {
                        if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)){
                            Log.e("保存成功","success");
                            AIManager.onSaveAlbum(true);
                        }
                        else {
                            Log.e("保存失败","fail");
                            AIManager.onSaveAlbum(false);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        AIManager.onSaveAlbum(false);
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
                AIManager.onSaveAlbum(false);
            }
            finally {
                if(tempIs != null){
                    try {
                        tempIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The splash-ad setters and getters lazily open the same "SplashAdsp" file on the activity and
     * reuse the cached instance. The setters use commit(), so each value is written synchronously
     * before returning.
     */
    public static void setHotStartNeedShowAd(boolean bHotStartNeedShowAd){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor splashAdSpEditor = mContext.mContextSplashAdSp.edit();
        splashAdSpEditor.putBoolean("hotStartShow", bHotStartNeedShowAd);
        splashAdSpEditor.commit();
        Log.i("JSBNativeUtils", "setHotStartNeedShowAd" + String.valueOf(bHotStartNeedShowAd));
    }
    public static void saveNextShowSplashADTime(long time){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor splashAdSpEditor = mContext.mContextSplashAdSp.edit();
        splashAdSpEditor.putLong("SplashAdNextShowTime", time);
        splashAdSpEditor.commit();
        Log.i("JSBNativeUtils", "saveNextShowSplashADTime" + String.valueOf(time));
    }

    public static void setIsNeedShowAd(boolean bNeedShowAd){

        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor splashAdSpEditor = mContext.mContextSplashAdSp.edit();
        splashAdSpEditor.putBoolean("isNeedShow", bNeedShowAd);
        splashAdSpEditor.commit();

        Log.i("JSBNativeUtils", "setIsNeedShowAd" + String.valueOf(bNeedShowAd));
    }
    /**
     * Returns 0 when no show time has been stored.
     */
    public static final long getReportShowTime(){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        long showTime = 0L;
        showTime = mContext.mContextSplashAdSp.getLong("showAdTime",0L);
        Log.i("JSBNativeUtils", "getReportShowTime="+ String.valueOf(showTime));

        return showTime;
    }
    /**
     * Returns -1 when no state has been stored, the same value resetReportShowData writes back.
     */
    public static final int getReportShowState(){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        int state = -1;
        state = mContext.mContextSplashAdSp.getInt("showAdState",-1);
        Log.i("JSBNativeUtils", "getReportShowState="+ String.valueOf(state));
        return state;
    }
    public static final int getReportStartType(){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        int startType = 0;
        startType = mContext.mContextSplashAdSp.getInt("showAdStartType",0);
        Log.i("JSBNativeUtils", "getReportStartType="+String.valueOf(startType));
        return startType;
    }

    /**
     * Resets show time and show state to the same defaults the getters return for missing keys, so
     * a read after reset looks like nothing was stored. The start type is not reset.
     */
    public static void resetReportShowData(){
        if (null == mContext.mContextSplashAdSp) {
            mContext.mContextSplashAdSp = mContext.getSharedPreferences("SplashAdsp", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor splashAdSpEditor = mContext.mContextSplashAdSp.edit();
        splashAdSpEditor.putLong("showAdTime", 0L);
        splashAdSpEditor.putInt("showAdState", -1);
        splashAdSpEditor.commit();
        Log.i("JSBNativeUtils", "resetReportShowData");
    }

    /**
     * Returns true when any accessibility service is enabled system-wide, and false when the
     * service is unavailable.
     */
    public static boolean checkAccessibility(){
        AccessibilityManager am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(am != null){
            return am.isEnabled();
        }
        return false;
    }

    public static boolean checkNetworkTest(){
        return true;
    }
}
