/*
 * Stand-in for the native library libevvarel.so (startup logo and activity callbacks), which
 * can't be had here. It implements every native method of com.evvarel.an1 and does nothing else.
 */
#include <jni.h>

#define P(cls, name) JNIEXPORT void JNICALL Java_com_evvarel_an1_##cls##_##name

P(StartupLogo, activity)(JNIEnv *e, jclass c, jobject activity) {}
P(StartupLogo, application)(JNIEnv *e, jclass c, jobject application) {}

P(LogoCallback, run)(JNIEnv *e, jobject o) {}
P(LogoCallback, onViewAttachedToWindow)(JNIEnv *e, jobject o, jobject view) {}
P(LogoCallback, onViewDetachedFromWindow)(JNIEnv *e, jobject o, jobject view) {}
P(LogoCallback, onClick)(JNIEnv *e, jobject o, jobject view) {}

P(ApplicationCallback, onActivityCreated)(JNIEnv *e, jobject o, jobject activity, jobject state) {}
P(ApplicationCallback, onActivityDestroyed)(JNIEnv *e, jobject o, jobject activity) {}
P(ApplicationCallback, onActivityPaused)(JNIEnv *e, jobject o, jobject activity) {}
P(ApplicationCallback, onActivityResumed)(JNIEnv *e, jobject o, jobject activity) {}
P(ApplicationCallback, onActivitySaveInstanceState)(JNIEnv *e, jobject o, jobject activity, jobject state) {}
P(ApplicationCallback, onActivityStarted)(JNIEnv *e, jobject o, jobject activity) {}
P(ApplicationCallback, onActivityStopped)(JNIEnv *e, jobject o, jobject activity) {}
