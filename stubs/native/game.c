/* Stand-in for the game's native engine library: the JNI functions behind JniTestHelper's
 * natives. Each prints one line saying what the engine was told, through Java's System.out so
 * the line lands where the Java side's output goes. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass stream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_exitApp(JNIEnv *env, jclass cls)
{
	say(env, "engine: exitApp");
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_GetBuy(JNIEnv *env, jclass cls, jint grade)
{
	char line[64];
	snprintf(line, sizeof line, "engine: GetBuy(%d)", (int) grade);
	say(env, line);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_GeFailure(JNIEnv *env, jclass cls, jint index)
{
	char line[64];
	snprintf(line, sizeof line, "engine: GeFailure(%d)", (int) index);
	say(env, line);
}

JNIEXPORT void JNICALL Java_talravo_smsPack_JniTestHelper_exitGame(JNIEnv *env, jclass cls)
{
	say(env, "engine: exitGame");
}
