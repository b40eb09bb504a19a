/*
 * Broadcast receiver that reopens the word shown in the translate pager. It builds a dict: link
 * for that word from its sub-index, the current session's language code and the word's key, then
 * passes the link to the pager's URL handler.
 */
package com.evrivo.oald;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrivo.core.WordItem;

final class WordLinkReceiver extends BroadcastReceiver {
    private TranslateActivity activity;

    WordLinkReceiver(TranslateActivity translateActivity) {
        super();
        this.activity = translateActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        WordItem currentWord = this.activity.pager.getDisplayItem();
        // Nothing happens when no item is displayed or when the displayed item is hidden.
        if (currentWord != null && !currentWord.isHidden()) {
            // Builds "dict:/<subIndex>?lang=<language code of the current dictionary>#<key>"; for
            // example, sub-index 2 and key "run" give "dict:/2?lang=...#run".
            String url = "dict:/" + currentWord.getSubIndex() + "?lang=" + this.activity.appHolder.getCurrentSession().getCurrentCode() + '#' + currentWord.getKey();
            this.activity.pager.handleUrl(this.activity, url);
        }
    }
}
