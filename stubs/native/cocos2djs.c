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
