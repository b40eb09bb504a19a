package com.evrivo.core;

/**
 * Engine load result
 */
public enum LoadResult {
    ERROR_COMMON,
    ERROR_JNI,
    /**
     * Success; the new index has replaced any previous one.
     */
    ERROR_NO;
}
