/*
 * Stands in for the native library of the ALE (application-level encryption) engine, which is not
 * available here. Its Java binding's stand-in (stubs/com/ixrerex/alejwt/swig) does the plain work,
 * so the library only loads.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
