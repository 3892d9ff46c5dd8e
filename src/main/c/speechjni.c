/* Natives of com.cyrano.speechjni.OpusEncoder on libopus: the handle is an encoder with its channel count. */
#include <stdint.h>
#include <stdlib.h>
#include <jni.h>
#include <opus/opus.h>

typedef struct {
	OpusEncoder *enc;
	int channels;
} Encoder;

/* Throws IllegalArgumentException with Opus's message when libopus refuses the rate or channels. */
JNIEXPORT jlong JNICALL Java_com_cyrano_speechjni_OpusEncoder_create(JNIEnv *env, jclass clazz, jint rate, jint channel, jint complexity, jint vbr)
{
	int error;
	OpusEncoder *enc = opus_encoder_create(rate, channel, OPUS_APPLICATION_VOIP, &error);
	if (error != OPUS_OK) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), opus_strerror(error));
		return 0;
	}
	opus_encoder_ctl(enc, OPUS_SET_COMPLEXITY(complexity));
	opus_encoder_ctl(enc, OPUS_SET_VBR(vbr));
	Encoder *handle = malloc(sizeof *handle);
	handle->enc = enc;
	handle->channels = channel;
	return (jlong) (intptr_t) handle;
}

/* Encodes one frame of interleaved PCM into out; returns the packet size or the negative Opus error. */
JNIEXPORT jint JNICALL Java_com_cyrano_speechjni_OpusEncoder_encode(JNIEnv *env, jclass clazz, jlong handler, jshortArray rawPCM, jbyteArray out)
{
	Encoder *handle = (Encoder *) (intptr_t) handler;
	jsize samples = (*env)->GetArrayLength(env, rawPCM);
	jsize max = (*env)->GetArrayLength(env, out);
	jshort *pcm = (*env)->GetShortArrayElements(env, rawPCM, NULL);
	jbyte *data = (*env)->GetByteArrayElements(env, out, NULL);
	int size = opus_encode(handle->enc, pcm, samples / handle->channels, (unsigned char *) data, max);
	(*env)->ReleaseShortArrayElements(env, rawPCM, pcm, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, data, size > 0 ? 0 : JNI_ABORT);
	return size;
}

JNIEXPORT void JNICALL Java_com_cyrano_speechjni_OpusEncoder_destroy(JNIEnv *env, jclass clazz, jlong handler)
{
	Encoder *handle = (Encoder *) (intptr_t) handler;
	opus_encoder_destroy(handle->enc);
	free(handle);
}
