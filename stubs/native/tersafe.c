/*
 * Stand-in for the game-security SDK's native library (not rebuilt), which the game screens load.
 * No Java method of the project is bound to it: it only has to be there to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
