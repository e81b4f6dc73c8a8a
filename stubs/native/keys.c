/* Stand-in for libkeys.so: getProdKey()/getUATKey() of the four executors that load it.
 * The keys are the entries PROD_KEY and UAT_KEY of the file named by the system property
 * "keys.file" (or the environment variable KEYS_FILE). */
#include "keyfile.h"

#define KEYS(prefix) \
    JNIEXPORT jstring JNICALL prefix##_getProdKey(JNIEnv *env, jobject self) { \
        return keyfile_lookup(env, "keys.file", "KEYS_FILE", "PROD_KEY"); \
    } \
    JNIEXPORT jstring JNICALL prefix##_getUATKey(JNIEnv *env, jobject self) { \
        return keyfile_lookup(env, "keys.file", "KEYS_FILE", "UAT_KEY"); \
    }

KEYS(Java_com_fennofen_hiaccount_platform_web_plugins_executors_EsimWebPluginExecutor)
KEYS(Java_com_fennofen_hiaccount_platform_web_plugins_executors_IxrerexWebPluginExecutor)
KEYS(Java_com_fennofen_hiaccount_platform_web_plugins_executors_NetsClickExecutor)
KEYS(Java_com_fennofen_hiaccount_platform_reactnative_executors_IxrerexRNPluginExecutor)
