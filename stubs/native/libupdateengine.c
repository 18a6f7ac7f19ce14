/*
 * Stand-in for the engine's resource-update library (libupdateengine.so), which the update screen
 * (com.dorrolin.shihun.update.UpdateEngineActivity) loads. There is no resource server behind it:
 * an update reports its start, the local resource version as both the local and the latest one,
 * the progress to 100 and its end, through the Java callbacks the update screen gives the engine,
 * on the calling thread.
 *
 * Version file: <folder>/version.meta, the file the update screen copies from the APK's
 * artres/version.meta. The resource version is the integer that follows the first `version="`
 * after the XML declaration, if there is one (for example <meta version="3" />). No file, or no
 * such integer, gives -1.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define UEA "com/dorrolin/shihun/update/UpdateEngineActivity"

static int read_version(const char *dir)
{
	char path[4096];
	char buf[4096];
	snprintf(path, sizeof path, "%s/version.meta", dir);
	FILE *f = fopen(path, "rb");
	if (!f)
		return -1;
	size_t n = fread(buf, 1, sizeof buf - 1, f);
	fclose(f);
	buf[n] = 0;
	const char *p = buf;
	if (strncmp(p, "<?", 2) == 0 && (p = strstr(p, "?>")) == NULL)
		return -1;
	p = strstr(p, "version=\"");
	if (!p)
		return -1;
	p += strlen("version=\"");
	if (*p < '0' || *p > '9')
		return -1;
	return (int)strtol(p, NULL, 10);
}

/* Calls a static void callback taking one String; returns 0 if Java threw. */
static int notify_str(JNIEnv *env, jclass cls, const char *name, const char *text)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "(Ljava/lang/String;)V");
	if (!m)
		return 0;
	jstring s = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticVoidMethod(env, cls, m, s);
	(*env)->DeleteLocalRef(env, s);
	return !(*env)->ExceptionCheck(env);
}

static int notify_void(JNIEnv *env, jclass cls, const char *name)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, name, "()V");
	if (!m)
		return 0;
	(*env)->CallStaticVoidMethod(env, cls, m);
	return !(*env)->ExceptionCheck(env);
}

static int notify_step(JNIEnv *env, jclass cls, int from, int to, int sec)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "NotifyStep", "(III)V");
	if (!m)
		return 0;
	(*env)->CallStaticVoidMethod(env, cls, m, from, to, sec);
	return !(*env)->ExceptionCheck(env);
}

/* The update's folder: UpdateEngineActivity.getAssetsOutDir() + "/artres". */
static int artres_version(JNIEnv *env, jclass cls)
{
	jmethodID m = (*env)->GetStaticMethodID(env, cls, "getAssetsOutDir", "()Ljava/lang/String;");
	if (!m)
		return -1;
	jstring out = (jstring)(*env)->CallStaticObjectMethod(env, cls, m);
	if ((*env)->ExceptionCheck(env) || !out)
		return -1;
	const char *s = (*env)->GetStringUTFChars(env, out, NULL);
	char dir[4096];
	snprintf(dir, sizeof dir, "%s/artres", s);
	(*env)->ReleaseStringUTFChars(env, out, s);
	return read_version(dir);
}

static void finish(JNIEnv *env, jclass cls)
{
	if (notify_step(env, cls, 100, 100, 0))
		notify_void(env, cls, "NotifyEnd");
}

JNIEXPORT void JNICALL Java_com_dorrolin_shihun_update_UpdateEngineActivity_nativeStartResourceUpdate(JNIEnv *env, jclass cls)
{
	char version[32];
	if (!notify_str(env, cls, "NotifyStart", "checking resources"))
		return;
	int v = artres_version(env, cls);
	if ((*env)->ExceptionCheck(env))
		return;
	snprintf(version, sizeof version, "%d", v);
	if (!notify_str(env, cls, "NotifyLocalVersion", version))
		return;
	if (!notify_str(env, cls, "NotifyLatestVersion", version))
		return;
	finish(env, cls);
}

JNIEXPORT void JNICALL Java_com_dorrolin_shihun_update_UpdateEngineActivity_nativeContinueResourceUpdate(JNIEnv *env, jclass cls)
{
	finish(env, cls);
}

JNIEXPORT jint JNICALL Java_com_dorrolin_shihun_update_UpdateEngineActivity_getDocResVersion(JNIEnv *env, jclass cls, jstring path)
{
	const char *s = (*env)->GetStringUTFChars(env, path, NULL);
	int v = read_version(s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return v;
}
