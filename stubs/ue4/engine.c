/* Stand-in for the UE4 engine's native side: the natives that GameActivity declares, each reporting
 * its name and arguments through android.util.Log with the tag "Engine". */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "engine.h"

void engine_log(JNIEnv *env, const char *format, ...)
{
	char line[4096];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, "Engine");
	jstring msg = (*env)->NewStringUTF(env, line);
	(*env)->CallStaticIntMethod(env, log, d, tag, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, log);
}

const char *engine_str(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return buf;
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_GameActivity_nativeVirtualKeyboardResult(JNIEnv *env, jobject self, jboolean update, jstring contents)
{
	char text[2048];
	engine_log(env, "nativeVirtualKeyboardResult(%s, %s)", update ? "true" : "false", engine_str(env, contents, text, sizeof text));
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_GameActivity_doFreshQuestionnaire(JNIEnv *env, jobject self, jstring name)
{
	char text[2048];
	engine_log(env, "doFreshQuestionnaire(%s)", engine_str(env, name, text, sizeof text));
}

JNIEXPORT void JNICALL Java_com_evrivel_ue4_GameActivity_doFinishQuestionnaire(JNIEnv *env, jobject self, jstring giftInfo)
{
	char text[2048];
	engine_log(env, "doFinishQuestionnaire(%s)", engine_str(env, giftInfo, text, sizeof text));
}
