/*
 * Removes WORDS and SOUND base files left under a Publisher folder on storages 1 and 3. It also
 * keeps a preference flag that removeOldBases checks, so the background removal is started only
 * while the flag is unset.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evrivo.core.AppHelper;
import com.evrivo.core.DictionaryLoader;
import com.evrivo.oald.StorageLocation;

import java.io.File;
import java.util.List;

public final class OldBaseCleaner {

	 Context context;

	public OldBaseCleaner(Context context) {
		this.context = context;
	}

	// Deletes old WORDS and SOUND base files from storages 1 and 3
	static void deleteOldBaseFiles(OldBaseCleaner cleaner, boolean useSdCard) {
		// Mask 5 selects WORDS and SOUND entries; each file path is the root, then Publisher/,
		// then the id and storage extension, and unavailable storages are skipped.
		for (BaseEntry entry : (List<BaseEntry>) BaseLoader.getInstance(cleaner.context, useSdCard).getEntriesByTypeMask(5)) {
			int[] storageNumbers = {1, 3};
			for (int storageNumber : storageNumbers) {
				StorageLocation storage = DictionaryLoader.storageTypeFor(storageNumber);
				String storagePath;
				if (storage.isAvailable()) {
					storagePath = storage.getRootPath();
				} else {
					storagePath = null;
				}
				// The slash is added only when the root lacks one, so the path never gets a
				// doubled separator.
				if (!TextUtils.isEmpty(storagePath)) {
					if (!storagePath.endsWith("/")) {
						storagePath = storagePath + "/";
					}
					StringBuilder builder = new StringBuilder(storagePath);
					builder.append("Publisher/").append(entry.id).append(entry.storage.toString());
					File file = new File(builder.toString());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	static void markOldBaseRemoved(OldBaseCleaner cleaner) {
		SharedPreferences.Editor editor = AppHelper.getSettingsPrefs(cleaner.context).edit();
		editor.putBoolean("key_old_base_removed", true);
		editor.commit();
	}
	
	 /**
	  * Reads false until markOldBaseRemoved has committed the flag.
	  */
	 final boolean isOldBaseRemoved() {
		SharedPreferences prefs = AppHelper.getSettingsPrefs(context);
		return prefs.getBoolean("key_old_base_removed", false);
	}

	/**
	 * Starts an OldBaseRemover on a new thread and returns at once; nothing here waits for it.
	 */
	public final void removeOldBases(boolean useSdCard) {
		if(!isOldBaseRemoved()) {
			OldBaseRemover remover = new OldBaseRemover(this, useSdCard);
			Thread thread = new Thread(remover);

			thread.start();
		}
	}
}
