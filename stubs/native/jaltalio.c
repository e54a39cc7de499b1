/*
 * Stand-in for the native engine of com.tencent.main.ActivityMain (libjaltalio, not rebuilt): the
 * GLThread natives and WXShareManager.showRespInfoFromWX. Each logs its call and arguments to the
 * log (tag "native") and returns a plain value; the engine keeps the JNIInterface it is handed.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jobject jni_interface;

static void log_line(JNIEnv *env, const char *name, const char *text) {
    size_t size = strlen(name) + strlen(text) + 3;
    char *line = malloc(size);
    snprintf(line, size, "%s: %s", name, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "native"), (*env)->NewStringUTF(env, line));
    free(line);
}

JNIEXPORT jint JNICALL Java_com_tencent_gles_GLThread_ufoGameVersion(JNIEnv *env, jclass cls) {
    log_line(env, "ufoGameVersion", "1");
    return 1;
}

JNIEXPORT jstring JNICALL Java_com_tencent_gles_GLThread_ufoFileRootExt(JNIEnv *env, jclass cls) {
    log_line(env, "ufoFileRootExt", "jaltalio/");
    return (*env)->NewStringUTF(env, "jaltalio/");
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoOnTextChanged(JNIEnv *env, jclass cls, jstring key, jstring newText, jstring oldText) {
    jstring values[] = { key, newText, oldText };
    const char *text[3];
    size_t size = 1;
    for (int i = 0; i < 3; i++) {
        text[i] = values[i] ? (*env)->GetStringUTFChars(env, values[i], NULL) : NULL;
        size += strlen(text[i] ? text[i] : "(null)") + 2;
    }
    char *line = malloc(size);
    snprintf(line, size, "%s, %s, %s", text[0] ? text[0] : "(null)", text[1] ? text[1] : "(null)", text[2] ? text[2] : "(null)");
    for (int i = 0; i < 3; i++)
        if (text[i]) (*env)->ReleaseStringUTFChars(env, values[i], text[i]);
    log_line(env, "ufoOnTextChanged key, new, old", line);
    free(line);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoInterfaceExCallback(JNIEnv *env, jclass cls, jint type, jbyteArray data) {
    char name[64];
    snprintf(name, sizeof name, "ufoInterfaceExCallback type %d, data", (int) type);
    jsize length = data ? (*env)->GetArrayLength(env, data) : 0;
    char *hex = malloc(2 * length + 7);
    strcpy(hex, data ? "" : "(null)");
    jbyte *bytes = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
    for (jsize i = 0; i < length; i++) sprintf(hex + 2 * i, "%02x", (unsigned char) bytes[i]);
    if (bytes) (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    log_line(env, name, hex);
    free(hex);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoInit(JNIEnv *env, jclass cls, jobject jni) {
    if (jni_interface) (*env)->DeleteGlobalRef(env, jni_interface);
    jni_interface = jni ? (*env)->NewGlobalRef(env, jni) : NULL;
    log_line(env, "ufoInit", jni ? "JNIInterface" : "(null)");
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoPause(JNIEnv *env, jclass cls, jboolean keepHandle) {
    log_line(env, "ufoPause", keepHandle ? "keep handle" : "release handle");
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoResume(JNIEnv *env, jclass cls) {
    log_line(env, "ufoResume", "");
}

static void log_ints(JNIEnv *env, const char *name, int count, const int *values) {
    char text[64] = "";
    for (int i = 0; i < count; i++)
        snprintf(text + strlen(text), sizeof text - strlen(text), i ? ", %d" : "%d", values[i]);
    log_line(env, name, text);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoKeyDown(JNIEnv *env, jclass cls, jint keyCode) {
    int v[] = { keyCode };
    log_ints(env, "ufoKeyDown", 1, v);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoKeyUp(JNIEnv *env, jclass cls, jint keyCode) {
    int v[] = { keyCode };
    log_ints(env, "ufoKeyUp", 1, v);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoTouchDown(JNIEnv *env, jclass cls, jint x, jint y, jint id) {
    int v[] = { x, y, id };
    log_ints(env, "ufoTouchDown x, y, id", 3, v);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoTouchMove(JNIEnv *env, jclass cls, jint x, jint y, jint id) {
    int v[] = { x, y, id };
    log_ints(env, "ufoTouchMove x, y, id", 3, v);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoTouchUp(JNIEnv *env, jclass cls, jint x, jint y, jint id) {
    int v[] = { x, y, id };
    log_ints(env, "ufoTouchUp x, y, id", 3, v);
}

JNIEXPORT void JNICALL Java_com_tencent_gles_GLThread_ufoAccelerometer(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z, jdouble timestamp) {
    char text[96];
    snprintf(text, sizeof text, "%.1f, %.1f, %.1f, %.1f", x, y, z, timestamp);
    log_line(env, "ufoAccelerometer", text);
}

JNIEXPORT void JNICALL Java_com_tencent_wx_WXShareManager_showRespInfoFromWX(JNIEnv *env, jclass cls, jint errCode, jstring text) {
    char name[64];
    snprintf(name, sizeof name, "showRespInfoFromWX errCode %d, text", (int) errCode);
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
    log_line(env, name, chars ? chars : "(null)");
    if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);
}
