/*
 * Stand-in for the native game library libGame.so, which can't be had here. It implements every
 * native method that the Java side declares for this library, and does nothing else.
 */
#include <jni.h>

#define P(cls, name) JNIEXPORT void JNICALL Java_com_solsatra_##cls##_##name
#define BRIDGE(name) P(android_GloftAN2P_PackageUtils_JNIBridge, name)

BRIDGE(NativeInit)(JNIEnv *e, jclass c) {}
BRIDGE(NativeSurfaceChanged)(JNIEnv *e, jclass c, jobject surface, jint w, jint h) {}
BRIDGE(NotifyTrimMemory)(JNIEnv *e, jclass c, jint level) {}
BRIDGE(NativeOnThermalStatusChanged)(JNIEnv *e, jclass c, jint status) {}
BRIDGE(NativeOnTouch)(JNIEnv *e, jclass c, jint action, jint id, jfloat x, jfloat y) {}
BRIDGE(NativeOnGenericMotion)(JNIEnv *e, jclass c, jint action, jfloat x, jfloat y) {}
BRIDGE(NativeOnKey)(JNIEnv *e, jclass c, jint key, jboolean down) {}
BRIDGE(NativeOnPause)(JNIEnv *e, jclass c) {}
BRIDGE(NativeOnResume)(JNIEnv *e, jclass c) {}
BRIDGE(NativeOnNetworkStateChanged)(JNIEnv *e, jclass c, jboolean connected) {}
BRIDGE(NativeOnBatteryStateChanged)(JNIEnv *e, jclass c, jint level, jboolean charging) {}

P(android_GloftAN2P_AndroidLayerUtils, SetActivity)(JNIEnv *e, jclass c, jobject activity) {}

#define POPUPS(name) P(popupslib_PopUpsBridgeClass, name)
POPUPS(nativeOnViewState)(JNIEnv *e, jclass c, jint state) {}
POPUPS(nativeOnDownloadState)(JNIEnv *e, jclass c, jint state) {}
POPUPS(nativeOnJavaScriptEvaluation)(JNIEnv *e, jclass c, jstring result, jlong callId) {}
POPUPS(nativeOnErrorMessage)(JNIEnv *e, jclass c, jint error) {}
POPUPS(nativeLog)(JNIEnv *e, jclass c, jint priority, jstring tag, jstring message, jint line) {}
POPUPS(nativeOnAssetTracking)(JNIEnv *e, jclass c, jstring message) {}
POPUPS(nativeOnScreenSizeChanged)(JNIEnv *e, jclass c) {}

P(ingamebrowser_Utils, IGBLogFn)(JNIEnv *e, jclass c, jstring log) {}
