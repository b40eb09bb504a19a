/*
 * Holds the fixed catalogue of database entries built from string resources and offers lookups
 * over it, path building for entry files, and UI helpers for the download flow. getInstance caches
 * one loader for the current preferSdCard value; changing the flag discards the cache and rebuilds
 * the list, because the edition name used to detect bundled sound and image assets depends on it.
 * Paths come from getEntryPath, which picks a storage number per type, and getFullPath, which
 * joins the storage root, the id and the extension. The remaining static helpers format sizes and
 * durations, show download dialogs and build activity intents.
 */
package com.evrivo.core.loadbase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.DictionaryLoader;
import com.evrivo.oald.DownloadProgressActivity;
import com.evrivo.oald.OALDTabActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BaseLoader {
	
	private static BaseLoader instance = null;
	private Context mContext;
	private List entries;
	
	/**
	 * Флаг, с которым создан текущий экземпляр.
	 */
	private static boolean preferSdCard = false;
	
	/**
	 * preferSdCard is updated before construction because the constructor reads it; when the flag
	 * is unchanged, the cached loader keeps the context it was first built with and the context
	 * passed here is ignored.
	 */
	public static BaseLoader getInstance(Context context, boolean storeOnSdCard) {
	    if (storeOnSdCard != preferSdCard) {
	        instance = null;
	        preferSdCard = storeOnSdCard;
	    }

		if(instance == null) {
			instance = new BaseLoader(context);
		}
		
		return instance;
	}
	
	private BaseLoader(Context context) {
		mContext = context;
		
		if(entries == null) {
			entries = new ArrayList(8);
		} else {
			return;
		}
		
		// Nine entries are added in fixed order: two MORPHO on PRC, two WORDS, four SOUND with a
		// language and one IMAGE, all but MORPHO on SDC. The first MORPHO and first WORDS entries
		// are looked up as assets and the second ones on storages; SOUND and IMAGE choose by
		// whether an asset with their id exists for this edition.
		String editionName = AppHelper.getEditionName(preferSdCard);
		entries.add(this.createEntry(
				R.string.shdd_morph_id1, 
				R.string.shdd_morph_url1, 
				R.string.shdd_morph_size1,
				R.string.shdd_morph_version1,
				BaseType.MORPHO,
				StorageType.PRC,
				-1,
				true));
		entries.add(this.createEntry(
				R.string.shdd_morph_id2, 
				R.string.shdd_morph_url2, 
				R.string.shdd_morph_size2,
				R.string.shdd_morph_version2,
				BaseType.MORPHO,
				StorageType.PRC,
				-1,
				false));
		
		entries.add(this.createEntry(
				R.string.shdd_id_dictionary_part1, 
				R.string.shdd_url_dictionary1, 
				R.string.shdd_id_dictionary_size1, 
				R.string.shdd_id_dictionary_version1,
				BaseType.WORDS,
				StorageType.SDC,
				-1,
				true));
		entries.add(this.createEntry(
				R.string.shdd_id_dictionary_part2, 
				R.string.shdd_url_dictionary2, 
				R.string.shdd_id_dictionary_size2, 
				R.string.shdd_id_dictionary_version2,
				BaseType.WORDS,
				StorageType.SDC,
				-1,
				false));
		entries.add(this.createEntry(
				R.string.shdd_id_sound_part1, 
				R.string.shdd_url_sound1, 
				R.string.shdd_id_sound_size1, 
				R.string.shdd_id_sound_version1,
				BaseType.SOUND,
				StorageType.SDC,
				R.string.shdd_sound_language1,
				AppHelper.assetExists(mContext, this.getStringResource(R.string.shdd_id_sound_part1), editionName)));
		entries.add(this.createEntry(
				R.string.shdd_id_sound_part2, 
				R.string.shdd_url_sound2, 
				R.string.shdd_id_sound_size2, 
				R.string.shdd_id_sound_version2,
				BaseType.SOUND,
				StorageType.SDC,
				R.string.shdd_sound_language2,
				AppHelper.assetExists(mContext, this.getStringResource(R.string.shdd_id_sound_part2), editionName)));
		entries.add(this.createEntry(
				R.string.shdd_id_sound_part3, 
				R.string.shdd_url_sound3, 
				R.string.shdd_id_sound_size3, 
				R.string.shdd_id_sound_version3,
				BaseType.SOUND,
				StorageType.SDC,
				R.string.shdd_sound_language3,
				AppHelper.assetExists(mContext, this.getStringResource(R.string.shdd_id_sound_part3), editionName)));
		entries.add(this.createEntry(
				R.string.shdd_id_sound_part4, 
				R.string.shdd_url_sound4, 
				R.string.shdd_id_sound_size4, 
				R.string.shdd_id_sound_version4,
				BaseType.SOUND,
				StorageType.SDC,
				R.string.shdd_sound_language4,
				AppHelper.assetExists(mContext, this.getStringResource(R.string.shdd_id_sound_part4), editionName)));
        entries.add(this.createEntry(
                R.string.shdd_id_image_part1,
                R.string.shdd_url_image1,
                R.string.shdd_id_image_size1,
                R.string.shdd_id_image_version1,
                BaseType.IMAGE,
                StorageType.SDC,
                -1,
                AppHelper.assetExists(mContext, this.getStringResource(R.string.shdd_id_image_part1), editionName)));
	}
	
	/**
	 * A language of -1 leaves the entry's language null; the size resource must be a decimal
	 * number string, or Long.valueOf throws NumberFormatException.
	 */
	private BaseEntry createEntry(int id, int url, int size, int version, BaseType type,
								 StorageType storage, int language, boolean fromPreferences) {
		BaseEntry entry = new BaseEntry();
		entry.id = this.getStringResource(id);
		entry.url = this.getStringResource(url);
		entry.size = Long.valueOf(this.getStringResource(size)).longValue();
		entry.version = this.getStringResource(version);
		entry.storage = storage;
		entry.type = type;
		if (language != -1)
			entry.language = this.getStringResource(language);
		entry.fromPreferences = fromPreferences;
		return entry;
	}
	
	/**
	 * Returns the live internal list, so changes made by callers affect every later lookup.
	 */
	public final List getEntries() {
		return entries;
	}

	/**
	 * Returns a new list of the non-empty entries of exactly this type, in catalogue order.
	 */
	public final List getEntriesByType(BaseType type) {
		List entryList = new ArrayList(2);
		BaseEntry ent = null;
		
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			ent = (BaseEntry)iter.next();
			
			if (!ent.isEmpty() && ent.type == type)
				entryList.add(ent);
		}
		
		return entryList;
	}

	/**
	 * An entry matches when all of its flag bits lie inside typeMask: with mask 5 (WORDS 1 | SOUND
	 * 4), WORDS and SOUND entries match while MORPHO 2 and IMAGE 8 do not.
	 */
	public final List getEntriesByTypeMask(int typeMask) {
		List entryList = new ArrayList(2);
		BaseEntry ent = null;
		
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			ent = (BaseEntry)iter.next();
			int entTypeMask = ent.type.getTypeFlag();
			
			if (!ent.isEmpty() && (entTypeMask & typeMask) == entTypeMask)
				entryList.add(ent);
		}
		
		return entryList;
	}
	
	/**
	 * Returns the first entry whose id equals id, or null; the reset after each miss is what makes
	 * a full scan without a match end with null.
	 */
	public final BaseEntry findEntryById(String id) {
		BaseEntry baseEntry = null;
		
		Iterator iter = entries.iterator();
		while (iter.hasNext()) {
			baseEntry = (BaseEntry)iter.next();
			if (baseEntry.id.equals(id))
				break;
			baseEntry = null;
		}
		
		return baseEntry;
	}

	/**
	 * Sums the declared sizes from the resources, not the sizes on disk, over the non-empty
	 * entries of the type.
	 */
	public final long getTotalSize(BaseType type) {
		long size = 0;
		BaseEntry ent = null;
		
		Iterator iter = entries.iterator();
		
		while (iter.hasNext()) {
			ent = (BaseEntry)iter.next();
			
			if (!ent.isEmpty() && (ent.type == type))
				size += ent.size;
		}
		
		return size;
	}
	
	
	private String getStringResource(int id) {
		return this.mContext.getString(id);
	}

	/**
	 * Negative ids are ignored, so -1 can be passed when there is no notification.
	 */
	public static void cancelNotification(Context context, long id){
		if (id > -1){
			NetworkMonitor networkMonitor = new NetworkMonitor(context);
			networkMonitor.cancelNotification(id);
		}
	}

	/**
	 * Asks the user to confirm a download of totalSize bytes that unpack to extractSize; with no
	 * active network it shows the error dialog instead, and okListener is never attached.
	 */
	public static void showDownloadDialog(Activity activity,
				DialogInterface.OnClickListener okListener,
				long totalSize, long extractSize) {
		if(activity.isFinishing()) return;
		
		LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.load_base_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.LoadBase_Message);
        
        ConnectivityManager cm = (ConnectivityManager)activity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
        
        if (null == ni) {
        	showLoadBaseDialog(activity, 
        					   activity.getString(R.string.shdd_not_base_error_connection));
        	return;
        }
        
        // Wi-Fi, WiMAX and type 15 share the Wi-Fi wording, each with its own name; mobile types
        // get the mobile wording; any other type leaves the prefix empty, so only the size text is
        // shown.
        String message = "";
        
        switch (ni.getType()) {
        case ConnectivityManager.TYPE_WIFI:
        	message = activity.getString(R.string.shdd_not_base_using_wifi,
										 activity.getString(R.string.type_wifi));
        	break;

        case ConnectivityManager.TYPE_WIMAX:
        	message = activity.getString(R.string.shdd_not_base_using_wifi,
					 				 	 activity.getString(R.string.type_WiMax));
        	break;

        case 15: // USB network
        	message = activity.getString(R.string.shdd_not_base_using_wifi,
				 				 		 activity.getString(R.string.type_UsbNet));
        	break;
        	
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
        	message = activity.getString(R.string.shdd_not_base_using_mobile);
        	break;
        }
        
        message += activity.getString(R.string.shdd_not_base_text_ota_bottom, 
						   	   		  getSizeName(totalSize), 
						   	   		  getSizeName(extractSize));
        
        tv.setText(message);
        
        new AlertDialog.Builder(activity)
			            .setIcon(android.R.drawable.ic_dialog_info)
			            .setTitle(R.string.shdd_not_base_dialog_title)
			            .setView(view)
			            .setPositiveButton(R.string.shdd_not_base_ok, okListener)
			            .setNegativeButton(R.string.shdd_not_base_cancel, new DismissClickListener())
			            .create()
			            .show();
	}
	
	/**
	 * Returns null when the activity is finishing; otherwise the dialog can be closed only with
	 * its button, not with Back or an outside touch.
	 */
	public static Dialog showLoadBaseDialog(Activity activity, String message) {
		if(activity.isFinishing()) return null;
		
		LayoutInflater factory = activity.getLayoutInflater();
        View view = factory.inflate(R.layout.load_base_dialog, null);
        TextView tv = (TextView)view.findViewById(R.id.LoadBase_Message);
        tv.setText(message);
		AlertDialog.Builder dbuilder = new AlertDialog.Builder(activity)
						                .setIcon(android.R.drawable.ic_dialog_alert)
						                .setTitle(R.string.shdd_not_base_error_dialog_title)
						                .setView(view)
						                .setPositiveButton(R.string.shdd_not_base_ok, new DismissClickListener());
		dbuilder.setCancelable(false);
		Dialog dialog = dbuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
    /**
     * Splits seconds into units, largest first, looping on the remainder, and uses days only above
     * ten days. Example: 3725 gives 1h, the remainder 125 gives 2m, and the remainder 5 ends the
     * result as 1h 2m 5s. 432000 (five days) gives 120h 0s. Exactly 60 stays 60s because the tests
     * are strict.
     */
    private static String appendDuration(StringBuilder buf, long seconds) {
		String unit = "";
		
		while (true) {
			if (seconds > 60 * 60 * 24 * 10) {
				unit = "d ";
				buf.append(seconds / (60 * 60 * 24)).append(unit);
				seconds = seconds % (60 * 60 * 24);
			}
			else if (seconds > 60 * 60) {
				unit = "h ";
				buf.append(seconds / (60 * 60)).append(unit);
				seconds = seconds % (60 * 60);
			}
			else if (seconds > 60) {
				unit = "m ";
				buf.append(seconds / 60).append(unit);
				seconds = seconds % 60;
			}
			else {
				unit = "s";
				buf.append(seconds).append(unit);
				return buf.toString();
			}
		}
	}

	public static String formatDuration(long seconds) {
		return BaseLoader.appendDuration(new StringBuilder(), seconds);
	}
	
	/**
	 * @return size in bytes
	 */
	public static long getFileSize(String path) {
   	 // File.length gives 0 for a missing file, so 0 does not tell a missing file from an empty
   	 // one.
   	 File f = new File(path);
   	 
   	 return f.length();
	}    
	
	/**
	 * @return Файловый размер, отформатированный как строка в Kb/Mb/Gb шкале.
	 */
	public static String getSizeName(double sizeInBytes) {
		// Each unit applies once at least one whole unit is present and keeps one decimal by
		// flooring, not rounding: 1572864 gives 1.5 Mb, 1600 gives 1.5 Kb, and below 1024 the raw
		// value is printed, as 500.0 b.
		double B_2_Gb = 1073741824.0D;
		String result;
		
		if (Math.floor(sizeInBytes / B_2_Gb) > 0 )
			result = Double.toString(Math.floor(10.D * (sizeInBytes / 1048576.D / 1024)) / 10.D) + " Gb";
		else if ((int) Math.floor(sizeInBytes / 1048576.D) > 0 )
			result = Double.toString(Math.floor(10.D * (sizeInBytes/ 1024 / 1024)) / 10.D) + " Mb";
		else if ((int) Math.floor(sizeInBytes / 1024) > 0 )
			result = Double.toString(Math.floor(10.D * (sizeInBytes / 1024)) / 10.D) + " Kb";
		else
			result = Double.toString(sizeInBytes) + " b";
	    return result;
	}
	
	/**
	 * Возвращает полный путь к файлу базы.
	 */
	public static String getEntryPath(Context context, BaseEntry entry) {
		return getEntryPath(context, entry, entry.storage);
	}
	
	/**
	 * Возвращает полный путь к файлу базы.
	 */
	public static String getEntryPath(Context context, BaseEntry entry, StorageType storageType) {
		// The storage number comes from AppSettings for MORPHO and WORDS, and from the per-id
		// preference (default 1) for SOUND and IMAGE; these are the values isInstalled records
		// when it finds a file.
		int stNumber = 2;
		
		switch (entry.type) {
		case MORPHO:
			stNumber = AppSettings.getStorageMorph();
			break;

		case WORDS:
			stNumber = AppSettings.getStorageBase();
			break;
			
		case SOUND:
		case IMAGE:
			stNumber = entry.getStoredNumber(context);
			break;
		}

		return BaseLoader.getFullPath(context, entry.id, storageType, stNumber);
	}
	
	public static String getFullPath(Context context, String id, StorageType storageType, int storageNumber) {
		// Example: with storage root /r, id abc and SDC this yields /r/abc.sdc, and TMP gives the
		// same name with .tmp.
		String basePath = DictionaryLoader.getStoragePath(context, storageNumber);
		
		return new StringBuilder()
			.append(basePath)
			.append(File.separator)
			.append(id)
			.append(storageType.toString())
			.toString();
	}
	
	/**
	 * Looks for a live thread named DownloadThread among those Thread.enumerate returns from the
	 * current thread group. The array is sized from activeCount, which is an estimate, so threads
	 * beyond its length are not seen.
	 */
	public static boolean isDownloadThreadRunning() {
		boolean bTaskRun = false;
		
		Thread[] threads = new Thread[Thread.activeCount()];
		int threadCount = Thread.enumerate(threads);
		
		for (int i = 0; i < threadCount; i++) {
			if (threads[i].getName().equals("DownloadThread") && threads[i].isAlive()) {
				bTaskRun = true;
				break;
			}
		}
		
		return bTaskRun;
	}
	
	/**
	 * Carries update=true; CLEAR_TOP reuses an existing progress screen and drops the activities
	 * above it.
	 */
	public static Intent createDownloadProgressIntent(Context context) {
		Intent intent = new Intent(context, DownloadProgressActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// So no history will be kept in stack
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("update", true);
		return intent;
	}
	
	  /**
	   * NEW_TASK lets this intent be started from a non-activity context; the intent carries
	   * force=true.
	   */
	  public static Intent createTabActivityIntent(Context context) {
		    Intent intent = new Intent(context, OALDTabActivity.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.putExtra("force", true);
		    return intent;
		  }
}
