/*
 * Package-private holder with one mutable activity field and no logic.
 */
package com.evrivo.oald;

import android.app.Activity;

/**
 * Holds the activity that ActionDialogClickListener restarts the app from.
 */
final class DialogHost {
    Activity activity;
}
