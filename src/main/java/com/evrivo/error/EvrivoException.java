/*
 * Checked exception that LoadException and StorageException extend; it adds no members.
 */
package com.evrivo.error;

public class EvrivoException extends Exception
{
}
