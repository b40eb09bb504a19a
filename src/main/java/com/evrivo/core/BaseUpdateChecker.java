/*
 * Finds installed bases that are out of date, deletes their files and reports whether a restart is
 * needed. updateOutdatedBases walks the loader's entries and calls needsUpdate for each installed
 * entry that does not come from preferences and for which isAvailableInExFiles is false.
 * needsUpdate reads the base's version through a SearchSession and compares it with the entry's
 * version, or compares file sizes when a version is missing. updateStoredVersionCode separately
 * records the app's version code in the settings preferences.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;

import java.io.File;
import java.util.List;

/** Check whether the installed bases are fulfilling the requirements by current application version */
public final class BaseUpdateChecker
{
	private Context mContext;
	/**
	 * Loaded from settings at construction, with -1 when nothing is stored, so any real package
	 * version code counts as newer on first run.
	 */
	private int versionCode;

	public BaseUpdateChecker(Context context)
	{
		mContext = context;
		versionCode = AppHelper.getSettingsPrefs(mContext).getInt("versionCode", -1);
	}
	
	private File getBaseFile(BaseEntry base)
	{
		return new File(BaseLoader.getFullPath(mContext, base.id, base.storage, base.getStoredNumber(mContext)));
	}

	/**
	 * If the session cannot be opened or read, this returns false and the base is kept. Otherwise,
	 * with version "0.0" on either side, a stored file of 1000 bytes against an expected size of
	 * 1200 is reported as needing an update.
	 */
	private boolean needsUpdate(BaseEntry base)
	{
		boolean result = false;
		SearchSession session = new SearchSession();
		String baseVersion;
		try
		{
			session.open(BaseLoader.getEntryPath(mContext, base));
			baseVersion = session.getVersion();
			session.close();
		}
		catch (Exception e)
		{
			session.close();
			return result;
		}

		// Compare version strings if both are provided,
		// otherwise - compare base file size

		if (baseVersion == null || (baseVersion.equals("0.0") || base.version.equals("0.0")))
		{
			// If there is no info about current version - compare file sizes
			result = getBaseFile(base).length() != base.size;
		}
		else
		{
			// Bases with an older version need an update
			result = isVersionOlder(baseVersion, base.version);
		}

		return result;
	}

	/**
	 * Compares versions as floats, so "1.10" against "1.9" becomes 1.1 < 1.9 and counts as older.
	 * A non-numeric string rethrows as NumberFormatException, which needsUpdate does not catch.
	 */
	private static boolean isVersionOlder(String source, String ref)
	{
		try
		{
			float baseFv = Float.parseFloat(source);
			float serverFv = Float.parseFloat(ref);

			return baseFv < serverFv ? true : false;
		}
		catch (Exception e)
		{
			throw new NumberFormatException();
		}
	}

	public final boolean updateStoredVersionCode()
	{
		try
		{
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			// Writes only when the installed code is higher, so repeated calls return true at most
			// once per upgrade.
			if (pi.versionCode > versionCode)
			{
				versionCode = pi.versionCode;
				SharedPreferences.Editor ed = AppHelper.getSettingsPrefs(mContext).edit();
				ed.putInt("versionCode", versionCode);
				ed.commit();
				return true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return false;
	}

	public final boolean updateOutdatedBases(boolean availableOnFlash)
	{
		List<BaseEntry> bases = BaseLoader.getInstance(mContext, availableOnFlash).getEntriesByTypeMask(7);

		boolean needRestart = false;

		for (BaseEntry base : bases)
		{
			if (!base.fromPreferences)
			{
				// Deletion happens only when the entry is installed and a version or size check
				// says it is stale. The restart flag is set even if the file is already gone.
				if (!base.isAvailableInExFiles(mContext) && base.isInstalled(mContext) && needsUpdate(base))
				{
					
					File outdated = getBaseFile(base);
					if (outdated.exists())
					{
						Log.i("UpdateBase", "Base " + outdated.getAbsolutePath() + " need update");
						outdated.delete();
					}
					
					needRestart = true;
				}
			}
		}

		return needRestart;
	}
}
