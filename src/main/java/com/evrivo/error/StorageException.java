/*
 * Final checked subtype of EvrivoException that adds no fields or methods.
 */
package com.evrivo.error;

public final class StorageException extends EvrivoException
{
}
