/* Stand-in for the bank's native cipher library "bar" (SocialPayBuilder.encrypt): a plain
 * chaining of 16-byte blocks, each XORed with the last cipher block and added to a fixed key;
 * not the bank's cipher. */
#include <jni.h>

static const unsigned char key[16] = "mta-vatps-stand!";

JNIEXPORT jbyteArray JNICALL
Java_mn_egolomt_socailpayplugin_SocialPayBuilder_encrypt(JNIEnv *env, jobject self, jbyteArray body, jint length)
{
	jsize n = (*env)->GetArrayLength(env, body);
	if (length < 0 || length > n)
		length = n;
	jbyte *in = (*env)->GetByteArrayElements(env, body, NULL);
	jbyteArray out = (*env)->NewByteArray(env, length);
	if (in == NULL || out == NULL)
		return out;
	jbyte *res = (*env)->GetByteArrayElements(env, out, NULL);
	for (jint i = 0; i < length; i++) {
		unsigned char prev = i >= 16 ? (unsigned char) res[i - 16] : 0;
		res[i] = (jbyte) (((unsigned char) in[i] ^ prev) + key[i % 16]);
	}
	(*env)->ReleaseByteArrayElements(env, out, res, 0);
	(*env)->ReleaseByteArrayElements(env, body, in, JNI_ABORT);
	return out;
}
