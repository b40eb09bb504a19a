/*
 * Formats a progress string, as used for the downloaded amounts in the download prompt.
 */
package com.torvibex.exfiles;

public interface ProgressFormatter
{
	CharSequence format(CharSequence progress);
}
