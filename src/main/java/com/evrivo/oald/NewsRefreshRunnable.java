/*
 * Runnable that calls the static NewsActivity.refreshNews with the held activity each time it
 * runs.
 */
package com.evrivo.oald;

final class NewsRefreshRunnable implements Runnable {
    private NewsActivity context;
    
    NewsRefreshRunnable(NewsActivity context) {
        this.context = context;
    }

    @Override
    public final void run() {
        NewsActivity.refreshNews(context);
    }
}
