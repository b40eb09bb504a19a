/*
 * Computes a CRC over a downloaded database file as chunks arrive, in three phases: the 128-byte
 * header, then a resource region whose length the header gives, then the rest of the file. The
 * result is compared with the CRC stored in the header. Progress can be saved to and restored from
 * preferences so an interrupted download can resume checking. initKeys must run first, because the
 * key names are static fields shared by every instance and read by HeaderChecksum and
 * ResourceChecksum too.
 */
package com.evrivo.core.loadbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.evrivo.core.AppHelper;
import com.evrivo.core.TextCodec;
import com.evrivo.engine.NativeWordEngine;

import java.io.IOException;

public final class DownloadChecksum {
	private long crc = 0L;
	private HeaderChecksum headerChecksum;
	private ResourceChecksum resourceChecksum;
	private NativeWordEngine crcCalculator;
	
	private static String crcKeyName;
	private byte[] buffer;
	static String headerKeyName;
	static String headerSizeKeyName;
	static String resourceSizeKeyName;
	static String resourceCountKeyName;
	static String resourceCrcKeyName;
	
	/**
	 * Each key is suffixed with key, so different downloads keep separate progress entries; the
	 * last call sets the names for all instances.
	 */
	public static void initKeys(String key) {
		crcKeyName = "crc_key_" + key;
		headerKeyName = "header_key_" + key;
		headerSizeKeyName = "header_size_key_" + key;
		resourceSizeKeyName = "resource_size_key_" + key;
		resourceCountKeyName = "resource_count_key_" + key;
		resourceCrcKeyName = "resource_crc_key_" + key;
	}
	
	public DownloadChecksum() {
		crcCalculator = new NativeWordEngine();
		headerChecksum = new HeaderChecksum(crcCalculator);
		resourceChecksum = new ResourceChecksum(crcCalculator);
	}
	
	public final void saveProgress(Context context) {
		SharedPreferences settingsPrefs = AppHelper.getSettingsPrefs(context);
		
		headerChecksum.saveHeader(settingsPrefs);
		resourceChecksum.saveResourceInfo(settingsPrefs);
		settingsPrefs.edit()
			.putLong(crcKeyName, crc)
			.commit();
	}
	
	/**
	 * Clearing removes all six keys but leaves this object's in-memory state as it is. Restoring
	 * refeeds only the bytes that were buffered, so a header that was incomplete when saved keeps
	 * collecting from the next chunk.
	 */
	public final void loadOrClearProgress(Context context, boolean clearProgress) {
		SharedPreferences settingsPrefs = AppHelper.getSettingsPrefs(context);
		
		if (clearProgress) {
			SharedPreferences.Editor prefsEditor = settingsPrefs.edit();
			
			prefsEditor.remove(crcKeyName);
			prefsEditor.remove(headerKeyName);
			prefsEditor.remove(headerSizeKeyName);
			prefsEditor.remove(resourceSizeKeyName);
			prefsEditor.remove(resourceCountKeyName);
			prefsEditor.remove(resourceCrcKeyName);
			
			prefsEditor.commit();
		}
		else {
			crc = settingsPrefs.getLong(crcKeyName, 0);
			// Restore the saved header bytes by feeding them again
			String headerBytes = settingsPrefs.getString(headerKeyName, null);
			int headerSize = settingsPrefs.getInt(headerSizeKeyName, 0);
			if (headerBytes != null) {
				try {
					headerChecksum.feedHeader(TextCodec.decode(headerBytes), headerSize);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
			resourceChecksum.loadResourceInfo(settingsPrefs);
		}
	}

	/**
	 * When the header completes inside a chunk, the resource checksum is seeded with the header
	 * CRC and the bytes after the header in that chunk are fed to it at once; a 4096-byte first
	 * chunk, for example, gives 128 header bytes and 3968 resource bytes. Once the resources are
	 * complete, later chunks extend crc directly.
	 */
	public final void processChunk(byte[] chunk, int chunkSize) {
		try {
			if (!headerChecksum.isComplete()) {
				if (headerChecksum.feedHeader(chunk, chunkSize)) {
					resourceChecksum.setResourceInfo((int)(headerChecksum.getHeader().resourceCount * 
												   		 headerChecksum.getHeader().resourceSize),
												   		 headerChecksum.getCrc());
					buffer = headerChecksum.getResourceBytes();
					if (resourceChecksum.feedResource(buffer, buffer.length))
						crc = resourceChecksum.getCrc();
				}
			}
			else {
				if (!resourceChecksum.isComplete()) {
					if (resourceChecksum.feedResource(chunk, chunkSize))
						crc = resourceChecksum.getCrc();
				}
				else
					crc = crcCalculator.CRC32(chunk, chunkSize, (int) crc, false);
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Needs the header to have been received, since it reads the CRC parsed from it.
	 */
	public final boolean isCrcValid() {
		return headerChecksum.getHeader().crc == crc;
	}
	
	/**
	 * Flips all 64 bits, so 0 becomes -1.
	 */
	public final void invertCrc() {
		crc ^= 0xFFFFFFFFFFFFFFFFL;
	}
}
