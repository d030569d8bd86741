/*
 * Stand-in for the game's own native side (its C++ and scripts are a host that is not rebuilt):
 * the JNI natives that the Java code declares, answering as this stand-in game. The build compiles
 * it into libgame.so, which the engine stand-in (org.cocos2dx.lib.Cocos2dxHelper) loads.
 * What the game receives is printed through Java's System.out (as the game's log would show it).
 */
#include <jni.h>
#include <stdarg.h>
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

/* Prints one line of the game's log through System.out (a forked test JVM owns the native stdout). */
static void say(JNIEnv *env, const char *fmt, ...) {
	char buf[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(buf, sizeof buf, fmt, ap);
	va_end(ap);
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, sys, (*env)->GetStaticFieldID(env, sys, "out", "Ljava/io/PrintStream;"));
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, str(env, buf));
}

/* Copies a Java string for printing ("null" for null). */
static const char *chars(JNIEnv *env, jstring s, char *buf, size_t size) {
	if (s == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *c = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", c);
		(*env)->ReleaseStringUTFChars(env, s, c);
	}
	return buf;
}

/* com.uc108.mobile.runtime.AppActivity: ending the game runtime */
JNIEXPORT void JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeRuntimeEnd(JNIEnv *env, jclass cls) {
	say(env, "[game] runtime ended");
}

JNIEXPORT void JNICALL Java_com_uc108_mobile_runtime_AppActivity_nativeReleaseAppDelegate(JNIEnv *env, jclass cls) {
	say(env, "[game] app delegate released");
}

/* org.cocos2dx.plugin.TcyFriendWrapper: the friend plugin's results and requests, as the game gets them */

/* The stand-in game's own room, which it offers when the friend SDK asks for an invitation. */
#define ROOM_ID 1001
#define TABLE_NO 8
#define ROOM_HOST "room.ddlt.example"
#define ROOM_EXTRA "{\"seat\":2}"
#define ROOM_TYPE 1

#define TFW(name) JNIEXPORT void JNICALL Java_org_cocos2dx_plugin_TcyFriendWrapper_##name

TFW(nativeOnGetSelfPortraitResult)(JNIEnv *env, jclass cls, jstring plugin, jstring session, jint code, jstring msg,
		jint pendingAuditShow, jint userId, jint status, jstring url) {
	char b1[256], b2[64], b3[512], b4[1024];
	say(env, "[game] %s onGetSelfPortraitResult session=%s code=%d msg=%s pendingAuditShow=%d userid=%d status=%d url=%s",
			chars(env, plugin, b1, sizeof b1), chars(env, session, b2, sizeof b2), code, chars(env, msg, b3, sizeof b3),
			pendingAuditShow, userId, status, chars(env, url, b4, sizeof b4));
}

TFW(nativeOnGetPortraitByIDsResult)(JNIEnv *env, jclass cls, jstring plugin, jstring session, jint code, jstring msg,
		jint pendingAuditShow, jintArray userIds, jintArray status, jobjectArray urls) {
	char b1[256], b2[64], b3[512], b4[1024];
	say(env, "[game] %s onGetPortraitByIDsResult session=%s code=%d msg=%s pendingAuditShow=%d",
			chars(env, plugin, b1, sizeof b1), chars(env, session, b2, sizeof b2), code, chars(env, msg, b3, sizeof b3),
			pendingAuditShow);
	jsize n = (*env)->GetArrayLength(env, userIds);
	jint *ids = (*env)->GetIntArrayElements(env, userIds, NULL);
	jint *st = (*env)->GetIntArrayElements(env, status, NULL);
	for (jsize i = 0; i < n; i++) {
		jstring url = (jstring) (*env)->GetObjectArrayElement(env, urls, i);
		say(env, "[game]   userid=%d status=%d url=%s", ids[i], st[i], chars(env, url, b4, sizeof b4));
	}
	(*env)->ReleaseIntArrayElements(env, userIds, ids, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, status, st, JNI_ABORT);
}

/* Calls back into the plugin with one of its reply methods. */
static jmethodID reply(JNIEnv *env, jobject plugin, const char *name, const char *sig) {
	return (*env)->GetMethodID(env, (*env)->GetObjectClass(env, plugin), name, sig);
}

TFW(nativeSdkInviteFriend)(JNIEnv *env, jclass cls, jobject plugin, jstring session, jint userId) {
	char b1[64];
	say(env, "[game] sdkInviteFriend session=%s userid=%d: offering room %d table %d", chars(env, session, b1, sizeof b1),
			userId, ROOM_ID, TABLE_NO);
	if (plugin == NULL) {
		say(env, "[game] no friend plugin to answer");
		return;
	}
	(*env)->CallVoidMethod(env, plugin, reply(env, plugin, "onInviteFriendBack",
			"(Ljava/lang/String;ILjava/lang/String;IIILjava/lang/String;Ljava/lang/String;I)V"),
			session, 0, str(env, ""), ROOM_ID, TABLE_NO, userId, str(env, ROOM_HOST), str(env, ROOM_EXTRA), ROOM_TYPE);
}

TFW(nativeSdkAgreeToBeInvited)(JNIEnv *env, jclass cls, jobject plugin, jstring session, jint roomId, jint tableNo,
		jint userId, jstring hostName, jstring extraInfo, jint roomType) {
	char b1[64], b2[256], b3[512];
	say(env, "[game] sdkAgreeToBeInvited session=%s: entering room %d table %d (host %s, extra %s, type %d, userid %d)",
			chars(env, session, b1, sizeof b1), roomId, tableNo, chars(env, hostName, b2, sizeof b2),
			chars(env, extraInfo, b3, sizeof b3), roomType, userId);
	if (plugin == NULL) {
		say(env, "[game] no friend plugin to answer");
		return;
	}
	(*env)->CallVoidMethod(env, plugin, reply(env, plugin, "onAgreeToBeInvitedBack", "(Ljava/lang/String;ILjava/lang/String;)V"),
			session, 0, str(env, ""));
}

/* The stand-in game shows no invitations of its own: it answers 1, so the friend SDK marks it itself. */
TFW(nativeSdkReceiveInvitation)(JNIEnv *env, jclass cls, jobject plugin, jstring session, jint roomId, jint tableNo,
		jint userId, jstring hostName, jstring extraInfo, jint roomType) {
	char b1[64], b2[256];
	say(env, "[game] sdkReceiveInvitation session=%s: invitation to room %d table %d (host %s) from userid %d",
			chars(env, session, b1, sizeof b1), roomId, tableNo, chars(env, hostName, b2, sizeof b2), userId);
	if (plugin == NULL) {
		say(env, "[game] no friend plugin to answer");
		return;
	}
	(*env)->CallVoidMethod(env, plugin, reply(env, plugin, "onReceiveInvitationBack", "(Ljava/lang/String;ILjava/lang/String;)V"),
			session, 1, str(env, ""));
}

/* ==== pay part (written by "pay"): com.ct108.sdk.JniHelper ==== */
/* The stand-in device's hardware id (its network card address). */
JNIEXPORT jstring JNICALL Java_com_ct108_sdk_JniHelper_GetHardId(JNIEnv *env, jclass cls) {
	return str(env, "02:00:00:d1:1a:01");
}

/* The pay server's order URL (debug server) with the query "key=value&..." of the given
 * ArrayList<PayParamsInfo>, in list order; the values come URL-encoded. */
JNIEXPORT jstring JNICALL Java_com_ct108_sdk_JniHelper_GetPayUrl(JNIEnv *env, jclass cls, jobject list) {
	jclass listCls = (*env)->GetObjectClass(env, list);
	jmethodID size = (*env)->GetMethodID(env, listCls, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");
	jclass paramCls = (*env)->FindClass(env, "com/ct108/sdk/PayParamsInfo");
	jfieldID keyField = (*env)->GetFieldID(env, paramCls, "key", "Ljava/lang/String;");
	jfieldID valueField = (*env)->GetFieldID(env, paramCls, "value", "Ljava/lang/String;");
	jclass sbCls = (*env)->FindClass(env, "java/lang/StringBuilder");
	jmethodID sbInit = (*env)->GetMethodID(env, sbCls, "<init>", "(Ljava/lang/String;)V");
	jmethodID append = (*env)->GetMethodID(env, sbCls, "append", "(Ljava/lang/String;)Ljava/lang/StringBuilder;");
	jmethodID toString = (*env)->GetMethodID(env, sbCls, "toString", "()Ljava/lang/String;");
	jobject sb = (*env)->NewObject(env, sbCls, sbInit, str(env, "http://payapi.sdk-test.example:1505/api/pay/order?"));
	jint n = (*env)->CallIntMethod(env, list, size);
	for (jint i = 0; i < n; i++) {
		(*env)->PushLocalFrame(env, 16);
		jobject p = (*env)->CallObjectMethod(env, list, get, i);
		if (i > 0) {
			(*env)->CallObjectMethod(env, sb, append, str(env, "&"));
		}
		(*env)->CallObjectMethod(env, sb, append, (*env)->GetObjectField(env, p, keyField));
		(*env)->CallObjectMethod(env, sb, append, str(env, "="));
		(*env)->CallObjectMethod(env, sb, append, (*env)->GetObjectField(env, p, valueField));
		(*env)->PopLocalFrame(env, NULL);
	}
	return (jstring) (*env)->CallObjectMethod(env, sb, toString);
}
