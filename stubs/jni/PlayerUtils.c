/*
 * Stand-in for the native library "PlayerUtils" of the player library (the natives declared in
 * middleware.media.PlayerUtils: device identity and the loco DRM client). The build makes it into
 * libPlayerUtils.so, which YunPlayerPrepare loads with System.loadLibrary.
 * - _GetDeviceInfo gives a DeviceInfo whose drm_id is this machine's id (/etc/machine-id, else the
 *   host id), 32 hex digits.
 * - There is no DRM server here: _DRMInit fails (-1), and no content key and no auth URL are
 *   given (null).
 * - No OpenMAX library, not a KitKat A31s; the bitrate type and the cache path are ignored.
 */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

JNIEXPORT jobject JNICALL Java_middleware_media_PlayerUtils__1GetDeviceInfo(JNIEnv *env, jclass cls, jint drmType)
{
	char id[33] = { 0 };
	FILE *f = fopen("/etc/machine-id", "r");
	if (f == NULL || fread(id, 1, 32, f) != 32)
		snprintf(id, sizeof id, "%032lx", (unsigned long) gethostid());
	if (f != NULL)
		fclose(f);
	jclass c = (*env)->FindClass(env, "middleware/media/DeviceInfo");
	jobject info = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
	(*env)->SetObjectField(env, info, (*env)->GetFieldID(env, c, "drm_id", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, id));
	return info;
}

JNIEXPORT jboolean JNICALL Java_middleware_media_PlayerUtils__1ExistOpenmaxLibrary(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_middleware_media_PlayerUtils__1SetInitBitrateType(JNIEnv *env, jclass cls, jint type)
{
}

JNIEXPORT void JNICALL Java_middleware_media_PlayerUtils__1SetCachePath(JNIEnv *env, jclass cls, jstring path)
{
}

JNIEXPORT jint JNICALL Java_middleware_media_PlayerUtils__1DRMInit(JNIEnv *env, jclass cls, jstring url, jint type)
{
	return -1;
}

JNIEXPORT void JNICALL Java_middleware_media_PlayerUtils__1DRMDestroy(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jbyteArray JNICALL Java_middleware_media_PlayerUtils__1DRMGetContentKey(JNIEnv *env, jclass cls, jstring contentId)
{
	return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_middleware_media_PlayerUtils__1DRMGetAuthUrl(JNIEnv *env, jclass cls, jstring url)
{
	return NULL;
}

JNIEXPORT jboolean JNICALL Java_middleware_media_PlayerUtils__1IsKitkatA31s(JNIEnv *env, jclass cls)
{
	return JNI_FALSE;
}
