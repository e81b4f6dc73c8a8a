/* Shared by the stand-ins for libmafvault and libkeys: key material is never written in code.
 * It is read from a settings file of NAME=value lines, named by a Java system property or, when
 * that is unset, by an environment variable. An absent file or name gives an empty string. */
#ifndef KEYFILE_H
#define KEYFILE_H

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jstring keyfile_lookup(JNIEnv *env, const char *property, const char *variable, const char *name) {
    char path[4096] = "";
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, property));
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        strncpy(path, chars, sizeof(path) - 1);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    } else if (getenv(variable) != NULL) {
        strncpy(path, getenv(variable), sizeof(path) - 1);
    }

    char result[8192] = "";
    FILE *file = path[0] ? fopen(path, "r") : NULL;
    if (file != NULL) {
        char line[8192];
        size_t length = strlen(name);
        while (fgets(line, sizeof(line), file) != NULL) {
            line[strcspn(line, "\r\n")] = '\0';
            if (strncmp(line, name, length) == 0 && line[length] == '=') {
                strncpy(result, line + length + 1, sizeof(result) - 1);
                break;
            }
        }
        fclose(file);
    }
    return (*env)->NewStringUTF(env, result);
}

#endif
