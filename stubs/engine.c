/*
 * Stand-in for the native game engine (renderer and script engine), which is not part of this
 * project. It implements every native method the Java side declares, draws nothing and runs no
 * script: it reports each call it receives, with its arguments, through android.util.Log under
 * the tag "EgretEngine" (the per-frame call aside), so that a run shows what reached the engine.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define TAG "EgretEngine"
#define VERSION "engine stand-in 1.0"

static void report(JNIEnv *env, const char *format, ...) {
    char line[1024];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring message = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, message);
    (*env)->DeleteLocalRef(env, message);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Reports a call with two string arguments; a null string shows as null. */
static void reportStrings(JNIEnv *env, const char *call, jstring first, jstring second) {
    const char *a = first ? (*env)->GetStringUTFChars(env, first, NULL) : NULL;
    const char *b = second ? (*env)->GetStringUTFChars(env, second, NULL) : NULL;
    report(env, "%s(%s, %s)", call, a ? a : "null", b ? b : "null");
    if (a) (*env)->ReleaseStringUTFChars(env, first, a);
    if (b) (*env)->ReleaseStringUTFChars(env, second, b);
}

JNIEXPORT jstring JNICALL
Java_org_egret_runtime_component_FPSBoard_FPSBoard_getRuntimeVersion(JNIEnv *env, jclass cls) {
    report(env, "getRuntimeVersion()");
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_component_device_NetworkStateListener_networkStatusChanged(JNIEnv *env, jclass cls,
        jstring state, jboolean networkEnable) {
    const char *s = state ? (*env)->GetStringUTFChars(env, state, NULL) : NULL;
    report(env, "networkStatusChanged(%s, %s)", s ? s : "null", networkEnable ? "true" : "false");
    if (s) (*env)->ReleaseStringUTFChars(env, state, s);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_setNotchInfo(JNIEnv *env, jclass cls, jboolean hasNotch, jint width, jint height) {
    report(env, "setNotchInfo(%s, %d, %d)", hasNotch ? "true" : "false", (int) width, (int) height);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_setOption(JNIEnv *env, jclass cls, jstring key, jstring value) {
    reportStrings(env, "setOption", key, value);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onSurfaceCreated(JNIEnv *env, jclass cls) {
    report(env, "onSurfaceCreated()");
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onSurfaceChanged(JNIEnv *env, jclass cls, jint width, jint height) {
    report(env, "onSurfaceChanged(%d, %d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onDrawFrame(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onTouch(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y, jint action) {
    report(env, "onTouch(%d, %.1f, %.1f, %d)", (int) pointerId, (double) x, (double) y, (int) action);
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onPause(JNIEnv *env, jclass cls) {
    report(env, "onPause()");
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onResume(JNIEnv *env, jclass cls) {
    report(env, "onResume()");
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_onExit(JNIEnv *env, jclass cls) {
    report(env, "onExit()");
}

JNIEXPORT void JNICALL
Java_org_egret_runtime_core_JNIShell_callEgretInterface(JNIEnv *env, jclass cls, jstring name, jstring data) {
    reportStrings(env, "callEgretInterface", name, data);
}
