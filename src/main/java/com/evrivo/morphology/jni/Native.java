/*
 * Declares the native morphology calls. load must run before any native method is used, and it
 * loads the library only on the first call.
 */
package com.evrivo.morphology.jni;

import android.content.Context;

import com.evrivo.core.AppHelper;

import java.util.HashSet;

public class Native
{
	private long morphoPtr;

	private static boolean loaded;
	public static void load(Context context, String libraryName)
	{
		// The flag is static, so once any library has loaded, later calls are ignored even when
		// they pass a different libraryName.
		if (!loaded)
		{
		  AppHelper.loadNativeLibrary(context, libraryName);
			loaded = true;
		}
	}

	public native int open(String path, long offset, long size);

	public native String getHeaderString(int id);

	public native int getHeaderInt(int id);

	public final String getHeader()
	{
		return getHeaderString(0);
	}

	public native HashSet getVariants(String word);

	public native String[] getBaseForms(String lcWord);

	public native boolean morphoformsTestWord(String word, Object governs);

	public native void close();
}
