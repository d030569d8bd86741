/*
 * Stand-in for the game's own native side (its C++ and scripts are a host that is not rebuilt):
 * the JNI natives that the Java code declares, answering as this stand-in game. The build compiles
 * it into libgame.so, which the engine stand-in (org.cocos2dx.lib.Cocos2dxHelper) loads.
 */
#include <jni.h>
#include <stdio.h>

static jstring str(JNIEnv *env, const char *s) {
	return (*env)->NewStringUTF(env, s);
}

/* com.uc108.mobile.library.mcagent.BusinessUtils: the game's settings */
#define BU(ret, name) JNIEXPORT ret JNICALL Java_com_uc108_mobile_library_mcagent_BusinessUtils_##name(JNIEnv *env, jclass cls)

BU(jstring, nativeGetAppVersion) { return str(env, "1.0.0"); }
BU(jstring, nativeGetAppCode) { return str(env, "ddlt"); }
BU(jstring, nativeGetRecommenderId) { return str(env, "0"); }
BU(jboolean, nativeIsSupportTcyFriendSDK) { return JNI_TRUE; }
BU(jboolean, nativeIsTcyFriendSDKDebugMode) { return JNI_TRUE; }
BU(jboolean, nativeIsUmengGame) { return JNI_FALSE; }
BU(jstring, nativeGetUmengAppKey) { return str(env, ""); }
BU(jstring, nativeGetUmengChannelID) { return str(env, ""); }
BU(jstring, nativeGetSharedTitle) { return str(env, "一起来玩"); }
BU(jstring, nativeGetSharedUrl) { return str(env, "http://m.gameportal.example/ddlt"); }
BU(jstring, nativeGetSharedContent) { return str(env, "快来和我一起玩游戏吧"); }
BU(jstring, nativeGetSharedGameName) { return str(env, "ddlt"); }
BU(jboolean, nativeIsSupportTcyLogSDK) { return JNI_FALSE; }
BU(jboolean, nativeIsTcyLogSDKDebugMode) { return JNI_TRUE; }
BU(jboolean, nativeIsTcyLogSDKSupportGPS) { return JNI_FALSE; }
BU(jboolean, nativeIsModeAlone) { return JNI_TRUE; }
