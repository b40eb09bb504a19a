package com.evrivo.error;

/**
 * Empty holder; it is created and dropped before a morphology database loads.
 */
public class ErrorInfo
{
}
