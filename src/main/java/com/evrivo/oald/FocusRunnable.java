package com.evrivo.oald;

final class FocusRunnable implements Runnable {
    private TranslateActivity activity;

    FocusRunnable(TranslateActivity activity) {
        this.activity = activity;
    }

    /**
     * Focuses whichever pager view is current when this runs, not when it was posted.
     */
    @Override
    public final void run() {
        this.activity.pager.getCurrentView().requestFocus();
    }
}
