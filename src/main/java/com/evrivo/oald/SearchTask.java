/*
 * AsyncTask that shows a wait dialog and clears the list adapter on the UI thread, then hands the
 * first search request to the app holder on a background thread. Results do not come back through
 * the task's return value, which is null; a SearchCallback attached to the request receives them
 * and uses this task's activity and progressDialog.
 */
package com.evrivo.oald;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.search.SearchRequest;
import com.evrivo.core.search.WordSearchRequest;

/**
 * Async task, which will execute search
 */

final class SearchTask extends AsyncTask {

    final DictionaryActivity activity;
    ProgressDialog progressDialog;

    protected final Object doInBackground(Object[] words) {
        SearchRequest[] searchRequests = (SearchRequest[]) words;
        // An empty request array starts no search.
        if (searchRequests.length > 0) {

            // first request is always for word
            final WordSearchRequest wordRequest = (WordSearchRequest) searchRequests[0];

            wordRequest.setCallback(new SearchCallback(this, wordRequest));

            activity.appHolder.runSearch(searchRequests[0]);
        }
        return null;
    }

    protected final void onPreExecute() {
        super.onPreExecute();

        // The dialog is shown on the parent activity and is not cancelable; it stays null if the
        // activity is already finishing.
        if (!activity.isFinishing())
            progressDialog = ProgressDialog.show(activity.getParent(), null,
                    activity.getString(R.string.search_message_wait), true, false);

        activity.listView.setAdapter(null);
    }

    SearchTask(DictionaryActivity activity) {
        this.activity = activity;
    }

}
