/*
 * Loads the HTML asset named by the first parameter on a background thread, then fills in its
 * placeholders and shows the page in the owner's help view.
 */
package com.evrivo.core;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Calendar;

final class HelpPageLoadTask extends AsyncTask {	
	private HelpPageLoader owner;

	HelpPageLoadTask(HelpPageLoader owner) {
		this.owner = owner;
	}
	
	private StringBuilder loadHtml(final String... params) {
		try {
			owner.contentBuffer = owner.readAssetHtml(params[0]);
		} catch (IOException ie) {
			ie.printStackTrace();
		}
		return owner.contentBuffer;
	}

	@Override
	final protected Object doInBackground(Object[] params) {
		return loadHtml((String[]) params);
	}

	@Override
	final protected void onPostExecute(Object result) {
		final StringBuilder content = owner.contentBuffer;
		if (content != null) {
			final String data = content.toString().replace("$[TODAY_YEAR]", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)))
					.replace("$[ABOUT_NAME]", owner.getAboutName())
					.replace("$[VERSION_NUMBER]", owner.getVersion())
					.replace("$[REGISTER_STATE]", "");
			// $[LABEL] is replaced only when owner.label is set; otherwise the placeholder stays
			// in the page.
			final String page = (owner.label != null ? data.replace("$[LABEL]", owner.label) : data);
			owner.helpView.loadDataWithBaseURL(null, page, "text/html", "UTF-8", null);				
		}
	}
}
