/*
 * Stand-in for the card maker's P11JNI library, which the certificate library's tw.com.norvato.Module
 * loads (System.loadLibrary("P11JNI")) to reach a PKCS#11 card. It holds only the native methods of
 * tw.com.norvato.Token that the mains Token and P11PrivateKey reach; each hands its work to the Java
 * class stub.card.P11Card, which is the card. The build compiles it into <build dir>/native.
 */
#include <jni.h>

static jclass card(JNIEnv *env) {
	return (*env)->FindClass(env, "stub/card/P11Card");
}

static jmethodID call(JNIEnv *env, const char *name, const char *sig) {
	return (*env)->GetStaticMethodID(env, card(env), name, sig);
}

JNIEXPORT jlong JNICALL Java_tw_com_norvato_Token_initialize(JNIEnv *env, jclass cls, jstring libraryPath) {
	return (*env)->CallStaticLongMethod(env, card(env), call(env, "initialize", "(Ljava/lang/String;)J"), libraryPath);
}

JNIEXPORT jintArray JNICALL Java_tw_com_norvato_Token_getTokens(JNIEnv *env, jclass cls, jlong module) {
	return (*env)->CallStaticObjectMethod(env, card(env), call(env, "getTokens", "(J)[I"), module);
}

JNIEXPORT jlong JNICALL Java_tw_com_norvato_Token_login(JNIEnv *env, jobject token, jlong module, jint tokenId,
		jbyteArray pin, jint userType, jint sessionType) {
	return (*env)->CallStaticLongMethod(env, card(env), call(env, "login", "(JI[BII)J"), module, tokenId, pin,
			userType, sessionType);
}

JNIEXPORT jintArray JNICALL Java_tw_com_norvato_Token_findObject(JNIEnv *env, jobject token, jlong session, jint tokenId,
		jint objectClass, jbyteArray objectId) {
	return (*env)->CallStaticObjectMethod(env, card(env), call(env, "findObject", "(JII[B)[I"), session, tokenId,
			objectClass, objectId);
}

JNIEXPORT jbyteArray JNICALL Java_tw_com_norvato_Token_getPublicKeyModulus(JNIEnv *env, jobject token, jlong session,
		jint tokenId, jint object) {
	return (*env)->CallStaticObjectMethod(env, card(env), call(env, "getPublicKeyModulus", "(JII)[B"), session, tokenId,
			object);
}

JNIEXPORT jbyteArray JNICALL Java_tw_com_norvato_Token_getPublicKeyExponet(JNIEnv *env, jobject token, jlong session,
		jint tokenId, jint object) {
	return (*env)->CallStaticObjectMethod(env, card(env), call(env, "getPublicKeyExponet", "(JII)[B"), session, tokenId,
			object);
}

JNIEXPORT jbyteArray JNICALL Java_tw_com_norvato_Token_sign(JNIEnv *env, jobject token, jlong module, jlong session,
		jbyteArray data, jint key) {
	return (*env)->CallStaticObjectMethod(env, card(env), call(env, "sign", "(JJ[BI)[B"), module, session, data, key);
}
