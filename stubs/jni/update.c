/*
 * Stand-in for the game's native updater (libupdate), which can't be had here: it logs what it
 * receives and, having nothing to update, finishes at once through Update.onUpdateFinished().
 */
#include "log.h"

#define TAG "update"

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_Run(JNIEnv *env, jclass cls, jint versionCode,
		jstring versionName, jstring extractPath, jstring apkPath, jstring dataDir)
{
	char name[256], extract[1024], apk[1024], data[1024], line[3400];
	snprintf(line, sizeof line, "Run(%d, %s, %s, %s, %s)", (int) versionCode,
			copy_string(env, versionName, name, sizeof name),
			copy_string(env, extractPath, extract, sizeof extract),
			copy_string(env, apkPath, apk, sizeof apk),
			copy_string(env, dataDir, data, sizeof data));
	log_line(env, TAG, line);
	(*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "onUpdateFinished", "()V"));
}

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_Stop(JNIEnv *env, jclass cls)
{
	log_line(env, TAG, "Stop()");
}

JNIEXPORT void JNICALL Java_com_calvemex_gameshell_Update_SendUserChoice(JNIEnv *env, jclass cls, jboolean agree)
{
	log_line(env, TAG, agree ? "SendUserChoice(true)" : "SendUserChoice(false)");
}
