/*
 * Stand-in for the native game engine, libFarm. The real engine (game logic and renderer) is not
 * part of this repository. This library only implements every native method that the Java side
 * declares, with no logic: each call appends one line, the method's name and its arguments, to the
 * file that the environment variable FARM_LOG names, when it is set. It never writes to stdout.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <pthread.h>

static pthread_mutex_t g_LogLock = PTHREAD_MUTEX_INITIALIZER;

static void FarmLog(const char *Format, ...)
{
	const char *Path = getenv("FARM_LOG");
	if (Path == NULL || Path[0] == '\0')
		return;

	pthread_mutex_lock(&g_LogLock);
	FILE *File = fopen(Path, "a");
	if (File != NULL)
	{
		va_list Args;
		va_start(Args, Format);
		vfprintf(File, Format, Args);
		va_end(Args);
		fputc('\n', File);
		fclose(File);
	}
	pthread_mutex_unlock(&g_LogLock);
}

/* Logs a call with one string argument, or two, writing "null" for a null string */
static void FarmLogStrings(JNIEnv *Env, const char *Name, jstring A, jstring B, int Count)
{
	const char *SA = A ? (*Env)->GetStringUTFChars(Env, A, NULL) : NULL;
	const char *SB = B ? (*Env)->GetStringUTFChars(Env, B, NULL) : NULL;
	if (Count == 1)
		FarmLog("%s %s", Name, SA ? SA : "null");
	else
		FarmLog("%s %s %s", Name, SA ? SA : "null", SB ? SB : "null");
	if (SA)
		(*Env)->ReleaseStringUTFChars(Env, A, SA);
	if (SB)
		(*Env)->ReleaseStringUTFChars(Env, B, SB);
}

#define ENGINE(Name) JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaEngine_##Name
#define RENDERER(Name) JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEGLRenderer_##Name
#define DDL(Name) JNIEXPORT void JNICALL Java_com_Lanberex_OEJavaLib_OEJavaDataDownloadManager_##Name
#define BOOL_STR(b) ((b) ? "true" : "false")

/* OEJavaEngine */
ENGINE(JNIApplicationOnCreate)(JNIEnv *Env, jclass Class) { FarmLog("JNIApplicationOnCreate"); }
ENGINE(JNIApplicationOnTerminate)(JNIEnv *Env, jclass Class) { FarmLog("JNIApplicationOnTerminate"); }
ENGINE(JNIApplicationSetVersionString)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetVersionString", S, NULL, 1); }
ENGINE(JNIApplicationSetCurrentISOLanguage)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetCurrentISOLanguage", S, NULL, 1); }
ENGINE(JNIApplicationSetAPKPath)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetAPKPath", S, NULL, 1); }
ENGINE(JNIApplicationSetSaveDataPath)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetSaveDataPath", S, NULL, 1); }
ENGINE(JNIApplicationSetExternalDataPath)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetExternalDataPath", S, NULL, 1); }
ENGINE(JNIApplicationSetExternalBackupPath)(JNIEnv *Env, jclass Class, jstring S) { FarmLogStrings(Env, "JNIApplicationSetExternalBackupPath", S, NULL, 1); }
ENGINE(JNIApplicationSetExpansionFilePaths)(JNIEnv *Env, jclass Class, jstring Main, jstring Patch) { FarmLogStrings(Env, "JNIApplicationSetExpansionFilePaths", Main, Patch, 2); }

/* OEGLRenderer: renderer */
RENDERER(JNIRendererOnCreate)(JNIEnv *Env, jclass Class) { FarmLog("JNIRendererOnCreate"); }
RENDERER(JNIRendererOnSurfaceChanged)(JNIEnv *Env, jclass Class, jint W, jint H) { FarmLog("JNIRendererOnSurfaceChanged %d %d", W, H); }
RENDERER(JNIRendererOnDrawFrame)(JNIEnv *Env, jclass Class) { }

/* OEGLRenderer: surface */
RENDERER(JNISurfaceOnTouchAdd)(JNIEnv *Env, jclass Class, jint Ptr, jfloat X, jfloat Y) { FarmLog("JNISurfaceOnTouchAdd %d %g %g", Ptr, X, Y); }
RENDERER(JNISurfaceOnTouchRemove)(JNIEnv *Env, jclass Class, jint Ptr, jfloat X, jfloat Y) { FarmLog("JNISurfaceOnTouchRemove %d %g %g", Ptr, X, Y); }
RENDERER(JNISurfaceOnTouchMove)(JNIEnv *Env, jclass Class, jint Ptr, jfloat X, jfloat Y) { FarmLog("JNISurfaceOnTouchMove %d %g %g", Ptr, X, Y); }
RENDERER(JNISurfacePause)(JNIEnv *Env, jclass Class) { FarmLog("JNISurfacePause"); }
RENDERER(JNISurfaceResume)(JNIEnv *Env, jclass Class) { FarmLog("JNISurfaceResume"); }
RENDERER(JNISurfaceDestroyed)(JNIEnv *Env, jclass Class) { FarmLog("JNISurfaceDestroyed"); }

/* OEGLRenderer: activity */
RENDERER(JNIActivityOnCreate)(JNIEnv *Env, jclass Class) { FarmLog("JNIActivityOnCreate"); }
RENDERER(JNIActivityBeforePause)(JNIEnv *Env, jclass Class) { FarmLog("JNIActivityBeforePause"); }
RENDERER(JNIActivityResume)(JNIEnv *Env, jclass Class) { FarmLog("JNIActivityResume"); }
RENDERER(JNIActivityWindowFocusChanged)(JNIEnv *Env, jclass Class, jboolean Focus) { FarmLog("JNIActivityWindowFocusChanged %s", BOOL_STR(Focus)); }
RENDERER(JNIActivityHardwareBackPressed)(JNIEnv *Env, jclass Class) { FarmLog("JNIActivityHardwareBackPressed"); }
RENDERER(JNIActivityIAPProductChangedState)(JNIEnv *Env, jclass Class, jstring Product, jint State)
{
	const char *S = Product ? (*Env)->GetStringUTFChars(Env, Product, NULL) : NULL;
	FarmLog("JNIActivityIAPProductChangedState %s %d", S ? S : "null", State);
	if (S)
		(*Env)->ReleaseStringUTFChars(Env, Product, S);
}
RENDERER(JNIActivityIAPError)(JNIEnv *Env, jclass Class, jstring Product, jint Type, jint Code)
{
	const char *S = Product ? (*Env)->GetStringUTFChars(Env, Product, NULL) : NULL;
	FarmLog("JNIActivityIAPError %s %d %d", S ? S : "null", Type, Code);
	if (S)
		(*Env)->ReleaseStringUTFChars(Env, Product, S);
}
RENDERER(JNIActivityExpansionChangedState)(JNIEnv *Env, jclass Class, jint State, jlong Size, jlong Total) { FarmLog("JNIActivityExpansionChangedState %d %lld %lld", State, (long long)Size, (long long)Total); }
RENDERER(JNIActivitySocialOnEvent)(JNIEnv *Env, jclass Class, jint Event) { FarmLog("JNIActivitySocialOnEvent %d", Event); }
RENDERER(JNIActivitySocialPlayerChanged)(JNIEnv *Env, jclass Class, jstring Name, jstring Id) { FarmLogStrings(Env, "JNIActivitySocialPlayerChanged", Name, Id, 2); }
RENDERER(JNIActivityCloudOnEvent)(JNIEnv *Env, jclass Class, jint Event) { FarmLog("JNIActivityCloudOnEvent %d", Event); }

/* OEJavaDataDownloadManager */
DDL(JNIDDLDownloadThreadFinished)(JNIEnv *Env, jclass Class, jint Slot, jint Error) { FarmLog("JNIDDLDownloadThreadFinished %d %d", Slot, Error); }
