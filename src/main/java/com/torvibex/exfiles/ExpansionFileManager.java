/*
 * Reads the expansion file sizes and versions from the app's string resources, checks whether
 * those files exist on disk, measures download progress, and finds which archive holds a named
 * entry and where. The static helpers also build the download prompt and connection error dialogs
 * from ResourceRegistry ids, so ResourceRegistry.initResources must have run first. An instance
 * captures the expansion file list once at construction. findArchiveFor, getEntryOffset,
 * getEntrySize and verifyArchives all require areExpansionFilesPresent to pass, and that check
 * also deletes stray files from the save directory when an expected file is missing.
 */
package com.torvibex.exfiles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.evrivo.oald.billing.ArchiveEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public final class ExpansionFileManager
{
	private Context context;
	/**
	 * Main first, then patch; null when neither has a non-zero version and size. It is set once,
	 * so later resource changes are not seen.
	 */
	private ExpansionFileInfo[] expansionFiles;
	
	/**
	 * Throws NullPointerException if the main file resources are missing or unparsable, via
	 * getExpansionFileInfos.
	 */
	public ExpansionFileManager(Context context)
	{
		this.context = context;
		this.expansionFiles = getExpansionFileInfos(context);
	}
	
	/**
	 * Looks up a string resource by name; getIdentifier returns 0 for an unknown name, and
	 * getString then throws Resources.NotFoundException, which the callers catch.
	 */
	private static String getStringByName(Context context, String name, String defaultPackage)
	{
		int stringId = context.getResources().getIdentifier(name, "string", defaultPackage);
		return context.getString(stringId);        
	}
	
	/**
	 * Shows a non-cancelable OK/Cancel dialog whose text depends on networkType and ends with the
	 * downloaded and total amounts; nothing is shown if the activity is finishing. Returns true on
	 * every path.
	 */
	public static boolean showDownloadPrompt(Activity activity,
					  DialogInterface.OnClickListener positiveListener,
					  DialogInterface.OnClickListener negativeListener,
					  int networkType)
	{
		boolean showProgress = true; 

		if (!activity.isFinishing())
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			View message = inflater.inflate(ResourceRegistry.layoutIds.get(ExfActivityId.BIDI_DIALOG), null);
			TextView alertTitle = (TextView) message.findViewById(ResourceRegistry.viewIds.get(DownloadViewId.ALERT_TITLE));
			TextView alertMessage = (TextView) message.findViewById(ResourceRegistry.viewIds.get(DownloadViewId.ALERT_MESSAGE));
			alertTitle.setText(ResourceRegistry.stringIds.get(DownloadString.DIALOG_TITLE));
			alertMessage.setGravity(Gravity.CENTER);
			
			// networkType values as returned by getNetworkState()
			String state = "Begin downloading?";
			switch(networkType)
			{
				case 101:
					state = activity.getString(ResourceRegistry.stringIds.get(DownloadString.CONNECTION_PROMPT),
												activity.getString(ResourceRegistry.stringIds.get(DownloadString.TYPE_WIFI)));
					break;
					
				case 103:
					state = activity.getString(ResourceRegistry.stringIds.get(DownloadString.CONNECTION_PROMPT),
												activity.getString(ResourceRegistry.stringIds.get(DownloadString.TYPE_USBNET)));
					break;
					
				case 104:
					state = activity.getString(ResourceRegistry.stringIds.get(DownloadString.CONNECTION_PROMPT),
												activity.getString(ResourceRegistry.stringIds.get(DownloadString.TYPE_WIMAX)));
					break;
					
				case 102:
					state = activity.getString(ResourceRegistry.stringIds.get(DownloadString.STATE_USE_CELLUAR_INTERNET));
					break;
			}
			
			ProgressFormatter formatter = ResourceRegistry.resources.getFormatter();
			// Prefers the activity's last reported progress; otherwise it reads sizes from disk,
			// which yields (0, 0) on any error.
			Pair<Long, Long> downloaded = ExFilesDownloaderActivity.lastProgress != null ? 
					ExFilesDownloaderActivity.lastProgress : ExpansionFileManager.getDownloadedBytes(activity);
					
			// first is the total expected bytes and second the bytes found on disk, as
			// getDownloadedBytes builds them.
			state += " " + activity.getString(ResourceRegistry.stringIds.get(DownloadString.STATE_MB_LOADED),
									formatter.format(Helpers.getDownloadProgressString(downloaded.first)),
									formatter.format(Helpers.getDownloadProgressString(downloaded.second)));
			
			
			alertMessage.setText(state);
			
			AlertDialog dialog = new AlertDialog.Builder(activity).setView(message)
									.setPositiveButton(ResourceRegistry.stringIds.get(DownloadString.OK), positiveListener).setCancelable(false)
									.setNegativeButton(ResourceRegistry.stringIds.get(DownloadString.CANCEL), negativeListener).create();			
			dialog.show();
		}

		return showProgress;
	}
	
	public static boolean initResources(ResourceProvider resources)
	{
		return ResourceRegistry.initResources(resources);
	}
	
	/**
	 * Uses the same bidi dialog layout as the prompt, with one OK button that only dismisses it;
	 * unlike showDownloadPrompt it does not check isFinishing.
	 */
	public static void showConnectionError(Activity activity)
	{
		String alertMessageString = activity.getString(ResourceRegistry.stringIds.get(DownloadString.CONNECTION_ERROR));
		
		LayoutInflater inflater = activity.getLayoutInflater();
		View message = inflater.inflate(ResourceRegistry.layoutIds.get(ExfActivityId.BIDI_DIALOG), null);
		TextView alertTitle = (TextView) message.findViewById(ResourceRegistry.viewIds.get(DownloadViewId.ALERT_TITLE));
		TextView alertMessage = (TextView) message.findViewById(ResourceRegistry.viewIds.get(DownloadViewId.ALERT_MESSAGE));
		alertTitle.setText(ResourceRegistry.stringIds.get(DownloadString.DIALOG_TITLE));
		alertMessage.setGravity(Gravity.CENTER);
		alertMessage.setText(alertMessageString);
		
		new AlertDialog.Builder(activity).setView(message)
			.setPositiveButton(ResourceRegistry.stringIds.get(DownloadString.OK), new DismissDialogListener()).setCancelable(false)
			.create().show();
	}
	
	/**
	 * False when the main file resources are missing (the NullPointerException is caught) or no
	 * file qualifies (indexing the null array throws, also caught). Main values of zero with a
	 * valid patch still pass, since the patch then sits at index 0.
	 */
	public static boolean hasExpansionFiles(Context context)
	{
		boolean result = false;
		try 
		{
			ExpansionFileInfo[] infos = getExpansionFileInfos(context);
			result = (infos[0].fileSize != 0) && (infos[0].fileVersion != 0);
		} 
		catch (Exception ignored) {}
		return result;
	}
	
	/**
	 * Main values are required: any read or parse failure is logged and rethrown as
	 * NullPointerException. Patch failures are ignored and leave zeros.
	 */
	public static ExpansionFileInfo[] getExpansionFileInfos(Context context)
	{
		long mainVer = 0, mainSize = 0, patchVer = 0, patchSize = 0;
		String pname = context.getPackageName();
		
		try
		{
			mainSize = Long.valueOf(getStringByName(context, "shdd.exf_main_size", pname));
			mainVer = Long.valueOf(getStringByName(context, "shdd.exf_main_version", pname));
		}
		catch (Exception e)
		{
			Log.e("exFiles", "Error read information for expansion main file. "+e.getMessage());
			throw new NullPointerException(e.getMessage());
		}
		try
		{
			patchSize = Long.valueOf(getStringByName(context, "shdd.exf_patch_size", pname));
			patchVer = Long.valueOf(getStringByName(context, "shdd.exf_patch_version", pname));
		}
		catch (Exception e){}
		
		ArrayList<ExpansionFileInfo> files = new ArrayList<ExpansionFileInfo>();
		// A file is listed only when both its version and size are non-zero; e.g. main 3/500000
		// with patch 0/0 gives a one-element array.
		if (mainVer != 0 && mainSize != 0)
			files.add(new ExpansionFileInfo(true, mainVer, mainSize));
		
		if (patchVer != 0 && patchSize != 0)
			files.add(new ExpansionFileInfo(false, patchVer, patchSize));
		
		return files.size() == 0 ? null : files.toArray(new ExpansionFileInfo[files.size()]);
	}
	
	public static int getNetworkState(Context context)
	{
		// 100: no network, 101: Wi-Fi, 102: mobile, 103: USB, 104: WiMAX, 105: other
		int result;
		
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNetworkInfo = connManager.getActiveNetworkInfo();
		if(mobileNetworkInfo == null)
		{
			result = 100;
		}
		else
		{
			switch(mobileNetworkInfo.getType())
			{
				case ConnectivityManager.TYPE_MOBILE:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
					result = 102;
					break;
					
				case ConnectivityManager.TYPE_WIFI:
					result = 101;
					break;
					
				case 15:
					result = 103;
					break;
				
				case ConnectivityManager.TYPE_WIMAX:
					result = 104;
					break;
					
				default:
					result = 105;
					break;
			}
		}

		return result;
	}
	
	/**
	 * Returns (total expected bytes, bytes on disk) summed over all expansion files. For each file
	 * the temporary save file's size is used if present, else the final file's, else 0; a negative
	 * size counts as absent. Example: main 100 MB with a 40 MB temp file and patch 10 MB fully
	 * saved gives (110 MB, 50 MB). Any exception, including a null file list, yields (0, 0).
	 */
	public static Pair<Long, Long> getDownloadedBytes(Context context)
	{
		try
		{
			ExpansionFileInfo[] expansionFiles = getExpansionFileInfos(context);
			long total = 0, received = 0;
			
			for(ExpansionFileInfo expFile : expansionFiles)
			{
				String fileName = Helpers.getExpansionAPKFileName(context, expFile.isMainFile, expFile.fileVersion);
				DownloadsDB db = DownloadsDB.getDB(context);
				DownloadInfo downloadInfo = db.getDownloadInfoByFileName(fileName);
				db.getDownloads();
				
				total += expFile.fileSize;
				
				long expected = 0L;
				if(downloadInfo == null)
				{
					expected += expFile.fileSize;
				} 
				else 
				{				
					if(downloadInfo.mStatus != 200)
						expected += downloadInfo.mCurrentBytes;
				}
				
				long saved;
				long spTmpSize = Helpers.getFileSize(context, Helpers.generateTempSaveFileName(context, fileName));
				if(spTmpSize >= 0L)
				{
					saved = spTmpSize;
				}
				else
				{
					spTmpSize = Helpers.getFileSize(context, Helpers.generateSaveFileName(context, fileName));
					if(spTmpSize >= 0L)
					{
						saved = spTmpSize;
					}
					else
					{
						saved = 0L;
					}
				}
				
				if(saved == expected)
					saved = expected;
				received += saved;
			}
			
			return new Pair<Long, Long>(total, received);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("exFiles", "Failed obtain ExFiles downloaded bytes."+ e.getMessage());
		}
		return new Pair<Long, Long>(0L, 0L);
	}
	
	/**
	 * Drops the text after the last dot; pos > 0 keeps names that start with a dot, so .obb stays
	 * .obb and a.b.zip becomes a.b.
	 */
	private static String stripExtension(String filename)
	{
		int pos = filename.lastIndexOf(".");
		return (pos > 0) ? filename.substring(0, pos) : filename;
	}
	
	/**
	 * True only when the array is non-empty, no entry is null or empty, and findArchiveFor locates
	 * every entry; an IOException on any entry makes it false. The RuntimeException that
	 * findArchiveFor throws when files are absent is not caught here.
	 */
	public final boolean verifyArchives(String[] entries)
	{
		boolean invalidEntries = (entries == null || entries.length <= 0);
		if (!invalidEntries)
		{
			boolean result = TextUtils.isEmpty(entries[0]) == false;
			for (String entry : entries)
				result &= TextUtils.isEmpty(entry) == false;
			invalidEntries = (result == false);
		}
		
		boolean result = (invalidEntries == false);
		if (!invalidEntries)
		{
			for (String entry : entries)
			{
				if (TextUtils.isEmpty(entry) == false)
				{
					try
					{
						result &= (findArchiveFor(entry) != null);
					}
					catch (IOException e)
					{
						result = false;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Checks that each listed file exists with its expected size. At the first missing one it
	 * deletes every file in the save directory whose name does not start with any expected file
	 * name, then returns false; e.g. a leftover file named for an older version is removed, while
	 * names beginning with a current name stay. Cleanup errors, such as listFiles returning null,
	 * are swallowed.
	 */
	public final boolean areExpansionFilesPresent()
	{
		if(expansionFiles == null || expansionFiles.length <= 0)
			return false;
		
		for (ExpansionFileInfo expFile : expansionFiles)
		{
			String fileName = Helpers.getExpansionAPKFileName(context, expFile.isMainFile, expFile.fileVersion);
			if (!Helpers.doesFileExist(context, fileName, expFile.fileSize, false))
			{
				try
				{
					File dir = new File(Helpers.getSaveFilePath(context));
					
					ArrayList<String> wanted = new ArrayList<String>();
					for(ExpansionFileInfo exFile : expansionFiles)
					{
						wanted.add(Helpers.getExpansionAPKFileName(context, exFile.isMainFile, exFile.fileVersion));
					}
					for(File file : dir.listFiles())
					{
						boolean isWanted = false;
						for(String name : wanted)
						{
							if(file.getName().startsWith(name))
							{
								isWanted = true;
								break;
							}
						}
						if(!isWanted)
							file.delete();
					}
				}
				catch (Exception ex)
				{
					String str = "Try remove old *.obb file fails :" + ex.toString();
				}
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Stores the caller's intent, then opens the downloader screen if a download is already
	 * running, otherwise the select screen. NEW_TASK lets this start from a non-activity context.
	 * Always returns true.
	 */
	public final boolean startDownloadActivity(Intent callerIntent)
	{
		ExFilesDownloaderActivity.setCompleteIntent(context, callerIntent);
		Intent downloadIntent = (ExFilesDownloaderService.isDownloadInProgress(context)) ? 
				new Intent(context, ExFilesDownloaderActivity.class) :
				new Intent(context, ExFilesSelectActivity.class);
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(downloadIntent);
		return true;
	}
	
	/**
	 * Returns the entry's offset inside the archive that findArchiveFor picks. The name must omit
	 * the extension and is matched ignoring case: music matches Music.ogg, but music.ogg matches
	 * nothing.
	 */
	public final long getEntryOffset(String entryName) throws IOException
	{
		String entryFile = findArchiveFor(entryName);
		String entryKey = entryName.toUpperCase();
		if(!areExpansionFilesPresent())
			throw new RuntimeException("GP ex file(s) does not exist");
		
		for (ArchiveEntry entry : (new com.android.vending.expansion.zipfile.a(entryFile)).G())
		{
			if (stripExtension(entry.mFileName).toUpperCase().equals(entryKey))
				return entry.offset;
		}
		throw new FileNotFoundException(String.format("%s not found in archive '%s'", entryName, entryFile));
	}
	
	/**
	 * Same lookup as getEntryOffset, but returns the entry's uncompressed length.
	 */
	public final long getEntrySize(String entryName) throws IOException
	{
		String entryFile = findArchiveFor(entryName);
		String entryKey = entryName.toUpperCase();
		if(!areExpansionFilesPresent())
			throw new RuntimeException("GP ex file(s) does not exist");
		
		for (ArchiveEntry entry : (new com.android.vending.expansion.zipfile.a(entryFile)).G())
		{
			if (stripExtension(entry.mFileName).toUpperCase().equals(entryKey))
				return entry.uncompressedLength;
		}
		throw new FileNotFoundException(String.format("%s not found in archive '%s'", entryName, entryFile));
	}
	
	/**
	 * Searches archives in expansionFiles order, main before patch, and returns the save path of
	 * the first one holding an entry whose name, with the extension stripped, equals entryName
	 * ignoring case. Throws RuntimeException when the files are not present and
	 * FileNotFoundException when no archive matches.
	 */
	public final String findArchiveFor(String entryName) throws IOException
	{
		String entryKey = entryName.toUpperCase();
		if(!areExpansionFilesPresent())
			throw new RuntimeException("GP ex file(s) does not exist");
		
		for (ExpansionFileInfo expFile : expansionFiles)
		{
			String fileName = Helpers.getExpansionAPKFileName(context, expFile.isMainFile, expFile.fileVersion);
			String archiveFile = Helpers.generateSaveFileName(context, fileName);
			com.android.vending.expansion.zipfile.a zip = new com.android.vending.expansion.zipfile.a(archiveFile);
			for (ArchiveEntry entry : zip.G())
				if (stripExtension(entry.mFileName).toUpperCase().equals(entryKey))
					return archiveFile;
		}
		throw new FileNotFoundException("File " + entryName + " not found in archive");
	}
}
