/*
 * Stand-in for the older MSDK's native library (a sign-in and game-service SDK, not rebuilt), which
 * ActivityMain loads. No Java method of the project is bound to it: it only has to be there to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
