/*
 * Lists the news articles kept in NewsPrefs in an expandable list, one group per article. On start
 * it can expand the article named by the intent. refreshNews reloads the preferences and hands the
 * fresh list to the adapter. While the screen is resumed it registers a NewsRefreshRunnable with
 * AdsManager and removes it on pause, so new news reaches this list only while it is visible.
 */
package com.evrivo.oald;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.torvibex.component.news.AdsManager;
import com.torvibex.component.news.NewsPrefs;

/**
 * The stored news, newest first. Also reached from the news notification (action
 * "<package>.NEWS"), whose "news_id" extra opens that article.
 */
public class NewsActivity extends ExpandableListActivity {
    NewsPrefs prefs;
    private NewsListAdapter adapter;

    static void refreshNews(NewsActivity activity) {
        // The reload comes first so that getNews returns what was stored since the last read, not
        // a cached copy.
        activity.prefs.reload();
        activity.adapter.setNews(activity.prefs.getNews());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.news_activity);
        ((TextView) findViewById(R.id.title)).setText(R.string.news_title);
        prefs = new NewsPrefs(this);
        adapter = new NewsListAdapter(this);
        setListAdapter(adapter);
        refreshNews(this);
        // With no "news_id" extra the id is -1, and the loop below expands only a group whose
        // article id equals it.
        int newsId = getIntent().getIntExtra("news_id", -1);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroupId(i) == newsId)
                getExpandableListView().expandGroup(i);
        }
    }

    /**
     * While shown, news that arrives refreshes the list instead of raising a notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AdsManager.getInstance(getApplicationContext()).setNewsCallback(new NewsRefreshRunnable(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the callback on pause keeps AdsManager from holding and refreshing a screen
        // that is no longer in front.
        AdsManager.getInstance(getApplicationContext()).setNewsCallback(null);
    }
}
