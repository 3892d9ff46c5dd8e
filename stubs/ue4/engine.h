/* Stand-in for the UE4 engine's native side: shared helper that reports what the engine received. */
#ifndef ENGINE_H
#define ENGINE_H
#include <jni.h>

/* Logs one line through android.util.Log.d with the tag "Engine"; printf-style. */
void engine_log(JNIEnv *env, const char *format, ...);

/* Copies a Java string into buf (at most size bytes, NUL-terminated); "null" for a null string. */
const char *engine_str(JNIEnv *env, jstring s, char *buf, size_t size);

#endif
