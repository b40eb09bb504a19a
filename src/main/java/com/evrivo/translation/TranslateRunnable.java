package com.evrivo.translation;

/**
 * Runs a translation request through the JavaScript bridge.
 */
final class TranslateRunnable implements Runnable {
    private JavaScriptEvrivo bridge;
    private String selection;
    private String style;

    /**
     * Constructor
     *
     * @param bridge bridge
     * @param selection selected text
     * @param style style name of the selection
     */
    TranslateRunnable(JavaScriptEvrivo bridge, String selection, String style) {
        this.bridge = bridge;
        this.selection = selection;
        this.style = style;
    }

    @Override
    public void run() {
        bridge.translateSelection(selection, style);
    }
}
