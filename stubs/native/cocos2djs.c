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

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_MidasPayObserver_jniMidasPayCallback(JNIEnv *env, jobject self, jint resultCode, jint payState, jstring resultMsg) {
    fprintf(stderr, "[native] jniMidasPayCallback resultCode: %d, payState: %d\n", (int) resultCode, (int) payState);
    log_string(env, "jniMidasPayCallback resultMsg", resultMsg);
}

JNIEXPORT void JNICALL Java_com_tencent_jaltalio_xq_MidasPayObserver_jniMidasPayNeedLogin(JNIEnv *env, jobject self, jstring openKey) {
    log_string(env, "jniMidasPayNeedLogin openKey", openKey);
}
