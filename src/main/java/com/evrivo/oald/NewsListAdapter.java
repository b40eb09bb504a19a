/*
 * Adapts a List of NewsEntry objects to an expandable list. Each article is a group row showing
 * title, date and read state. Its single child is a web view with the article's HTML. NewsActivity
 * supplies the list through setNews and its NewsPrefs stores the read marks. Expanding a group
 * marks the article read both in the entry and in those preferences, then scrolls the list so that
 * article's title is at the top.
 */
package com.evrivo.oald;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.oxford.oald.common.gp.R;
import com.torvibex.component.news.NewsEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * News list of NewsActivity: one group per article (title, date, unread mark) with the article
 * body as its only child. Opening an article marks it read.
 */
final class NewsListAdapter extends BaseExpandableListAdapter {
    final NewsActivity activity;
    /**
     * Starts empty so that the counts and views work before NewsActivity's first setNews.
     */
    private List news = new ArrayList();

    NewsListAdapter(NewsActivity activity) {
        this.activity = activity;
    }

    void setNews(List news) {
        this.news = news;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return news.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every article has exactly one child, its body.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return news.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the same entry as its group, because the body is read from it.
        return news.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are article ids, which is what NewsActivity compares with the "news_id" extra.
        return ((NewsEntry) news.get(groupPosition)).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled rows keep their ItemViewHolder in the tag, so a row is inflated and looked up
        // only once.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.news_item, parent, false);
            convertView.setTag(new ItemViewHolder(convertView));
        }
        ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
        NewsEntry entry = (NewsEntry) news.get(groupPosition);
        holder.titleView.setText(entry.getTitle());
        // Formats the entry's time value with the device's short date format for the current
        // locale.
        holder.dateView.setText(DateFormat.getDateFormat(activity).format(new Date(entry.getDate())));
        // Not every news_item layout need have the unread mark. A read article hides it with
        // INVISIBLE, which keeps its space so the row layout does not shift.
        if (holder.indicatorView != null)
            holder.indicatorView.setVisibility(entry.isRead() ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.news_body, parent, false);
            BodyViewHolder holder = new BodyViewHolder(convertView);
            // The link handler is attached only when the body view is first created; recycled
            // views keep it.
            holder.bodyView.setWebViewClient(new ExternalLinkWebViewClient(this));
            convertView.setTag(holder);
        }
        NewsEntry entry = (NewsEntry) news.get(groupPosition);
        ((BodyViewHolder) convertView.getTag()).bodyView.loadDataWithBaseURL(null, entry.getBody(), "text/html", "UTF-8", null);
        return convertView;
    }

    /**
     * Marks the article read and scrolls its title to the top.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        NewsEntry entry = (NewsEntry) news.get(groupPosition);
        // Only the first opening writes the read mark. notifyDataSetChanged redraws the group row
        // so its unread indicator disappears.
        if (!entry.isRead()) {
            entry.markRead();
            activity.prefs.markRead(entry.getId());
            notifyDataSetChanged();
        }
        ExpandableListView list = activity.getExpandableListView();
        // Posted to the list so the scroll runs after the expansion has been laid out. The flat
        // position is the group's row index among all visible group and child rows.
        list.post(new ListScrollRunnable(this,
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition))));
    }
}
