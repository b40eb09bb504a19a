package com.evrivo.translation;

import android.content.DialogInterface;

import com.evrivo.oald.settings.SettingsActivity;

/**
 * Implements generic on-click event for confirmation popup dialog
 */
final class DialogActionListener implements DialogInterface.OnClickListener {
    private TranslateImpl impl;
    private boolean confirm;
    private int soundDictionaryId;
    private int dictionaryId;
    private String phrase;

    /**
     * Constructor
     *
     * @param impl              translation view
     * @param confirm           when true, the settings are updated before playing
     * @param soundDictionaryId sound dictionary of the link
     * @param dictionaryId      dictionary of the link
     * @param phrase            link text
     */
    DialogActionListener(TranslateImpl impl, boolean confirm, int soundDictionaryId, int dictionaryId, String phrase) {
        this.impl = impl;
        this.confirm = confirm;
        this.soundDictionaryId = soundDictionaryId;
        this.dictionaryId = dictionaryId;
        this.phrase = phrase;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (confirm) {
            SettingsActivity.applySoundSetting(impl.activity);
        }
        impl.core.playSound(impl.activity, soundDictionaryId, dictionaryId, phrase);
    }
}
