/* Stand-in for libmafvault.so, the native key vault behind MAFVaultWrapper.loadKeyFor(name).
 * The value for a name comes from the file named by the system property "mafvault.keys"
 * (or the environment variable MAFVAULT_KEYS). */
#include "keyfile.h"

JNIEXPORT jstring JNICALL
Java_com_fennofen_dt_mafvault_MAFVaultWrapper_loadKeyFor(JNIEnv *env, jobject self, jstring keyName) {
    const char *name = (*env)->GetStringUTFChars(env, keyName, NULL);
    jstring value = keyfile_lookup(env, "mafvault.keys", "MAFVAULT_KEYS", name);
    (*env)->ReleaseStringUTFChars(env, keyName, name);
    return value;
}
