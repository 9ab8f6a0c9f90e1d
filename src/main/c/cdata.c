/*
 * libcdata: the native side of com.zensarel.JniApi.
 * crc32 is the standard CRC-32 (IEEE 802.3, as zlib computes it); dataEncrypt XORs the data with a
 * keystream drawn from the key, so applying it twice with one key gives the input back; dfp1 and
 * dfp2 return this project's two key strings. f1..f5 have no native body.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static uint32_t crc_table[256];
static int crc_ready = 0;

static void make_crc_table(void) {
    for (uint32_t n = 0; n < 256; n++) {
        uint32_t c = n;
        for (int k = 0; k < 8; k++)
            c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
        crc_table[n] = c;
    }
    crc_ready = 1;
}

JNIEXPORT void JNICALL Java_com_zensarel_JniApi_init(JNIEnv *env, jclass cls) {
    if (!crc_ready) make_crc_table();
}

JNIEXPORT jint JNICALL Java_com_zensarel_JniApi_crc32(JNIEnv *env, jclass cls, jbyteArray data) {
    if (!crc_ready) make_crc_table();
    if (data == NULL) return 0;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    if (buf == NULL) return 0;
    uint32_t c = 0xFFFFFFFFu;
    for (jsize i = 0; i < len; i++)
        c = crc_table[(c ^ (uint8_t) buf[i]) & 0xFF] ^ (c >> 8);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return (jint) (c ^ 0xFFFFFFFFu);
}

JNIEXPORT jstring JNICALL Java_com_zensarel_JniApi_dfp1(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "kR7vQm2xLp9Tz4WcN8bHs3Fd");
}

JNIEXPORT jstring JNICALL Java_com_zensarel_JniApi_dfp2(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "Gy5uJe1aPw6oXn0ZtV3qMi8K");
}

JNIEXPORT jbyteArray JNICALL Java_com_zensarel_JniApi_dataEncrypt(JNIEnv *env, jclass cls,
                                                                  jbyteArray data, jstring key) {
    if (data == NULL) return NULL;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out == NULL) return NULL;
    jbyte *buf = (*env)->GetByteArrayElements(env, data, NULL);
    if (buf == NULL) return NULL;

    /* Seed: FNV-1a over the key's UTF-8 bytes; a null key counts as empty. */
    const char *k = key != NULL ? (*env)->GetStringUTFChars(env, key, NULL) : NULL;
    uint32_t s = 2166136261u;
    size_t klen = 0;
    if (k != NULL) {
        for (; k[klen] != 0; klen++) {
            s ^= (uint8_t) k[klen];
            s *= 16777619u;
        }
    }
    if (s == 0) s = 0x9E3779B9u;

    jbyte *res = malloc(len > 0 ? (size_t) len : 1);
    if (res == NULL) {
        if (k != NULL) (*env)->ReleaseStringUTFChars(env, key, k);
        (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
        return NULL;
    }
    /* Keystream: xorshift32, mixed with the key byte at each position. */
    for (jsize i = 0; i < len; i++) {
        s ^= s << 13;
        s ^= s >> 17;
        s ^= s << 5;
        uint8_t ks = (uint8_t) (s >> 24);
        if (klen > 0) ks ^= (uint8_t) k[i % klen];
        res[i] = (jbyte) ((uint8_t) buf[i] ^ ks);
    }
    (*env)->SetByteArrayRegion(env, out, 0, len, res);
    free(res);
    if (k != NULL) (*env)->ReleaseStringUTFChars(env, key, k);
    (*env)->ReleaseByteArrayElements(env, data, buf, JNI_ABORT);
    return out;
}
