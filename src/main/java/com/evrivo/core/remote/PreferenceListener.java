/*
 * Watches the settings preferences registered in the service's onCreate and makes the service
 * reopen its dictionary when the preference keyed "r" changes; other keys are ignored.
 */
package com.evrivo.core.remote;

import android.content.SharedPreferences;

final class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

	private OpenDictionaryAPIService service; 
	
	PreferenceListener(OpenDictionaryAPIService service)
	{
		this.service = service;
	}
	
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key)
	{
		if (key.equals("r"))
			// Reloading the default dictionary
			this.service.ensureDictionaryOpen(true);
	}
}
