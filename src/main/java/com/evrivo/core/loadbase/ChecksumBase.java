/*
 * Shared state for the header and resource checksums: a running crc computed by the native engine,
 * and a completion flag that subclasses set once their part of the stream is consumed.
 */
package com.evrivo.core.loadbase;

import com.evrivo.engine.NativeWordEngine;

abstract class ChecksumBase {
	private boolean complete;
	private NativeWordEngine crcCalculator;
	protected long crc;
	
	public ChecksumBase(NativeWordEngine crcCalculator) {
		this.crcCalculator = crcCalculator;
	}
	
	/**
	 * Buffers that are null, empty or over 8192 bytes leave crc unchanged.
	 */
	protected final void updateCrc(byte[] buffer, int bufferSize, boolean discardLeftoverBits) {
		if (buffer != null && bufferSize > 0 && bufferSize <= 8192)
			crc = crcCalculator.CRC32(buffer, bufferSize, (int) crc, discardLeftoverBits);
	}
	
	public byte[] getResourceBytes() {
		return null;
	}

	protected final void markComplete() {
		complete = true;
	}
	
	public final boolean isComplete() {
		return complete;
	}
	
	public final long getCrc() {
		return crc;
	}
}
