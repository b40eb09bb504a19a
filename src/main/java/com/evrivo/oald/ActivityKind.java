/*
 * Names of the settings-tab child screens that a tab intent can request.
 */
package com.evrivo.oald;

/**
 * Child screen of the settings tab that a tab intent asks for (see OALDTabActivity.createIntent).
 */
public enum ActivityKind {
    DOWNLOAD_IMAGE_ACTIVITY,
    SETTINGS_IMAGE_ACTIVITY,
    SETTINGS_SOUND_ACTIVITY
}
