/*
 * Stand-in for the game library (lib<gameso_name>.so, "shihun"), the native engine behind GameJNILib.
 * It exports the GameJNILib natives that the Java side calls and GameApp.setUpBreakpad. It has no game
 * logic: initGame and setLanguage return true, tick sleeps about one frame, the volume getters give back
 * the last value set, and every other call prints one line with its name and arguments to standard
 * output (through System.out, so the line keeps its place among the Java side's own output).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <time.h>

#define FN(name) JNICALL Java_com_dorrolin_shihun_game_GameJNILib_##name

static float systemVolume = 1.0f;
static float effectsVolume = 1.0f;

static void say(JNIEnv *env, const char *fmt, ...)
{
	char line[4096];
	va_list ap;
	va_start(ap, fmt);
	vsnprintf(line, sizeof line, fmt, ap);
	va_end(ap);
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jobject out = (*env)->GetStaticObjectField(env, system,
			(*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
	jclass stream = (*env)->GetObjectClass(env, out);
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V"), text);
	(*env)->DeleteLocalRef(env, text);
	(*env)->DeleteLocalRef(env, stream);
	(*env)->DeleteLocalRef(env, out);
	(*env)->DeleteLocalRef(env, system);
}

/* A Java string's characters (or "null"); give them back with unchars. */
static const char *chars(JNIEnv *env, jstring s)
{
	return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void unchars(JNIEnv *env, jstring s, const char *c)
{
	if (s)
		(*env)->ReleaseStringUTFChars(env, s, c);
}

#define VOID0(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls) { say(env, #name "()"); }
#define VOID_I(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jint a) { say(env, #name "(%d)", a); }
#define VOID_S(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jstring a) { \
		const char *ca = chars(env, a); say(env, #name "(\"%s\")", ca); unchars(env, a, ca); }
#define VOID_SS(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jstring a, jstring b) { \
		const char *ca = chars(env, a), *cb = chars(env, b); \
		say(env, #name "(\"%s\", \"%s\")", ca, cb); unchars(env, a, ca); unchars(env, b, cb); }
#define VOID_IS(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jint a, jstring b) { \
		const char *cb = chars(env, b); say(env, #name "(%d, \"%s\")", a, cb); unchars(env, b, cb); }
#define VOID_SI(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jstring a, jint b) { \
		const char *ca = chars(env, a); say(env, #name "(\"%s\", %d)", ca, b); unchars(env, a, ca); }
#define VOID_IIII(name) \
	JNIEXPORT void FN(name)(JNIEnv *env, jclass cls, jint a, jint b, jint c, jint d) { \
		say(env, #name "(%d, %d, %d, %d)", a, b, c, d); }

VOID_SS(setAssetsPath)
VOID_S(setWritablePath)
VOID0(renderframe)
VOID0(onPause)
VOID0(onResume)
VOID0(onBackPressed)
VOID_IIII(touchBegin)
VOID_IIII(touchEnd)
VOID_IIII(touchMove)
VOID0(onMixerSuspend)
VOID0(onMixerResume)
VOID_IS(onOnlyDownloadAudio)
VOID_I(onStartRecord)
VOID_I(onStopRecord)
VOID_I(onStopPlay)
VOID_S(OnTakePhotoFinish)
VOID_IS(OnClientDownloadFileR)
VOID_SI(OnDownloadURLSuc)
VOID_SI(OnDownloadURLFailed)
VOID_I(onBatteryPowerChange)
VOID_S(SetUpdateNoticeUrl)
VOID_I(SetWakeupType)
VOID_I(SetHomeOrientation)
VOID_I(SetWakeupFlag)
VOID_I(nativeKeyDown)
VOID_I(nativeKeyUp)
VOID_S(nativeInsertText)
VOID0(nativeDeleteBackward)
VOID_I(onSetBatteryTemperature)
VOID_I(onSetBatteryVolt)
VOID_S(OnSameGameInfo)
VOID_SS(OnGetJsonDataCallBack)
VOID_S(SetDownLoadServerUrl)
VOID_S(SetMainTainUrl)
VOID0(OnAppEnterBackground)
VOID0(onAppEnterForeground)
VOID_SS(nativeSetEditTextDialogResult)
VOID_SS(onMSDKLogin)
VOID_SI(OnPaySuc)

JNIEXPORT jboolean FN(initGame)(JNIEnv *env, jclass cls, jobject assets, jint width, jint height)
{
	say(env, "initGame(%s, %d, %d)", assets ? "assets" : "null", width, height);
	return JNI_TRUE;
}

JNIEXPORT jboolean FN(setLanguage)(JNIEnv *env, jclass cls, jint language)
{
	say(env, "setLanguage(%d)", language);
	return JNI_TRUE;
}

JNIEXPORT void FN(tick)(JNIEnv *env, jclass cls)
{
	struct timespec frame = { 0, 16 * 1000 * 1000 };
	nanosleep(&frame, NULL);
}

JNIEXPORT void FN(resetWindowSize)(JNIEnv *env, jclass cls, jint width, jint height)
{
	say(env, "resetWindowSize(%d, %d)", width, height);
}

JNIEXPORT void FN(OnWakeUpHandle)(JNIEnv *env, jclass cls, jint notify, jint type, jstring flag, jstring adPosId,
		jstring identity, jstring url)
{
	const char *c1 = chars(env, flag), *c2 = chars(env, adPosId), *c3 = chars(env, identity), *c4 = chars(env, url);
	say(env, "OnWakeUpHandle(%d, %d, \"%s\", \"%s\", \"%s\", \"%s\")", notify, type, c1, c2, c3, c4);
	unchars(env, flag, c1);
	unchars(env, adPosId, c2);
	unchars(env, identity, c3);
	unchars(env, url, c4);
}

JNIEXPORT void FN(nativehandleMotionController)(JNIEnv *env, jclass cls, jfloat a, jfloat b, jfloat c, jfloat d,
		jfloat e, jfloat f)
{
	say(env, "nativehandleMotionController(%g, %g, %g, %g, %g, %g)", a, b, c, d, e, f);
}

JNIEXPORT jfloat FN(getSystemVolum)(JNIEnv *env, jclass cls)
{
	return systemVolume;
}

JNIEXPORT void FN(setSystemVolum)(JNIEnv *env, jclass cls, jfloat volume)
{
	systemVolume = volume;
	say(env, "setSystemVolum(%g)", volume);
}

JNIEXPORT jfloat FN(getEffectsVolume)(JNIEnv *env, jclass cls)
{
	return effectsVolume;
}

JNIEXPORT void FN(setEffectsVolume)(JNIEnv *env, jclass cls, jfloat volume)
{
	effectsVolume = volume;
	say(env, "setEffectsVolume(%g)", volume);
}

JNIEXPORT void JNICALL Java_com_dorrolin_shihun_game_GameApp_setUpBreakpad(JNIEnv *env, jobject app, jstring dir)
{
	const char *c = chars(env, dir);
	say(env, "setUpBreakpad(\"%s\")", c);
	unchars(env, dir, c);
}
