package com.evrivo.oald;

/**
 * Runnable that scrolls the adapter's expandable list to a fixed position when it is run.
 */
final class ListScrollRunnable implements Runnable {
    private NewsListAdapter adapter;
    private int position;

    ListScrollRunnable(NewsListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        // Uses the position captured at construction, not any later one.
        this.adapter.activity.getExpandableListView()
                .setSelection(this.position);
    }
}
