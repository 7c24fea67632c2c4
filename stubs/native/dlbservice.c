/*
 * Stand-in for the content provider's native play-URL service (libdlbservice.so), which can't be
 * had here. It answers each getContentTVPlayUrl request exactly once through
 * DLBService.dataFetchCallback(int, String): a success response whose play_url is
 * <dlb.play.base>/video/<contentid>.mp4, where the Java system property dlb.play.base points at
 * the stand-in shop server; or an error (action 1) when the content id is empty.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void content_id(const char *json, char *out, size_t size) {
    const char *p = strstr(json, "\"contentid\"");
    out[0] = 0;
    if (!p) return;
    p = strchr(p + 11, ':');
    if (!p) return;
    while (*++p == ' ');
    if (*p != '"') return;
    size_t n = 0;
    for (p++; *p && *p != '"' && n + 1 < size; p++) out[n++] = *p;
    out[n] = 0;
}

static void play_base(JNIEnv *env, char *out, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
            (*env)->NewStringUTF(env, "dlb.play.base"), (*env)->NewStringUTF(env, "http://127.0.0.1:8090"));
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", s);
    (*env)->ReleaseStringUTFChars(env, value, s);
}

JNIEXPORT void JNICALL Java_com_zalveno_opensdk_OpenSdkJni_setAppContext(JNIEnv *env, jclass cls, jobject context) {
}

JNIEXPORT void JNICALL Java_com_zalveno_opensdk_OpenSdkJni_getContentTVPlayUrl(JNIEnv *env, jclass cls,
        jstring json, jobject service) {
    const char *request = (*env)->GetStringUTFChars(env, json, NULL);
    char cid[256], base[512], answer[2048];
    content_id(request, cid, sizeof cid);
    (*env)->ReleaseStringUTFChars(env, json, request);
    int action = 0;
    if (cid[0] == 0) {
        action = 1;
        snprintf(answer, sizeof answer, "{\"contentid\":\"\",\"msg\":\"empty content id\"}");
    } else {
        play_base(env, base, sizeof base);
        snprintf(answer, sizeof answer,
                "{\"response\":{\"header\":{\"sequence\":\"dlb$%s\",\"result\":{\"code\":0,\"desc\":\"ok\"}},"
                "\"body\":{\"tags\":[{\"series\":\"[{\\\"play_url\\\":\\\"%s/video/%s.mp4\\\"}]\"}]}}}",
                cid, base, cid);
    }
    jclass type = (*env)->GetObjectClass(env, service);
    jmethodID callback = (*env)->GetMethodID(env, type, "dataFetchCallback", "(ILjava/lang/String;)V");
    (*env)->CallVoidMethod(env, service, callback, action, (*env)->NewStringUTF(env, answer));
}
