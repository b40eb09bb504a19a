package com.evrivo.oald;

/**
 * Runnable that scrolls the host's expandable list to a fixed position when it is run.
 */
final class ListScrollRunnable implements Runnable {
    private ListHost holder;
    private int position;

    ListScrollRunnable(ListHost host, int position) {
        this.holder = host;
        this.position = position;
    }

    @Override
    public void run() {
        // Uses the position captured at construction, not any later one.
        this.holder.activity.getExpandableListView()
                .setSelection(this.position);
    }
}
