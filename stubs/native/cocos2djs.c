/*
 * Stand-in for the game's native library (cocos2d-x game code, not rebuilt): the JNI functions
 * that the Java side calls, each logging its call and arguments on stderr.
 */
#include <jni.h>
#include <stdio.h>

static void log_string(JNIEnv *env, const char *name, jstring value) {
    const char *text = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fprintf(stderr, "[native] %s: %s\n", name, text ? text : "(null)");
    fflush(stderr);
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
    fprintf(stderr, "[native] jniHotUpdateResCheck\n");
    fflush(stderr);
}

static void log_share(JNIEnv *env, const char *name, jint type, jstring title, jstring desc, jstring url, jstring imgUrl) {
    fprintf(stderr, "[native] %s type: %d\n", name, (int) type);
    log_string(env, "  title", title);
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
