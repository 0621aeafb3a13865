/*
 * A stand-in for the VPN's packet engine: the native library behind ZVpnApi's three JNI natives
 * (sendFDbyJNI, runApiCommandbyJNINative, sendPacketNative). It keeps an engine's state and
 * answers each command as a running engine would; it routes no traffic.
 *
 * sendFDbyJNI hands it the tunnel's descriptor, the files directory and the first rules, and
 * returns at once. From then until the stop command it runs: it answers each command with
 * {"success":true}, GET_STATS with its counts, and writes every command it is given, one line
 * each, to zwall.log in the files directory. Without a tunnel it answers "not running".
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* The command types, numbered as ZVpnSettings.ZVpnCommandType numbers them. */
enum {
    STOP = 1, CLEAR = 2, SET_FEATURES = 3, SET_ALLOW_LIST = 4, SET_DNS = 5, RELOAD_CONFIG = 6,
    PHISHING_CHECK_RESULT = 7, GET_STATS = 8, WIFI_CHANGE = 9
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int tunnel = -1;
static char log_path[4096];
static long commands, rules, packets;

static void log_line(const char *kind, const char *text) {
    FILE *log = fopen(log_path, "a");
    if (log != NULL) {
        fprintf(log, "%s %s\n", kind, text);
        fclose(log);
    }
}

static int command_type(const char *json) {
    const char *type = strstr(json, "\"Type\":");
    return type == NULL ? -1 : atoi(type + strlen("\"Type\":"));
}

JNIEXPORT void JNICALL Java_com_prinevia_zdetection_service_ZVpnApi_sendFDbyJNI(
        JNIEnv *env, jobject api, jint fd, jstring filesDir, jstring userSettings,
        jboolean useSendPacketNativeAPI) {
    const char *dir = (*env)->GetStringUTFChars(env, filesDir, NULL);
    const char *settings = (*env)->GetStringUTFChars(env, userSettings, NULL);
    pthread_mutex_lock(&lock);
    snprintf(log_path, sizeof log_path, "%s/zwall.log", dir);
    tunnel = fd;
    rules = 0;
    for (const char *command = settings; (command = strstr(command, "\"Type\":")) != NULL;
            command++) {
        rules++;
    }
    log_line("start", settings);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, userSettings, settings);
    (*env)->ReleaseStringUTFChars(env, filesDir, dir);
}

JNIEXPORT jstring JNICALL Java_com_prinevia_zdetection_service_ZVpnApi_runApiCommandbyJNINative(
        JNIEnv *env, jobject api, jstring json) {
    const char *command = (*env)->GetStringUTFChars(env, json, NULL);
    char answer[256] = "{\"success\":true}";
    pthread_mutex_lock(&lock);
    if (tunnel < 0) {
        strcpy(answer, "not running");
    } else {
        commands++;
        log_line("command", command);
        switch (command_type(command)) {
        case STOP:
            tunnel = -1;
            break;
        case CLEAR:
            rules = 0;
            break;
        case SET_FEATURES:
        case SET_ALLOW_LIST:
        case SET_DNS:
        case RELOAD_CONFIG:
            rules++;
            break;
        case GET_STATS:
            snprintf(answer, sizeof answer,
                    "{\"success\":true,\"commands\":%ld,\"rules\":%ld,\"packets\":%ld}",
                    commands, rules, packets);
            break;
        case PHISHING_CHECK_RESULT:
        case WIFI_CHANGE:
            break;
        default:
            strcpy(answer, "{\"success\":false,\"error\":\"unknown command\"}");
        }
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, json, command);
    return (*env)->NewStringUTF(env, answer);
}

/* Writes the packet into the tunnel. */
JNIEXPORT jboolean JNICALL Java_com_prinevia_zdetection_service_ZVpnApi_sendPacketNative(
        JNIEnv *env, jobject api, jbyteArray packet, jint offset, jint length) {
    jbyte *bytes = (*env)->GetByteArrayElements(env, packet, NULL);
    jboolean sent = JNI_FALSE;
    pthread_mutex_lock(&lock);
    if (tunnel >= 0 && write(tunnel, bytes + offset, length) == length) {
        packets++;
        sent = JNI_TRUE;
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, packet, bytes, JNI_ABORT);
    return sent;
}
