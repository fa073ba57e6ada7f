/*
 * Stands in for libaimisc.so, the native side of com.quavador.kernel.AIUtlis: patch, diff and
 * unzip, handed on to Debian's bspatch, bsdiff and unzip. Each returns 0 on success, the tool's
 * exit status when it fails, or -1 when it cannot run.
 */
#include <errno.h>
#include <jni.h>
#include <spawn.h>
#include <sys/wait.h>

extern char **environ;

/* Runs argv (argv[0] found on PATH) and waits for it. */
static int spawn(const char **argv) {
    pid_t pid;
    int status;
    if (posix_spawnp(&pid, argv[0], NULL, NULL, (char *const *) argv, environ) != 0) return -1;
    while (waitpid(pid, &status, 0) != pid) {
        if (errno != EINTR) return -1;
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

/* Puts the n Java strings js at argv[pos[i]], runs argv and gives the strings back. */
static int run(JNIEnv *env, const char **argv, int n, const jstring *js, const int *pos) {
    int got = 0, ret = -1;
    while (got < n && js[got] != NULL) {
        argv[pos[got]] = (*env)->GetStringUTFChars(env, js[got], NULL);
        got++;
    }
    if (got == n) ret = spawn(argv);
    while (got-- > 0) (*env)->ReleaseStringUTFChars(env, js[got], argv[pos[got]]);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_patch(JNIEnv *env, jclass k, jstring old, jstring patch, jstring target) {
    const char *argv[] = {"bspatch", NULL, NULL, NULL, NULL};
    const jstring js[] = {old, target, patch};
    const int pos[] = {1, 2, 3};
    return run(env, argv, 3, js, pos);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_diff(JNIEnv *env, jclass k, jstring old, jstring target, jstring patch) {
    const char *argv[] = {"bsdiff", NULL, NULL, NULL, NULL};
    const jstring js[] = {old, target, patch};
    const int pos[] = {1, 2, 3};
    return run(env, argv, 3, js, pos);
}

JNIEXPORT jint JNICALL Java_com_quavador_kernel_AIUtlis_unzip(JNIEnv *env, jclass k, jstring zip, jstring target) {
    const char *argv[] = {"unzip", "-qo", NULL, "-d", NULL, NULL};
    const jstring js[] = {zip, target};
    const int pos[] = {2, 4};
    return run(env, argv, 2, js, pos);
}
