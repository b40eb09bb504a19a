/*
 * The child screens that can be open: none, image settings or sound settings.
 */
package com.evrivo.oald;

public enum ChildScreen {
    noChild,
    settingsImageActivity,
    settingsSoundActivity
}
