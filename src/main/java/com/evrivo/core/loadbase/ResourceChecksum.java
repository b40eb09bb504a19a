/*
 * Tracks how many bytes of the resource region have been fed and continues the CRC over them,
 * ending the region with a final CRC call; its counters can be saved to and restored from
 * preferences.
 */
package com.evrivo.core.loadbase;

import android.content.SharedPreferences;

import com.evrivo.engine.NativeWordEngine;

final class ResourceChecksum extends ChecksumBase {
	private int resourceSize;
	private int resourceCount;
	
	public ResourceChecksum(NativeWordEngine crcCalculator) {
		super(crcCalculator);
		resourceCount = 0;
	}

	/**
	 * resourceSize is the region length in bytes, and crc is set to the header CRC so the resource
	 * CRC carries on from it.
	 */
	public void setResourceInfo(int resourceSize, long crc) {
		this.resourceSize = resourceSize;
		this.crc = crc;
	}
	
	public void saveResourceInfo(SharedPreferences prefs) {
		SharedPreferences.Editor prefsEditor = prefs.edit();
		
		prefsEditor.putInt(DownloadChecksum.resourceSizeKeyName, resourceSize);
		prefsEditor.putInt(DownloadChecksum.resourceCountKeyName, resourceCount);
		prefsEditor.putLong(DownloadChecksum.resourceCrcKeyName, crc);
		
		prefsEditor.commit();
	}
	
	/**
	 * Missing keys read as 0, so with nothing saved, 0 >= 0 marks the checksum complete.
	 */
	public void loadResourceInfo(SharedPreferences prefs) {
		resourceSize = prefs.getInt(DownloadChecksum.resourceSizeKeyName, 0);
		resourceCount = prefs.getInt(DownloadChecksum.resourceCountKeyName, 0);
		crc = prefs.getLong(DownloadChecksum.resourceCrcKeyName, 0);
		
		if (resourceCount >= resourceSize)
			markComplete();
	}
	
	/**
	 * Example: with size 1000 and 900 bytes already fed, a 300-byte chunk gives 100 bytes the
	 * final call and counts the other 200 on without it. When more than 8192 bytes would complete
	 * the region, no CRC update is made, but the region is still marked complete.
	 */
	public final boolean feedResource(byte[] chunk, int chunkSize) {
		boolean resourceComplete = false;
		int completionBytesCount = resourceSize - resourceCount;
		resourceCount += chunkSize;
		
		if (resourceCount >= resourceSize) {
			/* The bytes completing the resources get the final crc call,
			 * the rest of the chunk is counted on without it. */
			if (completionBytesCount >= 0 && completionBytesCount <= 8192) {
				byte[] completionBlock = new byte[completionBytesCount];
				System.arraycopy(chunk, 0, completionBlock, 0, completionBytesCount);
				updateCrc(completionBlock, completionBlock.length, true);
				
				byte[] remainder = new byte[chunkSize - completionBytesCount];
				System.arraycopy(chunk, completionBytesCount, remainder, 0, remainder.length);
				updateCrc(remainder, remainder.length, false);
			}

			resourceComplete = true;
			
			markComplete();
		}				
		else
			updateCrc(chunk, chunkSize, false);

		return resourceComplete;
		
	}
	
}
