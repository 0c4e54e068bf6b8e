/* Shared by the stand-in native libraries: writes what they receive through android.util.Log. */
#include <jni.h>
#include <stdio.h>

/* Copies a Java string into buf; null becomes "null". */
static const char *copy_string(JNIEnv *env, jstring value, char *buf, size_t size)
{
	if (value == NULL) {
		snprintf(buf, size, "null");
		return buf;
	}
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buf, size, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
	return buf;
}

static void log_line(JNIEnv *env, const char *tag, const char *line)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID w = (*env)->GetStaticMethodID(env, log, "w", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, w, (*env)->NewStringUTF(env, tag), (*env)->NewStringUTF(env, line));
}
