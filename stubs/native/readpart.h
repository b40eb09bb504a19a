/* Stand-in helper shared by the native engine stand-ins (native_engine.c, evrivo-morpho-jni.c): reads part of a file. */
#include <stdio.h>
#include <stdlib.h>

/* Reads size bytes at start of path; size 0 reads to the end of the file. */
static char *readpart(const char *path, long start, long size, long *len)
{
	FILE *fp = fopen(path, "rb");
	char *buf = NULL;
	if (!fp)
		return NULL;
	if (size == 0 && fseek(fp, 0, SEEK_END) == 0)
		size = ftell(fp) - start;
	if (size > 0 && fseek(fp, start, SEEK_SET) == 0) {
		buf = malloc(size + 1);
		if (fread(buf, 1, size, fp) != (size_t) size) {
			free(buf);
			buf = NULL;
		} else {
			buf[size] = 0;
			*len = size;
		}
	}
	fclose(fp);
	return buf;
}
