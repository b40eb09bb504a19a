/*
 * Reads the three header fields that the checksum code needs from a raw file header.
 */
package com.evrivo.core.loadbase;

final class FileHeader {
	long crc;
	long resourceCount;
	long resourceSize;
	
	private FileHeader() {
	}
	
	/**
	 * Fields are little-endian 32-bit values at offsets 12, 24 and 28, so buffer needs at least 32
	 * bytes; bytes 01 02 03 04 give 0x04030201. The OR is done in int, so a top byte of 0x80 or
	 * more yields a negative long.
	 */
	public static FileHeader parseHeader(byte[] buffer) {
		FileHeader fileHeader = new FileHeader();
		
		fileHeader.crc = (buffer[12] & 0xFF) |
						 (buffer[13] & 0xFF) << 8 |
						 (buffer[14] & 0xFF) << 16 |
						 (buffer[15] & 0xFF) << 24;
		
		fileHeader.resourceCount = (buffer[24] & 0xFF) |
					  			   (buffer[25] & 0xFF) << 8 |
					  			   (buffer[26] & 0xFF) << 16 |
					  			   (buffer[27] & 0xFF) << 24;
		fileHeader.resourceSize = (buffer[28] & 0xFF) |
		   						  (buffer[29] & 0xFF) << 8 |
		   						  (buffer[30] & 0xFF) << 16 |
		   						  (buffer[31] & 0xFF) << 24;
		
		return fileHeader;
	}
}
