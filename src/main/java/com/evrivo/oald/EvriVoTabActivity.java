/*
 * Activity that does its work in onCreate and leaves at once: it calls
 * AppHelper.openHomeOrRegistration, sets a NewsConfigProvider as the remote provider of the shared
 * AdsManager and schedules its check.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.os.Bundle;

import com.torvibex.component.news.AdsManager;
import com.evrivo.core.AppHelper;
import com.evrivo.oald.news.NewsConfigProvider;
import com.evrivo.oald.store.ContentSourceFactory;

public class EvriVoTabActivity extends Activity
{

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        AppHelper.openHomeOrRegistration(this);
        ContentSourceFactory.supportsNews();
        AdsManager
            .getInstance(getApplicationContext())
            .setRemoteProvider(new NewsConfigProvider(getApplicationContext()))
            .scheduleCheck();
        // Called last, after all setup, so this activity never stays on screen.
        finish();
    }
}
