/* Stand-in for the UE4 engine's native side: the natives of the chat and voice adapter
 * (com.mi.msg.MiMsgAdapter) and of the avatar clip screen, each reporting its name and arguments
 * through android.util.Log with the tag "Engine" (a byte array as hex). */
#include <stdio.h>
#include "engine.h"

#define MIMSG(name) JNIEXPORT void JNICALL Java_com_mi_msg_MiMsgAdapter_##name

/* The natives of one shape: no argument, an int, a string, or a code and its message. */
#define MIMSG_EVENT(name) MIMSG(name)(JNIEnv *env, jobject self) \
{ \
	engine_log(env, #name "()"); \
}
#define MIMSG_INT(name) MIMSG(name)(JNIEnv *env, jobject self, jint value) \
{ \
	engine_log(env, #name "(%d)", value); \
}
#define MIMSG_STRING(name) MIMSG(name)(JNIEnv *env, jobject self, jstring value) \
{ \
	char text[2048]; \
	engine_log(env, #name "(%s)", engine_str(env, value, text, sizeof text)); \
}
#define MIMSG_CODE_MSG(name) MIMSG(name)(JNIEnv *env, jobject self, jint code, jstring msg) \
{ \
	char text[2048]; \
	engine_log(env, #name "(%d, %s)", code, engine_str(env, msg, text, sizeof text)); \
}

MIMSG_EVENT(nativeSetGlobalMiMsg)
MIMSG_EVENT(nativeOnRecordStart)
MIMSG_EVENT(nativeOnEndingRecord)
MIMSG_EVENT(nativeOnRecordFailed)
MIMSG_EVENT(nativeOnRecordInitializationSucceed)
MIMSG_EVENT(nativeOnRecordInitializationFailed)
MIMSG_EVENT(nativeOnRecordInitializationCancelled)
MIMSG_EVENT(nativeOnBeginSpeakers)
MIMSG_EVENT(nativeOnEndSpeakers)
MIMSG_INT(nativeOnRmsChanged)
MIMSG_INT(nativeOnConnectionStateChanged)
MIMSG_STRING(nativeOnJoinConferenceRes)
MIMSG_STRING(nativeOnPlayBegin)
MIMSG_STRING(nativeOnUserJoin)
MIMSG_CODE_MSG(nativeOnInitResult)
MIMSG_CODE_MSG(nativeOnUploadLogResponse)
MIMSG_CODE_MSG(nativeOnJoinConferenceFailed)

MIMSG(nativeOnDataSendResponse)(JNIEnv *env, jobject self, jint code, jint bodyType, jlong msgId, jstring body)
{
	char text[2048];
	engine_log(env, "nativeOnDataSendResponse(%d, %d, %lld, %s)", code, bodyType, (long long) msgId, engine_str(env, body, text, sizeof text));
}

MIMSG(nativeOnRecordFinished)(JNIEnv *env, jobject self, jstring path, jlong ms)
{
	char text[2048];
	engine_log(env, "nativeOnRecordFinished(%s, %lld)", engine_str(env, path, text, sizeof text), (long long) ms);
}

MIMSG(nativeOnSpeakers)(JNIEnv *env, jobject self, jstring uid, jlong volume)
{
	char text[2048];
	engine_log(env, "nativeOnSpeakers(%s, %lld)", engine_str(env, uid, text, sizeof text), (long long) volume);
}

MIMSG(nativeOnPlayEnd)(JNIEnv *env, jobject self, jstring path, jboolean completed)
{
	char text[2048];
	engine_log(env, "nativeOnPlayEnd(%s, %s)", engine_str(env, path, text, sizeof text), completed ? "true" : "false");
}

MIMSG(nativeOnReceiveMessage)(JNIEnv *env, jobject self, jint channel, jlong msgId, jlong msgSeq, jint sendTime,
		jstring from, jstring to, jstring content, jint length, jint bodyType, jbyteArray bytes)
{
	char fromText[256], toText[256], text[2048], hex[520] = "null";
	if (bytes != NULL) {
		jbyte data[256];
		jsize size = (*env)->GetArrayLength(env, bytes);
		if (size > 256)
			size = 256;
		(*env)->GetByteArrayRegion(env, bytes, 0, size, data);
		hex[0] = '\0';
		for (jsize i = 0; i < size; i++)
			sprintf(hex + 2 * i, "%02x", (unsigned char) data[i]);
	}
	engine_log(env, "nativeOnReceiveMessage(%d, %lld, %lld, %d, %s, %s, %s, %d, %d, %s)", channel, (long long) msgId,
			(long long) msgSeq, sendTime, engine_str(env, from, fromText, sizeof fromText),
			engine_str(env, to, toText, sizeof toText), engine_str(env, content, text, sizeof text), length, bodyType, hex);
}

JNIEXPORT void JNICALL Java_com_mi_ak_HeadImage_HeadPictureClipActivity_nativeOnImageUploaded(JNIEnv *env, jclass cls, jstring file, jstring url)
{
	char fileText[1024], urlText[1024];
	engine_log(env, "nativeOnImageUploaded(%s, %s)", engine_str(env, file, fileText, sizeof fileText), engine_str(env, url, urlText, sizeof urlText));
}
