/*
 * Stand-in for the game's native library (cocos2d-x game code, not rebuilt): the JNI functions
 * that the Java side calls, each logging its call and arguments to the log (tag "native"), as
 * native code on Android logs to logcat.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void log_line(JNIEnv *env, const char *name, const char *text) {
    size_t size = strlen(name) + strlen(text) + 3;
    char *line = malloc(size);
    snprintf(line, size, "%s: %s", name, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
    free(line);
}

static void log_string(JNIEnv *env, const char *name, jstring value) {
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    log_line(env, name, text ? text : "(null)");
    if (text) (*env)->ReleaseStringUTFChars(env, value, text);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_Log_jniPrintLog(JNIEnv *env, jclass cls, jstring msg) {
    log_string(env, "jniPrintLog", msg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_Log_AddReportItem(JNIEnv *env, jclass cls, jstring id, jstring value, jboolean immediate) {
    log_string(env, immediate ? "AddReportItem(immediate) id" : "AddReportItem id", id);
    log_string(env, "AddReportItem value", value);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_LogUtils_jniLogUtilsLog(JNIEnv *env, jobject self, jstring str) {
    log_string(env, "jniLogUtilsLog", str);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_LogUtils_jniLogUtilsInfo(JNIEnv *env, jobject self, jstring str) {
    log_string(env, "jniLogUtilsInfo", str);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_LogUtils_jniLogUtilsWarn(JNIEnv *env, jobject self, jstring str) {
    log_string(env, "jniLogUtilsWarn", str);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_LogUtils_jniLogUtilsError(JNIEnv *env, jobject self, jstring str) {
    log_string(env, "jniLogUtilsError", str);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_splash_SplashManager_jniHotUpdateResCheck(JNIEnv *env, jobject self) {
    log_line(env, "jniHotUpdateResCheck", "");
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_MidasPayObserver_jniMidasPayCallback(JNIEnv *env, jobject self, jint resultCode, jint payState, jstring resultMsg) {
    char name[96];
    snprintf(name, sizeof name, "jniMidasPayCallback resultCode %d, payState %d, resultMsg", (int) resultCode, (int) payState);
    log_string(env, name, resultMsg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_MidasPayObserver_jniMidasPayNeedLogin(JNIEnv *env, jobject self, jstring openKey) {
    log_string(env, "jniMidasPayNeedLogin openKey", openKey);
}

static void log_ad(JNIEnv *env, const char *name, jstring appId, jstring posId, jint flowSourceId) {
    char line[128];
    snprintf(line, sizeof line, "%s flowSourceId %d, appId", name, (int) flowSourceId);
    log_string(env, line, appId);
    log_string(env, "  posId", posId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADVideoCached(JNIEnv *env, jclass cls, jboolean cached, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, cached ? "onGDTADVideoCached(true)" : "onGDTADVideoCached(false)", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGetReward(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId, jstring msg) {
    log_ad(env, "onGetReward", appId, posId, flowSourceId);
    log_string(env, "  errmsg", msg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGetExtraReward(JNIEnv *env, jclass cls, jstring appId, jstring posId, jstring msg) {
    log_string(env, "onGetExtraReward appId", appId);
    log_string(env, "  posId", posId);
    log_string(env, "  errmsg", msg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADShow(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onGDTADShow", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADClick(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onGDTADClick", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADLoad(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId, jlong times, jstring msg) {
    log_ad(env, "onGDTADLoad", appId, posId, flowSourceId);
    char value[32];
    snprintf(value, sizeof value, "%lld", (long long) times);
    log_line(env, "  times", value);
    log_string(env, "  errmsg", msg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADClosed(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onGDTADClosed", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADPlayComplete(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onGDTADPlayComplete", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onGDTADExpose(JNIEnv *env, jclass cls, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onGDTADExpose", appId, posId, flowSourceId);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_gdt_GDTRewardVideoHandler_onProcessError(JNIEnv *env, jclass cls, jint code, jstring msg, jstring appId, jstring posId, jint flowSourceId) {
    log_ad(env, "onProcessError", appId, posId, flowSourceId);
    char value[16];
    snprintf(value, sizeof value, "%d", (int) code);
    log_line(env, "  errcode", value);
    log_string(env, "  errmsg", msg);
}

static void log_share(JNIEnv *env, const char *name, jint type, jstring title, jstring desc, jstring url, jstring imgUrl) {
    char line[64];
    snprintf(line, sizeof line, "%s type %d, title", name, (int) type);
    log_string(env, line, title);
    log_string(env, "  desc", desc);
    log_string(env, "  url", url);
    log_string(env, "  imgUrl", imgUrl);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_youzan_YouZanManager_jniYouZanShareQQ(JNIEnv *env, jclass cls, jint type, jstring title, jstring desc, jstring url, jstring imgUrl) {
    log_share(env, "jniYouZanShareQQ", type, title, desc, url, imgUrl);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_youzan_YouZanManager_jniYouZanShareWX(JNIEnv *env, jclass cls, jint type, jstring title, jstring desc, jstring url, jstring imgUrl) {
    log_share(env, "jniYouZanShareWX", type, title, desc, url, imgUrl);
}

JNIEXPORT jboolean JNICALL Java_com_tencent_jaltalio_Utils_UpdateManager_restoreApk(JNIEnv *env, jclass cls, jstring appFile, jstring apksPath, jstring md5) {
    log_string(env, "restoreApk appFile", appFile);
    log_string(env, "restoreApk apksPath", apksPath);
    log_string(env, "restoreApk md5", md5);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_UpdateManager_nativeExitGameIfForceUpdate(JNIEnv *env, jclass cls) {
    log_line(env, "nativeExitGameIfForceUpdate", "");
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_AIManager_onPickPicture(JNIEnv *env, jclass cls, jboolean isSuccess, jbyteArray jpegBytes, jstring path, jstring base64) {
    char text[64];
    if (jpegBytes) snprintf(text, sizeof text, "%s, %d bytes", isSuccess ? "true" : "false", (int) (*env)->GetArrayLength(env, jpegBytes));
    else snprintf(text, sizeof text, "%s, no bytes", isSuccess ? "true" : "false");
    log_line(env, "onPickPicture", text);
    log_string(env, "onPickPicture path", path);
    log_string(env, "onPickPicture base64", base64);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_Utils_AIManager_onSaveAlbum(JNIEnv *env, jclass cls, jboolean isSuccess) {
    log_line(env, "onSaveAlbum", isSuccess ? "true" : "false");
}

/* The older main screen (com.tencent.jaltalio.xq.ActivityMain), its timers and its update manager. */

/* The channel this build of the game was made for. */
#define GAME_CHANNEL 1001

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_nativeChangeNetworkInfo(JNIEnv *env, jclass cls) {
    log_line(env, "nativeChangeNetworkInfo", "");
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_nativeOnVideoFinish(JNIEnv *env, jclass cls) {
    log_line(env, "nativeOnVideoFinish", "");
}

JNIEXPORT jint JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_nativeGetChannel(JNIEnv *env, jclass cls) {
    char value[16];
    snprintf(value, sizeof value, "%d", GAME_CHANNEL);
    log_line(env, "nativeGetChannel", value);
    return GAME_CHANNEL;
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_nativeMidasPayCallBack(JNIEnv *env, jclass cls, jint type, jint resultCode, jstring resultMsg) {
    char name[80];
    snprintf(name, sizeof name, "nativeMidasPayCallBack type %d, resultCode %d, resultMsg", (int) type, (int) resultCode);
    log_string(env, name, resultMsg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_nativeMidasPayNeedLogin(JNIEnv *env, jclass cls) {
    log_line(env, "nativeMidasPayNeedLogin", "");
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_ActivityMain_setPicData(JNIEnv *env, jobject self, jbyteArray data) {
    char value[32];
    snprintf(value, sizeof value, "%d bytes", data ? (int) (*env)->GetArrayLength(env, data) : 0);
    log_line(env, "setPicData", value);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_util_MTTimer_nativeOnTimer(JNIEnv *env, jclass cls, jint event) {
    char value[16];
    snprintf(value, sizeof value, "%d", (int) event);
    log_line(env, "nativeOnTimer", value);
}

JNIEXPORT jboolean JNICALL Java_com_jaltalio_update_UpdateManager_restoreApk(JNIEnv *env, jclass cls, jstring oldPath, jstring newPath, jstring diffPath) {
    log_string(env, "restoreApk oldPath", oldPath);
    log_string(env, "restoreApk newPath", newPath);
    log_string(env, "restoreApk diffPath", diffPath);
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_jaltalio_update_UpdateManager_nativeExitGameIfForceUpdate(JNIEnv *env, jclass cls) {
    log_line(env, "nativeExitGameIfForceUpdate", "");
}
