package com.evrivo.translation;

/**
 * Runs a translation request through the JavaScript bridge.
 */
final class TranslateRunnable implements Runnable {
    private TranslateImpl$JavaScriptEvrivo bridge;
    private String wordId;
    private String language;

    /**
     * Constructor
     *
     * @param bridge bridge
     * @param wordId word id
     * @param language language
     */
    TranslateRunnable(TranslateImpl$JavaScriptEvrivo bridge, String wordId, String language) {
        this.bridge = bridge;
        this.wordId = wordId;
        this.language = language;
    }

    @Override
    public void run() {
        bridge.translateImpl(wordId, language);
    }
}
