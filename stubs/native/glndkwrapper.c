/*
 * Stand-in for the native drawing engine, libglndkwrapper. It is not the engine: it implements
 * every `native` method of the project, prints one line per call through Java's System.out (the
 * method's name and what it received) and returns what lets the Java side go on.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[512];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf; null arrives as "null". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

static jint intCall(JNIEnv *env, jobject object, const char *name)
{
    if (object == NULL) return -1;
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, object), name, "()I");
    return (*env)->CallIntMethod(env, object, method);
}

/* com.syvara.drawme2.MainActivity */
JNIEXPORT void JNICALL Java_com_syvara_drawme2_MainActivity_passFCMToken(JNIEnv *env, jclass c, jstring token)
{
    char t[256];
    say(env, "passFCMToken token=%s", text(env, token, t, sizeof t));
}

/* com.syvara.gu.Facebook */
JNIEXPORT jint JNICALL Java_com_syvara_gu_Facebook_passLoginResult(JNIEnv *env, jclass c, jstring token, jstring error)
{
    char t[256], e[256];
    say(env, "passLoginResult token=%s error=%s", text(env, token, t, sizeof t), text(env, error, e, sizeof e));
    return 0;
}

/* com.syvara.gu.InAppBilling */
JNIEXPORT jint JNICALL Java_com_syvara_gu_InAppBilling_receivedIAPData(JNIEnv *env, jclass c, jstring id, jstring price, jstring period)
{
    char i[128], p[64], b[32];
    say(env, "receivedIAPData id=%s price=%s period=%s", text(env, id, i, sizeof i), text(env, price, p, sizeof p), text(env, period, b, sizeof b));
    return 0;
}

JNIEXPORT void JNICALL Java_com_syvara_gu_InAppBilling_piap(JNIEnv *env, jclass c, jstring data, jstring signature)
{
    char d[256], s[128];
    say(env, "piap data=%s signature=%s", text(env, data, d, sizeof d), text(env, signature, s, sizeof s));
}

/* com.syvara.gu.Network */
JNIEXPORT void JNICALL Java_com_syvara_gu_Network_passDownloadedResult(JNIEnv *env, jclass c, jbyteArray data, jint dlid, jint code)
{
    char body[81];
    jsize length = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    jsize shown = length < 80 ? length : 80;
    if (shown > 0) (*env)->GetByteArrayRegion(env, data, 0, shown, (jbyte *) body);
    for (jsize i = 0; i < shown; i++)
        if (body[i] < 32 || body[i] > 126) body[i] = '.';
    body[shown] = 0;
    say(env, "passDownloadedResult dlid=%d code=%d length=%d body=%s", dlid, code, length, body);
}

/* com.syvara.gu.Pictures */
JNIEXPORT jint JNICALL Java_com_syvara_gu_Pictures_canPassBitmap(JNIEnv *env, jclass c, jint mediaType)
{
    say(env, "canPassBitmap mediaType=%d", mediaType);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syvara_gu_Pictures_passBitmap(JNIEnv *env, jclass c, jobject bitmap, jint mediaType, jstring packList)
{
    char p[256];
    say(env, "passBitmap %dx%d mediaType=%d packList=%s", intCall(env, bitmap, "getWidth"), intCall(env, bitmap, "getHeight"),
        mediaType, text(env, packList, p, sizeof p));
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syvara_gu_Pictures_passBitmapFileBuffer(JNIEnv *env, jclass c, jobject buffer, jint mediaType)
{
    say(env, "passBitmapFileBuffer capacity=%d mediaType=%d", intCall(env, buffer, "capacity"), mediaType);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syvara_gu_Pictures_passBitmapOneOfMultiple(JNIEnv *env, jclass c, jobject bitmap, jstring packList, jint hasMore)
{
    char p[256];
    say(env, "passBitmapOneOfMultiple %dx%d packList=%s hasMore=%d", intCall(env, bitmap, "getWidth"), intCall(env, bitmap, "getHeight"),
        text(env, packList, p, sizeof p), hasMore);
    return 1;
}

JNIEXPORT jint JNICALL Java_com_syvara_gu_Pictures_expectedPictureOpenMode(JNIEnv *env, jclass c)
{
    say(env, "expectedPictureOpenMode");
    return 0;
}

/* com.syvara.gu.GUSurfaceView: the renderer's callbacks */
JNIEXPORT void JNICALL Java_com_syvara_gu_GUSurfaceView_surfaceCreated(JNIEnv *env, jclass c)
{
    say(env, "surfaceCreated");
}

JNIEXPORT void JNICALL Java_com_syvara_gu_GUSurfaceView_surfaceChanged(JNIEnv *env, jclass c, jint width, jint height)
{
    say(env, "surfaceChanged %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_syvara_gu_GUSurfaceView_drawFrame(JNIEnv *env, jclass c)
{
    say(env, "drawFrame");
}
