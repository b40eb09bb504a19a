/*
 * Stand-in for the outside native library "evrivo-morpho-jni", the morphology engine behind
 * com.evrivo.morphology.jni.Native. Only the native methods that the app calls are here.
 *
 * Data (.prc): UTF-8 text. Line 1 is the header string, the 4-char language code of the
 * dictionary list it serves. Each further line is a base form followed by its word forms,
 * separated by TAB. The open data lives in the Java field morphoPtr.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include "readpart.h"

static jfieldID ptr(JNIEnv *env, jobject self)
{
	jclass c = (*env)->GetObjectClass(env, self);
	jfieldID f = (*env)->GetFieldID(env, c, "morphoPtr", "J");
	(*env)->DeleteLocalRef(env, c);
	return f;
}

static char *data(JNIEnv *env, jobject self)
{
	return (char *) (intptr_t) (*env)->GetLongField(env, self, ptr(env, self));
}

JNIEXPORT void JNICALL Java_com_evrivo_morphology_jni_Native_close(JNIEnv *env, jobject self)
{
	free(data(env, self));
	(*env)->SetLongField(env, self, ptr(env, self), 0);
}

/* (path, start, size): reads size bytes at start of path, or to its end when size is 0. 0 = ok. */
JNIEXPORT jint JNICALL Java_com_evrivo_morphology_jni_Native_open(JNIEnv *env, jobject self, jstring path, jlong start, jlong size)
{
	const char *p;
	char *buf;
	long len;
	if (!path)
		return 1;
	p = (*env)->GetStringUTFChars(env, path, NULL);
	buf = readpart(p, start, size, &len);
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!buf)
		return 1;
	Java_com_evrivo_morphology_jni_Native_close(env, self);
	(*env)->SetLongField(env, self, ptr(env, self), (jlong) (intptr_t) buf);
	return 0;
}

JNIEXPORT jstring JNICALL Java_com_evrivo_morphology_jni_Native_getHeaderString(JNIEnv *env, jobject self, jint id)
{
	char *d = data(env, self);
	size_t n = d ? strcspn(d, "\r\n") : 0;
	char head[n + 1];
	if (!d)
		return NULL;
	memcpy(head, d, n);
	head[n] = 0;
	return (*env)->NewStringUTF(env, head);
}

/* Flat pairs {base, form, ...} for every line that has the word as its base or as a form, or null. */
JNIEXPORT jobjectArray JNICALL Java_com_evrivo_morphology_jni_Native_getBaseForms(JNIEnv *env, jobject self, jstring word)
{
	char *d = data(env, self), *copy, *line, *save, *f, *fs, *w;
	const char *c;
	jobjectArray a = NULL;
	jstring out[64];
	int n = 0, i;
	if (!d || !word)
		return NULL;
	c = (*env)->GetStringUTFChars(env, word, NULL);
	w = strdup(c);
	(*env)->ReleaseStringUTFChars(env, word, c);
	copy = strdup(d);
	line = strtok_r(copy, "\r\n", &save);
	for (line = strtok_r(NULL, "\r\n", &save); line && n < 63; line = strtok_r(NULL, "\r\n", &save))
		for (f = line; f && n < 63; f = fs) {
			if ((fs = strchr(f, '\t')))
				*fs++ = 0;
			if (!strcasecmp(f, w)) {
				out[n++] = (*env)->NewStringUTF(env, line);
				out[n++] = (*env)->NewStringUTF(env, f);
				break;
			}
		}
	if (n) {
		a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
		for (i = 0; i < n; i++)
			(*env)->SetObjectArrayElement(env, a, i, out[i]);
	}
	free(copy);
	free(w);
	return a;
}
