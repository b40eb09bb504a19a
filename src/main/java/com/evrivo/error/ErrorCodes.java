/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.evrivo.error;

public final class ErrorCodes
{
}
