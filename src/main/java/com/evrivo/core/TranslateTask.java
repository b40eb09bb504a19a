/*
 * Runs a TextProcessor on a background thread and shows its output in the translate progress
 * activity captured when the task starts.
 */
package com.evrivo.core;

import android.os.AsyncTask;

import com.evrivo.oald.TranslateProgressActivity;
import com.evrivo.translation.text.TextProcessor;

final class TranslateTask extends AsyncTask {

	private DictionaryManager host;
	private TranslateProgressActivity progressView;

	TranslateTask(DictionaryManager host) {
		this.host = host;
	}

	private static String translate(TextProcessor... processors) {
		final TextProcessor processor = processors[0];
		// start runs under the processor's lock; readText is called only after that lock is
		// released.
		synchronized (processor) {
			processor.start();			
		}
		return processor.readText();
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return translate((TextProcessor[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		String data = (String) result;
		// Nothing is shown if no activity existed when the task started.
		if (progressView != null) {
			progressView.stopProgress();
			progressView.append(data);
		}
	}

	@Override
	protected final void onPreExecute() {
		progressView = host.getTranslateActivity();
	}

}
