package com.evrivo.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;

/**
 * 
 * Audio player
 * 
 * 
 */
public final class AudioPlayer {
	private static AudioPlayer instance = null;
	private AudioManager audioManager;
	boolean busy = false;
	
	private AudioPlayer(Context context){
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}
	
	public static AudioPlayer getInstance(final Context mContext) {
		if(instance == null) {
			instance = new AudioPlayer(mContext);
		}	
		return instance;
	}
	
	/**
	 * A null buffer is ignored. A call while busy is dropped, not queued, until AudioReleaseTask
	 * clears busy, or a failed play does.
	 */
	public final synchronized void play(byte[] buffer, int freq) {
		if (buffer == null) {
			return;
		}
		if (!busy) {
			busy = true;
			// Assumes 16-bit mono PCM, two bytes per sample. For example, 32000 bytes at 16000 Hz
			// gives 1 s, so release comes after 1000 ms.
			float seconds = (float) buffer.length / (2.0f * freq);
			long timeMs = (long)(seconds * 1000);
			
			AudioTrack audioTrack = null;
			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, freq, AudioFormat.CHANNEL_CONFIGURATION_MONO,
								AudioFormat.ENCODING_PCM_16BIT, buffer.length, AudioTrack.MODE_STATIC);
				audioTrack.setStereoVolume(1.0f, 1.0f);
				audioTrack.write(buffer, 0, buffer.length);
				audioTrack.play();
				// The release is posted to the looper of the thread calling play(), which therefore
				// needs a looper.
				Handler handler = new Handler();
				AudioReleaseTask task = new AudioReleaseTask(this, audioTrack);
				handler.postDelayed(task, timeMs);
			} catch (RuntimeException e) {
				// No release task will run: the track is freed and the next sound accepted here.
				busy = false;
				if (audioTrack != null) {
					audioTrack.release();
				}
				throw e;
			}
		}
	}	
}
