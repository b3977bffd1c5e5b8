/* Stand-in for the game's C++ side: answers AppActivity's two native callbacks by printing a line to System.out. */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *name, jstring goodsId, const char *rest) {
    const char *id = goodsId ? (*env)->GetStringUTFChars(env, goodsId, NULL) : "null";
    char line[256];
    snprintf(line, sizeof line, "%s(%s%s)", name, id, rest);
    if (goodsId) (*env)->ReleaseStringUTFChars(env, goodsId, id);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_raldanex_violentzombieAndroid_AppActivity_paymentOKCallback(
        JNIEnv *env, jclass cls, jstring goodsId) {
    say(env, "paymentOKCallback", goodsId, "");
}

JNIEXPORT void JNICALL Java_com_raldanex_violentzombieAndroid_AppActivity_paymentFailedCallback(
        JNIEnv *env, jclass cls, jstring goodsId, jint errorCode) {
    char rest[32];
    snprintf(rest, sizeof rest, ", %d", (int) errorCode);
    say(env, "paymentFailedCallback", goodsId, rest);
}
