/*
 * Keys for the icon ids a ResourceProvider supplies to ResourceRegistry.
 */
package com.torvibex.exfiles;

public enum IconResource
{
	ICON,
	FORWARD,
	BACK;
}
