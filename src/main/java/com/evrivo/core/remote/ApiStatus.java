/*
 * Declares the status queries an implementation must answer: availability, enabled state and
 * status text from a Context, and a description for a ConfigKey.
 */
package com.evrivo.core.remote;

import android.content.Context;

import com.torvibex.component.news.ConfigKey;

/**
 * Reports the Open Dictionary API state of the APK to the client.
 */
public interface ApiStatus {
    public boolean isAvailable(Context context);

    public boolean isEnabled(Context context);

    public String getStatusText(Context context);

    public String describe(ConfigKey key);
}
