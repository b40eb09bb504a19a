package com.evrivo.oald;

final class SimilarSearchResultTask extends SimilarWordsTask {
    private RealStartTranslateActivity activity;

    SimilarSearchResultTask(RealStartTranslateActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Hides progress before handing off, so the indicator never stays up when no word is found.
     */
    @Override
    protected final void onNoWords() {
        this.activity.hideProgress();
        this.activity.showNoResults();
    }

    /**
     * An empty similarWords list shows the no-results state; otherwise results are shown.
     */
    @Override
    protected final void onDone() {
        this.activity.hideProgress();
        if (this.activity.similarWords.isEmpty()) {
            this.activity.showNoResults();
        } else {
            RealStartTranslateActivity.openFoundWords(this.activity);
        }
    }
}
