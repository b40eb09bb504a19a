package com.evrivo.oald;

import com.evrivo.core.OnIndexSelectedListener;
import com.evrivo.core.WordSearcher;
import com.evrivo.core.search.WordSearchRequest;

/**
 * Search results callback
 */
final class SearchCallback implements OnIndexSelectedListener {
    final SearchTask task;

    SearchCallback(SearchTask task, WordSearchRequest request) {
        this.task = task;
        this.source = request;
    }

    private WordSearchRequest source;

    @Override
    public final void onIndexSelected(final int index) {

        // Detaches itself first, so the request no longer holds this callback.
        source.setCallback(null);

        // UI work is posted to the main thread, since the index may arrive on the search thread.
        task.activity.runOnUiThread(new Runnable() {
            public final void run() {

                task.activity.otherSearchActive = true;
                // The dialog is null if the activity was finishing at start; dismiss only while it
                // shows and the activity is alive.
                if (task.progressDialog != null) {
                    if (task.progressDialog.isShowing() && !task.activity.isFinishing())
                        task.progressDialog.dismiss();
                }

                final WordSearcher searcher = task.activity.getWordList();

                /* Selected word from index in found word/phrase list */

                if ((index == 0 && searcher.getCount() > 0)) {
                    // Only index 0 with at least one result takes this branch; any other index, or
                    // an empty list, shows the "no results" header.
                    task.activity.showWordList(searcher);
                } else {

                    /* Show list with words */
                    /* picked search result for the last request */

                    task.activity.showNoResults(searcher);
                }
            }
        });

    }

}
