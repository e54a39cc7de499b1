/*
 * Stand-in for the older game's native library (not rebuilt), which its update managers load. The
 * JNI functions of the older screen and its update manager are in cocos2djs.c, the game library
 * that the screen's manifest entry names, so this one only has to be there to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
