/* Stand-in for the UE4 engine's native side: the screenshot share's result
 * (com.garleria.SocialShare.ShareInterface), reported through android.util.Log with the tag "Engine". */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_garleria_SocialShare_ShareInterface_nativeShareResult(JNIEnv *env, jclass cls, jboolean flag)
{
	engine_log(env, "nativeShareResult(%s)", flag ? "true" : "false");
}
