/*
 * Plays one 16-bit mono PCM buffer at freq through the shared AudioPlayer, printing any exception
 * instead of throwing it.
 */
package com.evrivo.core;

public final class AudioPlayTask implements Runnable {

	private byte[] buffer;
	private int freq;
	private DictionaryManager host;
	
	public AudioPlayTask(final DictionaryManager host, final byte[] buffer, final int freq) {
		this.host = host;
		this.buffer = buffer;
		this.freq = freq;
	}

	@Override
	public final void run() {		
			try {
				AudioPlayer.getInstance(host.mContext).play(buffer, freq);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
}
