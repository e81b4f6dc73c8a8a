/* Stand-in for libdataeye.so, the native side of com.brirevio.vpn.util.NativeAPI, with the members
 * the SDK calls: the app's id and key towards the offers server (entries DATAEYE_APP_ID and
 * DATAEYE_APP_KEY of the settings file named by the system property "dataeye.keys.file" or the
 * environment variable DATAEYE_KEYS_FILE), and the per-uid traffic counters of the kernel
 * (/proc/net/xt_qtaguid/stats; Wi-Fi interfaces are the wlan ones), as TrafficEntry objects. */
#include "keyfile.h"

JNIEXPORT jstring JNICALL Java_com_brirevio_vpn_util_NativeAPI_getAppKey(JNIEnv *env, jclass cls) {
    return keyfile_lookup(env, "dataeye.keys.file", "DATAEYE_KEYS_FILE", "DATAEYE_APP_KEY");
}

JNIEXPORT jstring JNICALL Java_com_brirevio_vpn_util_NativeAPI_getAppId(JNIEnv *env, jclass cls) {
    return keyfile_lookup(env, "dataeye.keys.file", "DATAEYE_KEYS_FILE", "DATAEYE_APP_ID");
}

#define MAX_UIDS 1024

JNIEXPORT jobjectArray JNICALL Java_com_brirevio_vpn_util_NativeAPI_getCurrentTraffic(JNIEnv *env, jclass cls) {
    static int uids[MAX_UIDS];
    static long long counts[MAX_UIDS][4]; /* mobile sent, mobile received, wifi sent, wifi received */
    int n = 0;
    FILE *file = fopen("/proc/net/xt_qtaguid/stats", "r");
    if (file != NULL) {
        char line[512], iface[64];
        unsigned long long tag, rx, tx;
        int idx, uid, set;
        while (fgets(line, sizeof(line), file) != NULL) {
            if (sscanf(line, "%d %63s %llx %d %d %llu %*u %llu", &idx, iface, &tag, &uid, &set, &rx, &tx) != 7 || tag != 0) continue;
            int i = 0;
            while (i < n && uids[i] != uid) i++;
            if (i == n) {
                if (n == MAX_UIDS) continue;
                uids[n] = uid;
                memset(counts[n], 0, sizeof(counts[n]));
                n++;
            }
            int wifi = strncmp(iface, "wlan", 4) == 0 ? 2 : 0;
            counts[i][wifi] += tx;
            counts[i][wifi + 1] += rx;
        }
        fclose(file);
    }
    jclass entryClass = (*env)->FindClass(env, "com/brirevio/vpn/TrafficEntry");
    jmethodID init = (*env)->GetMethodID(env, entryClass, "<init>", "(IJJJJ)V");
    jobjectArray result = (*env)->NewObjectArray(env, n, entryClass, NULL);
    for (int i = 0; i < n; i++) {
        jobject entry = (*env)->NewObject(env, entryClass, init, uids[i],
                (jlong) counts[i][0], (jlong) counts[i][1], (jlong) counts[i][2], (jlong) counts[i][3]);
        (*env)->SetObjectArrayElement(env, result, i, entry);
    }
    return result;
}
