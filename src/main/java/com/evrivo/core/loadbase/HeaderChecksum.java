package com.evrivo.core.loadbase;

import android.content.SharedPreferences;

import com.evrivo.core.TextCodec;
import com.evrivo.engine.NativeWordEngine;

/**
 * Collects the first 128 bytes across chunks, parses them, and computes their CRC.
 */
final class HeaderChecksum extends ChecksumBase {
	private final int HEADER_LENGTH = 128;
	private FileHeader header;
	private byte[] buffer;
	private int bufferedCount;
	// Here will be remainder, that came together with file header.
	private byte[] remainder;
	
	public HeaderChecksum(NativeWordEngine crcCalculator) {
		super(crcCalculator);
		crc = 0xFFFFFFFFL;
		buffer = new byte[HEADER_LENGTH];
		bufferedCount = 0;
	}

	@Override
	public byte[] getResourceBytes() {
		return remainder;
	}
	
	public FileHeader getHeader() {
		return header;
	}

	/**
	 * Stores the whole buffer plus its filled count, so a partial header can be fed again after a
	 * restart.
	 */
	public void saveHeader(SharedPreferences prefs) {
		String headerBytes = TextCodec.encode(buffer);
		if (headerBytes != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			
			prefsEditor.putString(DownloadChecksum.headerKeyName, headerBytes);
			prefsEditor.putInt(DownloadChecksum.headerSizeKeyName, bufferedCount);
			
			prefsEditor.commit();
		}
	}
	
	public final boolean feedHeader(byte[] chunk, int chunkSize) {
		boolean fileHeaderHasBeenReceived = false;
		// If chunk size is larger than file header, then is will contain remainder.
		int collectBytesLength = chunkSize <= HEADER_LENGTH - bufferedCount ? chunkSize : HEADER_LENGTH - bufferedCount;
		
		System.arraycopy(chunk, 0, buffer, bufferedCount, collectBytesLength);
		bufferedCount += collectBytesLength;
		
		if (bufferedCount >= HEADER_LENGTH) {
			fileHeaderHasBeenReceived = true;
			
			header = FileHeader.parseHeader(buffer);
			// Zeroing a copy keeps buffer intact, with the stored CRC, for saveHeader.
			byte[] headerCopy = new byte[buffer.length];
			System.arraycopy(buffer, 0, headerCopy, 0, buffer.length);
			// The header CRC is counted with the 4 bytes at positions 12-15 set to zero.
			for (int i = 0; i < 4; i++)
				headerCopy[12 + i] = 0;
			// In case of file header CRC have final call.
			updateCrc(headerCopy, headerCopy.length, true);
			// Empty when the chunk ended exactly at the header boundary.
			remainder = new byte[chunkSize - collectBytesLength];
			System.arraycopy(chunk, collectBytesLength, remainder, 0, remainder.length);
			markComplete();
		}
		
		return fileHeaderHasBeenReceived;
	}
}
