/*
 * Stand-in for the outside native library "native_engine", the dictionary engine behind
 * com.evrivo.jni.engine.Native. Only the native methods that the app calls are here, with the
 * argument meanings its callers use.
 *
 * Data (.sdc): the first 128 bytes are the download header (CRC-32 at bytes 12-15 and resource
 * count/size at bytes 24-31, little-endian, read by core.loadbase.FileHeader); the engine only checks
 * the magic "SDCT" there. UTF-8 text follows, one record per line, fields separated by TAB:
 *   version MAJOR MINOR
 *   list TYPE FROM TO FULLTEXT NAME   (the one word list; FROM/TO are 4-char language codes)
 *   style RRGGBB BOLD ITALIC UNDERLINE SIZE LEVEL LANG   (in order: text, headword, phonetic, example, link)
 *   tone INDEX HZ MS                  (sound INDEX, played as a generated tone)
 *   png INDEX HEX                     (picture INDEX, PNG bytes as hex)
 *   word HEADWORD                     (starts an entry; words are sorted ignoring case)
 *   sound INDEX / picture INDEX       (the entry's sound and picture)
 *   extsnd BASE LANG KEY              (an extra sound: word KEY of sound base BASE, accent LANG)
 *   media BASE KEY                    (a picture: word KEY of picture base BASE)
 *   phon TEXT / def TEXT / ex TEXT    (article lines; [word] in def or ex links to that entry)
 * Lines starting with '#' are comments. List 0 is the word list; each search appends a result
 * list (type 4) after it.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <ctype.h>
#include "readpart.h"

enum { S_TEXT, S_HEAD, S_PHON, S_EX, S_LINK };
#define MAX_ENGINES 4096
#define RATE 16000

typedef struct { char *f[8]; } Line;
typedef struct { char *head; int sound, picture, first, last; } Word;
typedef struct { int n, *rows; } Result;
typedef struct {
	char *data;
	Line *lines;
	int nlines;
	Word *words;
	int nwords;
	Result *res;
	int nres, cur, word;
	jbyte *speex;
	int nspeex;
} Engine;

static Engine *engines[MAX_ENGINES];

static Engine *get(jint id)
{
	return id >= 0 && id < MAX_ENGINES ? engines[id] : NULL;
}

static char *jstr(JNIEnv *env, jstring s)
{
	const char *c;
	char *r;
	if (!s)
		return strdup("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	r = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static Line *find(Engine *e, const char *kind, int index)
{
	int i;
	for (i = 0; i < e->nlines; i++)
		if (!strcmp(e->lines[i].f[0], kind) && (index < 0 || atoi(e->lines[i].f[1]) == index))
			return &e->lines[i];
	return NULL;
}

static int field(Engine *e, const char *kind, int n)
{
	Line *l = find(e, kind, -1);
	return l ? atoi(l->f[n]) : 0;
}

static void freeres(Engine *e)
{
	int i;
	for (i = 0; i < e->nres; i++)
		free(e->res[i].rows);
	free(e->res);
	e->res = NULL;
	e->nres = 0;
	e->cur = 0;
	e->word = 0;
}

static void release(Engine *e)
{
	freeres(e);
	free(e->data);
	free(e->lines);
	free(e->words);
	free(e->speex);
	free(e);
}

static int count(Engine *e, int list)
{
	if (list == 0)
		return e->nwords;
	return list > 0 && list <= e->nres ? e->res[list - 1].n : 0;
}

/* Word index behind a row of a list, or -1. */
static int src(Engine *e, int list, int row)
{
	if (row < 0 || row >= count(e, list))
		return -1;
	return list == 0 ? row : e->res[list - 1].rows[row];
}

/* First row of the list whose headword is not below text, ignoring case; the last row if none. */
static int lower(Engine *e, int list, const char *text)
{
	int i, n = count(e, list);
	for (i = 0; i < n; i++)
		if (strcasecmp(e->words[src(e, list, i)].head, text) >= 0)
			return i;
	return n - 1;
}

static int wordof(Engine *e, const char *head)
{
	int i;
	for (i = 0; i < e->nwords; i++)
		if (!strcasecmp(e->words[i].head, head))
			return i;
	return -1;
}

static int lang(const char *c)
{
	return strlen(c) < 4 ? 0 : (unsigned char) c[0] | (unsigned char) c[1] << 8 | (unsigned char) c[2] << 16 | (unsigned char) c[3] << 24;
}

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return m;
}

/* Calls back a void method of the Java object; after a Java exception nothing more is called. */
static void cb(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
	va_list ap;
	if ((*env)->ExceptionCheck(env))
		return;
	va_start(ap, sig);
	(*env)->CallVoidMethodV(env, self, method(env, self, name, sig), ap);
	va_end(ap);
	(*env)->ExceptionCheck(env); /* JNI wants the check right after the call */
}

static void update(JNIEnv *env, jobject self, int size)
{
	if (!(*env)->ExceptionCheck(env))
		(*env)->CallBooleanMethod(env, self, method(env, self, "doUpdateSearch", "(II)Z"), size, 0);
}

static int hexbyte(const char *s)
{
	char b[3] = { s[0], s[1], 0 };
	return (int) strtol(b, NULL, 16);
}

/* Big-endian int from 8 hex digits, as the PNG header stores width and height. */
static int be32(const char *s)
{
	return hexbyte(s) << 24 | hexbyte(s + 2) << 16 | hexbyte(s + 4) << 8 | hexbyte(s + 6);
}

static void text(JNIEnv *env, jobject self, const char *s, int n, int style)
{
	char buf[n + 1];
	jstring js;
	memcpy(buf, s, n);
	buf[n] = 0;
	js = (*env)->NewStringUTF(env, buf);
	cb(env, self, "buildText", "(Ljava/lang/String;I)V", js, style);
	(*env)->DeleteLocalRef(env, js);
}

static void para(JNIEnv *env, jobject self, int closing, int marginLeft)
{
	cb(env, self, "buildParagraph", "(Ljava/lang/String;IIIIIIII)V", NULL, S_TEXT, closing, marginLeft, 0, 0, 0, 0, 0);
}

/* Text with [word] links: a link to a missing word stays plain text. */
static void linked(JNIEnv *env, jobject self, Engine *e, const char *s, int style)
{
	const char *sig = "(Ljava/lang/String;IIIILjava/lang/String;ILjava/lang/String;I)V";
	while (*s) {
		const char *o = strchr(s, '['), *c = o ? strchr(o, ']') : NULL;
		char name[c ? c - o : 1];
		int w;
		jstring label;
		if (!c) {
			text(env, self, s, strlen(s), style);
			return;
		}
		text(env, self, s, o - s, style);
		memcpy(name, o + 1, c - o - 1);
		name[c - o - 1] = 0;
		w = wordof(e, name);
		if (w < 0) {
			text(env, self, name, strlen(name), style);
		} else {
			/* endOffset = navigation action (0 go to word), position = word, linkId = list */
			label = (*env)->NewStringUTF(env, name);
			cb(env, self, "buildLink", sig, NULL, S_LINK, 0, 0, w, NULL, 0, label, 0);
			text(env, self, name, strlen(name), S_LINK);
			cb(env, self, "buildLink", sig, NULL, S_LINK, 1, 0, w, NULL, 0, label, 0);
			(*env)->DeleteLocalRef(env, label);
		}
		s = c + 1;
	}
}

static int parse(Engine *e, long len)
{
	char *p = e->data + 128, *end = e->data + len;
	int i, k;
	if (len < 128 || memcmp(e->data, "SDCT", 4))
		return 1;
	while (p < end) {
		char *nl = memchr(p, '\n', end - p);
		Line *l;
		if (!nl)
			nl = end;
		*nl = 0;
		if (nl > p && nl[-1] == '\r')
			nl[-1] = 0;
		if (*p && *p != '#') {
			e->lines = realloc(e->lines, (e->nlines + 1) * sizeof(Line));
			l = &e->lines[e->nlines++];
			for (k = 0; k < 8; k++)
				l->f[k] = "";
			for (k = 0; p && k < 8; k++) {
				l->f[k] = p;
				if ((p = strchr(p, '\t')))
					*p++ = 0;
			}
		}
		p = nl + 1;
	}
	for (i = 0; i < e->nlines; i++) {
		Line *l = &e->lines[i];
		Word *w = e->nwords ? &e->words[e->nwords - 1] : NULL;
		if (!strcmp(l->f[0], "word")) {
			e->words = realloc(e->words, (e->nwords + 1) * sizeof(Word));
			w = &e->words[e->nwords++];
			w->head = l->f[1];
			w->sound = w->picture = -1;
			w->first = w->last = i + 1;
		} else if (w) {
			if (!strcmp(l->f[0], "sound"))
				w->sound = atoi(l->f[1]);
			else if (!strcmp(l->f[0], "picture"))
				w->picture = atoi(l->f[1]);
			w->last = i + 1;
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_open(JNIEnv *env, jobject self, jstring path, jint id, jlong start, jlong size)
{
	char *p = jstr(env, path);
	Engine *e;
	long len;
	if (id < 0 || id >= MAX_ENGINES) {
		free(p);
		return 1;
	}
	e = calloc(1, sizeof(Engine));
	e->data = readpart(p, start, size, &len);
	free(p);
	if (!e->data || parse(e, len)) {
		release(e);
		return 1;
	}
	if (engines[id])
		release(engines[id]);
	engines[id] = e;
	return 0;
}

JNIEXPORT void JNICALL Java_com_evrivo_jni_engine_Native_close(JNIEnv *env, jobject self, jint id)
{
	if (get(id)) {
		release(engines[id]);
		engines[id] = NULL;
	}
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getDictionaryMajorVersion(JNIEnv *env, jobject self, jint id)
{
	return get(id) ? field(get(id), "version", 1) : 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getDictionaryMinorVersion(JNIEnv *env, jobject self, jint id)
{
	return get(id) ? field(get(id), "version", 2) : 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getNumberOfList(JNIEnv *env, jobject self, jint id)
{
	return get(id) ? 1 + get(id)->nres : 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_setCurrentWordlist(JNIEnv *env, jobject self, jint id, jint list)
{
	Engine *e = get(id);
	if (!e || list < 0 || list > e->nres)
		return -1;
	e->cur = list;
	e->word = 0;
	return list;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getCurrentWordList(JNIEnv *env, jobject self, jint id)
{
	return get(id) ? get(id)->cur : 0;
}

/* Field 10 source language, 11 target language (4-char codes, little-endian), 12 list type. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getListHeaderInt(JNIEnv *env, jobject self, jint id, jint list, jint fieldId)
{
	Engine *e = get(id);
	Line *l = e ? find(e, "list", -1) : NULL;
	if (!l || list < 0 || list > e->nres)
		return 0;
	if (fieldId == 10 || fieldId == 11)
		return lang(l->f[fieldId - 8]);
	return fieldId == 12 ? (list ? 4 : atoi(l->f[1])) : 0;
}

JNIEXPORT jboolean JNICALL Java_com_evrivo_jni_engine_Native_isFullTextSearchList(JNIEnv *env, jobject self, jint id, jint list)
{
	Line *l = get(id) ? find(get(id), "list", -1) : NULL;
	return l && list == 0 && atoi(l->f[4]);
}

/* (id, list, ui language, 1): the list name in every language. */
JNIEXPORT jstring JNICALL Java_com_evrivo_jni_engine_Native_getListHeaderString(JNIEnv *env, jobject self, jint id, jint list, jint uiLang, jint one)
{
	Line *l = get(id) ? find(get(id), "list", -1) : NULL;
	return l ? (*env)->NewStringUTF(env, l->f[5]) : NULL;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getNumberOfWords(JNIEnv *env, jobject self, jint id)
{
	return get(id) ? count(get(id), get(id)->cur) : 0;
}

/* Only variant 0 (the headword) is stored. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getRealVariantIndexByTypeVariant(JNIEnv *env, jobject self, jint id, jint variant)
{
	return variant == 0 ? 0 : -1;
}

/* (id, row, variant): the headword of a row of the current list, which becomes the current word. */
JNIEXPORT jstring JNICALL Java_com_evrivo_jni_engine_Native_getWordByIndex(JNIEnv *env, jobject self, jint id, jint row, jint variant)
{
	Engine *e = get(id);
	int w = e ? src(e, e->cur, row) : -1;
	if (w < 0 || variant != 0)
		return NULL;
	e->word = row;
	return (*env)->NewStringUTF(env, e->words[w].head);
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getWordByText(JNIEnv *env, jobject self, jint id, jstring word)
{
	Engine *e = get(id);
	char *s = jstr(env, word);
	int r = e ? lower(e, e->cur, s) : -1;
	free(s);
	if (r >= 0)
		e->word = r;
	return r;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getMostSimilarWordByText(JNIEnv *env, jobject self, jint id, jstring word)
{
	return Java_com_evrivo_jni_engine_Native_getWordByText(env, self, id, word);
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getWordByShowAndPartOfSpeech(JNIEnv *env, jobject self, jint id, jstring show, jstring partOfSpeech, jboolean flag)
{
	Engine *e = get(id);
	char *s = jstr(env, show);
	int r = e ? lower(e, e->cur, s) : -1;
	free(s);
	return r;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getScrollIndex(JNIEnv *env, jobject self, jint id, jint list, jstring word)
{
	Engine *e = get(id);
	char *s = jstr(env, word);
	int r = e ? lower(e, list, s) : -1;
	free(s);
	return r;
}

/* (a, b, id) */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_strICmp(JNIEnv *env, jobject self, jstring a, jstring b, jint id)
{
	char *x = jstr(env, a), *y = jstr(env, b);
	int r = strcasecmp(x, y);
	free(x);
	free(y);
	return r;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_strCmpA(JNIEnv *env, jobject self, jstring a, jstring b)
{
	char *x = jstr(env, a), *y = jstr(env, b);
	int r = strcmp(x, y);
	free(x);
	free(y);
	return r;
}

JNIEXPORT jboolean JNICALL Java_com_evrivo_jni_engine_Native_hasHierarchy(JNIEnv *env, jobject self, jint id, jint row)
{
	return JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_setCatalog(JNIEnv *env, jobject self, jint id, jint catalog)
{
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getCurrentWordSoundIndex(JNIEnv *env, jobject self, jint id)
{
	Engine *e = get(id);
	int w = e ? src(e, e->cur, e->word) : -1;
	return w < 0 ? -1 : e->words[w].sound;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getCurrentWordPictureIndex(JNIEnv *env, jobject self, jint id)
{
	Engine *e = get(id);
	int w = e ? src(e, e->cur, e->word) : -1;
	return w < 0 ? -1 : e->words[w].picture;
}

/* The word list is flat, so the catalog path is empty. */
JNIEXPORT jobject JNICALL Java_com_evrivo_jni_engine_Native_getCurrentPath(JNIEnv *env, jobject self, jint id)
{
	jclass c = (*env)->FindClass(env, "java/util/ArrayList");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getCurrentGlobalIndex(JNIEnv *env, jobject self, jint id)
{
	Engine *e = get(id);
	return e ? src(e, e->cur, e->word) : -1;
}

/* A row of a result list maps back to list 0; rows of list 0 map to themselves. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getRealListIndex(JNIEnv *env, jobject self, jint id, jint row)
{
	Engine *e = get(id);
	return e && src(e, e->cur, row) >= 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getRealGlobalIndex(JNIEnv *env, jobject self, jint id, jint row)
{
	Engine *e = get(id);
	return e ? src(e, e->cur, row) : -1;
}

/* (list, word, action): the word when it exists, else -1. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getIdByLink(JNIEnv *env, jobject self, jint id, jint list, jint word, jint action)
{
	Engine *e = get(id);
	return e && src(e, list, word) >= 0 ? word : -1;
}

JNIEXPORT jboolean JNICALL Java_com_evrivo_jni_engine_Native_switchDirection(JNIEnv *env, jobject self, jint id, jstring text)
{
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_evrivo_jni_engine_Native_switchCurrentDirection(JNIEnv *env, jobject self, jint id)
{
	return JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_evrivo_jni_engine_Native_getStyleInfo(JNIEnv *env, jobject self, jint id)
{
	Engine *e = get(id);
	jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
	jclass sc = (*env)->FindClass(env, "com/evrivo/translation/SldStyleInfo");
	jobject list = (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
	int i;
	for (i = 0; e && i < e->nlines; i++) {
		Line *l = &e->lines[i];
		jobject s;
		if (strcmp(l->f[0], "style"))
			continue;
		s = (*env)->NewObject(env, sc, (*env)->GetMethodID(env, sc, "<init>", "()V"));
		cb(env, s, "setColor", "(I)V", (int) strtol(l->f[1], NULL, 16));
		cb(env, s, "setBold", "(I)V", atoi(l->f[2]));
		cb(env, s, "setItalic", "(I)V", atoi(l->f[3]));
		cb(env, s, "setUnderline", "(I)V", atoi(l->f[4]));
		cb(env, s, "setStrikethrough", "(I)V", 0);
		cb(env, s, "setTextSize", "(I)V", atoi(l->f[5]));
		cb(env, s, "setLevel", "(I)V", atoi(l->f[6]));
		cb(env, s, "setLanguage", "(I)V", lang(l->f[7]));
		cb(env, s, "setBackgroundColor", "(I)V", 0xFFFFFFFF);
		cb(env, s, "setBackgroundColorAlpha", "(I)V", 0);
		(*env)->CallBooleanMethod(env, list, add, s);
		(*env)->ExceptionCheck(env);
		(*env)->DeleteLocalRef(env, s);
	}
	return list;
}

/* Builds the article of a row of the current list through the Java callbacks. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_translateWord(JNIEnv *env, jobject self, jint id, jint row)
{
	Engine *e = get(id);
	int w = e ? src(e, e->cur, row) : -1, i;
	Word *wd;
	Line *pic;
	if (w < 0)
		return -1;
	wd = &e->words[w];
	e->word = row;
	cb(env, self, "flagTranslation", "(I)V", 0);
	para(env, self, 0, 0);
	text(env, self, wd->head, strlen(wd->head), S_HEAD);
	for (i = wd->first; i < wd->last; i++)
		if (!strcmp(e->lines[i].f[0], "phon")) {
			char buf[strlen(e->lines[i].f[1]) + 3];
			jstring js;
			sprintf(buf, "/%s/", e->lines[i].f[1]);
			text(env, self, " ", 1, S_TEXT);
			js = (*env)->NewStringUTF(env, buf);
			cb(env, self, "buildPhonetic", "(Ljava/lang/String;I)V", js, S_PHON);
			(*env)->DeleteLocalRef(env, js);
		}
	if (wd->sound >= 0) {
		text(env, self, " ", 1, S_TEXT);
		cb(env, self, "buildSound", "(IIILjava/lang/String;IILjava/lang/String;)V", S_TEXT, wd->sound, 0, NULL, 0, 0, NULL);
	}
	for (i = wd->first; i < wd->last; i++)
		if (!strcmp(e->lines[i].f[0], "extsnd")) {
			jstring accent = (*env)->NewStringUTF(env, e->lines[i].f[2]), key = (*env)->NewStringUTF(env, e->lines[i].f[3]);
			text(env, self, " ", 1, S_TEXT);
			/* soundDictionaryId = the sound base's id, dictionaryId = its list 0, soundKey = its word */
			cb(env, self, "buildSound", "(IIILjava/lang/String;IILjava/lang/String;)V", S_TEXT, 0, 0, accent, lang(e->lines[i].f[1]), 0, key);
			(*env)->DeleteLocalRef(env, accent);
			(*env)->DeleteLocalRef(env, key);
		}
	para(env, self, 1, 0);
	for (i = wd->first; i < wd->last; i++) {
		int ex = !strcmp(e->lines[i].f[0], "ex");
		if (!ex && strcmp(e->lines[i].f[0], "def"))
			continue;
		para(env, self, 0, ex);
		linked(env, self, e, e->lines[i].f[1], ex ? S_EX : S_TEXT);
		para(env, self, 1, ex);
	}
	pic = wd->picture >= 0 ? find(e, "png", wd->picture) : NULL;
	if (pic) {
		para(env, self, 0, 0);
		cb(env, self, "buildImage", "(IIIIIIIILjava/lang/String;IILjava/lang/String;II)V", S_TEXT, wd->picture, -1, 0, be32(pic->f[2] + 32), be32(pic->f[2] + 40), 0, 0, NULL, 0, 0, NULL, 0, 0);
		para(env, self, 1, 0);
	}
	for (i = wd->first; i < wd->last; i++)
		if (!strcmp(e->lines[i].f[0], "media")) {
			jstring key = (*env)->NewStringUTF(env, e->lines[i].f[2]);
			/* No offsets: the picture base (dictionaryId, imageNumber 0, imageKey the word), and the same as
			 * the picture that stands in for it while that base is missing (altDictionaryId, altImageNumber,
			 * altImageKey). */
			para(env, self, 0, 0);
			cb(env, self, "buildImage", "(IIIIIIIILjava/lang/String;IILjava/lang/String;II)V", S_TEXT, -1, -1, 0, 0, 0, lang(e->lines[i].f[1]), 0, key, lang(e->lines[i].f[1]), 0, key, 0, 0);
			para(env, self, 1, 0);
			(*env)->DeleteLocalRef(env, key);
		}
	cb(env, self, "flagTranslation", "(I)V", 0xFFFF);
	return 0;
}

/* (id, char): space and ASCII punctuation other than apostrophe and hyphen. */
JNIEXPORT jboolean JNICALL Java_com_evrivo_jni_engine_Native_isSeparator(JNIEnv *env, jobject self, jint id, jint ch)
{
	return ch == 0xA0 || (ch < 0x80 && !isalnum(ch) && ch != '\'' && ch != '-');
}

/* (id, picture, 100): PNG bytes or null. */
JNIEXPORT jbyteArray JNICALL Java_com_evrivo_jni_engine_Native_getWordPicture(JNIEnv *env, jobject self, jint id, jint index, jint max)
{
	Line *l = get(id) ? find(get(id), "png", index) : NULL;
	int i, n = l ? strlen(l->f[2]) / 2 : 0;
	jbyte buf[n > 0 ? n : 1];
	jbyteArray a;
	if (!l)
		return NULL;
	for (i = 0; i < n; i++)
		buf[i] = (jbyte) hexbyte(l->f[2] + 2 * i);
	a = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, a, 0, n, buf);
	return a;
}

/* (id, picture, 100): {format 0 PNG or 0xFFFF unknown, width, height} from the PNG header. */
JNIEXPORT jintArray JNICALL Java_com_evrivo_jni_engine_Native_GetPictureInfo(JNIEnv *env, jobject self, jint id, jint index, jint max)
{
	Line *l = get(id) ? find(get(id), "png", index) : NULL;
	jint info[3] = { 0xFFFF, 0, 0 };
	jintArray a = (*env)->NewIntArray(env, 3);
	if (l) {
		info[0] = 0;
		info[1] = be32(l->f[2] + 32);
		info[2] = be32(l->f[2] + 40);
	}
	(*env)->SetIntArrayRegion(env, a, 0, 3, info);
	return a;
}

/* Keeps the bytes for the next playSoundByIndex of this engine. */
JNIEXPORT void JNICALL Java_com_evrivo_jni_engine_Native_setSpeexBuffer(JNIEnv *env, jobject self, jbyteArray buffer, jint size)
{
	jclass c = (*env)->GetObjectClass(env, self);
	Engine *e = get((*env)->GetIntField(env, self, (*env)->GetFieldID(env, c, "id", "I")));
	if (!e)
		return;
	free(e->speex);
	e->speex = malloc(size > 0 ? size : 1);
	e->nspeex = size;
	(*env)->GetByteArrayRegion(env, buffer, 0, size, e->speex);
}

/*
 * (id, sound, 1, -1, volume): hands 16-bit mono PCM at 16 kHz to buildSound([BII): the pending
 * speex buffer as it is, else the tone of the sound (a triangle wave with short fades).
 */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_playSoundByIndex(JNIEnv *env, jobject self, jint id, jint sound, jint one, jint minusOne, jint volume)
{
	Engine *e = get(id);
	Line *t = e && !e->speex ? find(e, "tone", sound) : NULL;
	jbyteArray a;
	if (e && e->speex) {
		a = (*env)->NewByteArray(env, e->nspeex);
		(*env)->SetByteArrayRegion(env, a, 0, e->nspeex, e->speex);
		free(e->speex);
		e->speex = NULL;
	} else if (t) {
		int hz = atoi(t->f[2]), n = RATE * atoi(t->f[3]) / 1000, fade = RATE / 50, i;
		jbyte *pcm = malloc(2 * n + 1);
		for (i = 0; i < n; i++) {
			int ph = (int) ((long) i * hz * 4 * 8000 / RATE % 32000);
			int v = ph < 16000 ? ph - 8000 : 24000 - ph;
			if (i < fade)
				v = v * i / fade;
			if (n - i < fade)
				v = v * (n - i) / fade;
			pcm[2 * i] = v & 0xFF;
			pcm[2 * i + 1] = v >> 8 & 0xFF;
		}
		a = (*env)->NewByteArray(env, 2 * n);
		(*env)->SetByteArrayRegion(env, a, 0, 2 * n, pcm);
		free(pcm);
	} else {
		return -1;
	}
	cb(env, self, "buildSound", "([BII)V", a, RATE, 0);
	(*env)->DeleteLocalRef(env, a);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_getSoundIndexByText(JNIEnv *env, jobject self, jint id, jstring text)
{
	Engine *e = get(id);
	char *s = jstr(env, text);
	int w = e ? wordof(e, s) : -1;
	free(s);
	return w < 0 ? -1 : e->words[w].sound;
}

JNIEXPORT void JNICALL Java_com_evrivo_jni_engine_Native_resetSearch(JNIEnv *env, jobject self, jint id)
{
	if (get(id))
		freeres(get(id));
}

static int distance(const char *a, const char *b)
{
	int la = strlen(a), lb = strlen(b), d[la + 1][lb + 1], i, j;
	for (i = 0; i <= la; i++)
		for (j = 0; j <= lb; j++) {
			int k = i && j ? d[i - 1][j - 1] + (tolower((unsigned char) a[i - 1]) != tolower((unsigned char) b[j - 1])) : i + j;
			if (i && d[i - 1][j] + 1 < k)
				k = d[i - 1][j] + 1;
			if (j && d[i][j - 1] + 1 < k)
				k = d[i][j - 1] + 1;
			d[i][j] = k;
		}
	return d[la][lb];
}

static int glob(const char *p, const char *s)
{
	if (*p == '*')
		return glob(p + 1, s) || (*s && glob(p, s + 1));
	if (!*p)
		return !*s;
	return *s && (*p == '?' || tolower((unsigned char) *p) == tolower((unsigned char) *s)) && glob(p + 1, s + 1);
}

static int anagram(const char *q, const char *s)
{
	int n[256] = { 0 }, i;
	for (; *q; q++)
		if (*q != ' ')
			n[tolower((unsigned char) *q)]++;
	for (; *s; s++)
		if (*s != ' ')
			n[tolower((unsigned char) *s)]--;
	for (i = 0; i < 256; i++)
		if (n[i])
			return 0;
	return 1;
}

/* Every word of the query occurs in the headword or the article, ignoring case. */
static int fulltext(Engine *e, const char *q, int w)
{
	char buf[strlen(q) + 1], *t, *save;
	int i, all = 1;
	strcpy(buf, q);
	for (t = strtok_r(buf, " ", &save); t && all; t = strtok_r(NULL, " ", &save)) {
		int found = strcasestr(e->words[w].head, t) != NULL;
		for (i = e->words[w].first; i < e->words[w].last && !found; i++)
			found = strcasestr(e->lines[i].f[1], t) != NULL;
		all = found;
	}
	return all;
}

enum { SPELLING, FUZZY, WILDCARD, ANAGRAM, FULLTEXT };

/*
 * Appends a result list (type 4) with the matching words of list `list` and makes it current.
 * Each hit is reported through doUpdateSearch(hits, 0), the end through doUpdateSearch(-2, 0).
 * Spelling and fuzzy hits are ordered by edit distance. Returns 0.
 */
static jint search(JNIEnv *env, jobject self, jint id, int list, int kind, jstring query, int max)
{
	Engine *e = get(id);
	char *q = jstr(env, query);
	Result *r;
	int i, j, n = e ? count(e, list) : 0, dist[n > 0 ? n : 1];
	if (!e) {
		free(q);
		return -1;
	}
	e->res = realloc(e->res, (e->nres + 1) * sizeof(Result));
	r = &e->res[e->nres];
	r->n = 0;
	r->rows = malloc((n + 1) * sizeof(int));
	for (i = 0; i < n && (max <= 0 || r->n < max); i++) {
		int w = src(e, list, i), d = 0, hit;
		const char *h = e->words[w].head;
		if (kind == SPELLING || kind == FUZZY)
			hit = (d = distance(q, h)) <= 2;
		else if (kind == WILDCARD)
			hit = glob(q, h);
		else if (kind == ANAGRAM)
			hit = anagram(q, h);
		else
			hit = fulltext(e, q, w);
		if (!hit)
			continue;
		for (j = r->n; j > 0 && dist[j - 1] > d; j--) {
			dist[j] = dist[j - 1];
			r->rows[j] = r->rows[j - 1];
		}
		dist[j] = d;
		r->rows[j] = w;
		r->n++;
		update(env, self, r->n);
	}
	e->nres++;
	e->cur = e->nres;
	e->word = 0;
	free(q);
	update(env, self, -2);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_doSpellingSearch(JNIEnv *env, jobject self, jint id, jstring word)
{
	return search(env, self, id, 0, SPELLING, word, 0);
}

/* (id, query, max results, 0 or 1) */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_doFuzzySearch(JNIEnv *env, jobject self, jint id, jstring query, jint max, jint flag)
{
	return search(env, self, id, 0, FUZZY, query, max);
}

/* (id, list, query, 100, true, null): '*' any run, '?' any character. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_prepareQueryAndDoWildCardSearch(JNIEnv *env, jobject self, jint id, jint list, jstring query, jint max, jboolean fullText, jobject unused)
{
	return search(env, self, id, get(id) && list > 0 && list <= get(id)->nres ? list : 0, WILDCARD, query, max);
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_doAnagramSearch(JNIEnv *env, jobject self, jint id, jstring word)
{
	return search(env, self, id, 0, ANAGRAM, word, 0);
}

JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_doFullTextSearch(JNIEnv *env, jobject self, jint id, jstring word, jint max)
{
	return search(env, self, id, 0, FULLTEXT, word, max);
}

/* (id, query, list): no preparation, so the caller uses its query. */
JNIEXPORT jstring JNICALL Java_com_evrivo_jni_engine_Native_prepareQueryForFullTextSearch(JNIEnv *env, jobject self, jint id, jstring query, jint list)
{
	return NULL;
}

JNIEXPORT jobjectArray JNICALL Java_com_evrivo_jni_engine_Native_prepareQueryForSortingSearchResults(JNIEnv *env, jobject self, jint id, jstring query, jobject morphology)
{
	return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/Object"), NULL);
}

/* (id, result list, query, data, 2): headword equal to the query first, then starting with it, then the rest. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_sortSearchListRelevant(JNIEnv *env, jobject self, jint id, jint list, jstring query, jobjectArray data, jint mode)
{
	Engine *e = get(id);
	char *q = jstr(env, query);
	Result *r = e && list > 0 && list <= e->nres ? &e->res[list - 1] : NULL;
	int i, j, n = r ? r->n : 0, rank[n > 0 ? n : 1];
	for (i = 0; i < n; i++) {
		int w = r->rows[i];
		const char *h = e->words[w].head;
		int k = !strcasecmp(h, q) ? 0 : !strncasecmp(h, q, strlen(q)) ? 1 : 2;
		for (j = i; j > 0 && rank[j - 1] > k; j--) {
			rank[j] = rank[j - 1];
			r->rows[j] = r->rows[j - 1];
		}
		rank[j] = k;
		r->rows[j] = w;
	}
	free(q);
	return 0;
}

/* (buffer, count, running crc, final): the CRC-32 register (polynomial 0xEDB88320) continued over count bytes, without pre- or post-inversion. */
JNIEXPORT jint JNICALL Java_com_evrivo_jni_engine_Native_CRC32(JNIEnv *env, jobject self, jbyteArray buffer, jint n, jint crc, jboolean last)
{
	static unsigned int table[256];
	unsigned int c = (unsigned int) crc;
	jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
	int i, k;
	if (!table[1])
		for (i = 0; i < 256; i++) {
			unsigned int t = i;
			for (k = 0; k < 8; k++)
				t = t & 1 ? 0xEDB88320 ^ t >> 1 : t >> 1;
			table[i] = t;
		}
	for (i = 0; i < n; i++)
		c = table[(c ^ (unsigned char) b[i]) & 0xFF] ^ c >> 8;
	(*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
	return (jint) c;
}
