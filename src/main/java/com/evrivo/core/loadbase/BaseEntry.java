/*
 * Describes one downloadable database file and answers whether it is already on the device. It
 * checks expansion archives first, then either the numbered storages or bundled assets, depending
 * on fromPreferences. When a file is found on a numbered storage, the storage number is written
 * back to AppSettings or to preferences keyed by the entry id, and BaseLoader.getEntryPath later
 * reads those values to build the path.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvibex.exfiles.ExpansionFileManager;
import com.evrivo.core.AppHelper;
import com.evrivo.core.AppSettings;
import com.evrivo.core.StoreType;

import java.io.File;

public class BaseEntry {

    /**
     * Used both as the file name stem in getFullPath and as the preferences key for the stored
     * storage number, so two entries with the same id would share that key; an empty id marks the
     * entry as empty.
     */
    public String id;
    public String url;
    public long size;
    public String version;
    /**
     * Место размещения файла.
     */
    public StorageType storage;

    public BaseType type;

    public String language;
    
    /**
     * <code>true</code>, если база ищется через AppHelper.findAssetPath,
     * <code>false</code>, если среди файлов хранилищ.
     */
    public boolean fromPreferences;
    
    /**
     * True only for SDC entries, and only when the default store is one of the two no-DRM types,
     * expansion files exist and the archive named by id verifies; an empty id gives false without
     * verifying.
     */
    public final boolean isAvailableInExFiles(Context context) {
		boolean avail = false;
		
		if (storage == StorageType.SDC && 
	    	StoreType.containsDefault(StoreType.GOOGLE_NODRM, StoreType.APPSCLUB_NODRM) &&
	    	ExpansionFileManager.hasExpansionFiles(context)) {
			final ExpansionFileManager exFileManager = new ExpansionFileManager(context);

			if (exFileManager.areExpansionFilesPresent()) { 
				String downldZip = id;

				if (downldZip.length() > 0 && 
					exFileManager.verifyArchives(new String[] { downldZip }))
					avail = true;
			}
		}
		
		return avail;		
	}
    
    public final boolean isInstalled(Context context) {
    	if (isAvailableInExFiles(context))
    		return true;
    	
    	if (!fromPreferences) {
	        String entryPath;
	
	        // Storages are probed as 1, 2, 3 in that order and the first existing file wins; IMAGE
	        // entries return true here without recording the number.
	        for(int i = 1; i <= 3; i++) {
	            entryPath = getFilePath(context, i);
	
	            if(new File(entryPath).exists()) {
	                switch(type) {
	                case MORPHO:
	                    AppSettings.setStorageMorph(i);
	                    break;
	
	                case WORDS:
	                    AppSettings.setStorageBase(i);
	                    break;
	
	                case SOUND:
	                    saveStoredNumber(context, i);
	                    break;
	                }
	
	                return true;
	            }
	        }
    	}
    	else {
    		// SOUND matches no case, so its asset lookup uses an empty subfolder.
    		String subfolder = "";
    		
    		switch(type) {
        	case MORPHO:
        		subfolder = "morpho";
        		break;
        		
        	case WORDS:
        		subfolder = "base";
        		break;
        	case IMAGE:
        	    subfolder = "base";
                break;
        	}
    		
    		return AppHelper.findAssetPath(context, id, subfolder) != null;
    	}
    	
        return false;
    }

    /**
     * Returns 1 when saveStoredNumber has never run for this id.
     */
    public final int getStoredNumber(Context context) {
        return AppHelper.getSettingsPrefs(context).getInt(id, 1);
    }

    public final String getFilePath(Context context, int storageNumber) {
        return BaseLoader.getFullPath(context, id, storage, storageNumber);
    }

    public final String getTempFilePath(Context context, int storageNumber) {
        return BaseLoader.getFullPath(context, id, StorageType.TMP, storageNumber);
    }

    public final void saveStoredNumber(Context context, int storageNumber) {
        SharedPreferences.Editor prefEditor = AppHelper.getSettingsPrefs(context).edit();
        prefEditor.putInt(id, storageNumber);
        prefEditor.commit();
    }
    
    /**
     * Empty entries are skipped by BaseLoader's type filters and size totals.
     */
    public final boolean isEmpty() {
        return id.equals("");
    }

}
