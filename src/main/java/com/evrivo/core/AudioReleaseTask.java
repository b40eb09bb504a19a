/*
 * Runs after the clip's computed duration: clears AudioPlayer.busy so new sounds play, then
 * releases the track.
 */
package com.evrivo.core;

import android.media.AudioTrack;

final class AudioReleaseTask implements Runnable {
	private AudioTrack track;
	private AudioPlayer owner;
	
	AudioReleaseTask(AudioPlayer owner, AudioTrack track) {
		this.owner = owner;
		this.track = track;
	}
	
	@Override
	public final void run() {
		owner.busy = false;
		track.release();
	}
}
