/*
 * Stand-in for the native library "hls" of the player library (the HLS engine of the native
 * streaming players). YunPlayerPrepare loads it before PlayerUtils; here StreamingPlayer and
 * StreamingPlayerSoft play through the platform MediaPlayer, so it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
