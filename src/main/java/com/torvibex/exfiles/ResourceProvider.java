/*
 * Supplies the host's resource ids for each key enum, plus a public key, typeface and progress
 * formatter; ResourceRegistry.initResources consumes it.
 */
package com.torvibex.exfiles;

import android.graphics.Typeface;

public interface ResourceProvider
{
	public abstract int getStringId(DownloadString id);
	public abstract int getViewId(DownloadViewId id);
	public abstract int getLayoutId(ExfActivityId id);
	public abstract int getIconId(IconResource id);
	public abstract String getPublicKey();
	public abstract Typeface getTypeface();
	public abstract ProgressFormatter getFormatter();
}
