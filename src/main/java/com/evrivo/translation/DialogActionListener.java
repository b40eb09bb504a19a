package com.evrivo.translation;

import android.content.DialogInterface;

import com.evrivo.oald.settings.SettingsActivity;

/**
 * Implements generic on-click event for confirmation popup dialog
 */
final class DialogActionListener implements DialogInterface.OnClickListener {
    private TranslateImpl impl;
    private boolean confirm;
    private int position;
    private int flags;
    private String text;

    /**
     * Constructor
     *
     * @param impl     translation view
     * @param confirm  when true, the settings are updated before playing
     * @param position sound position
     * @param flags    sound playback flags
     * @param text     link text
     */
    DialogActionListener(TranslateImpl impl, boolean confirm, int position, int flags, String text) {
        this.impl = impl;
        this.confirm = confirm;
        this.position = position;
        this.flags = flags;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (confirm) {
            SettingsActivity.applySoundSetting(impl.activity);
        }
        impl.core.playSound(impl.activity, position, flags, text);
    }
}
