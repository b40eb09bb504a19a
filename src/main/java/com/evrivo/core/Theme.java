/*
 * Two reading themes, sepia and white, carrying no extra data.
 */
package com.evrivo.core;

public enum Theme
{
	THEME_SEPIA, THEME_WHITE
}
