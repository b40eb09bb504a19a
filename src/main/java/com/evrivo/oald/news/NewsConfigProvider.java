/*
 * Supplies the news component with its settings. Switches come from shared preferences and the
 * settings screen, the status text is the device UUID, and string values by config key come from
 * app resources and the locale.
 */
package com.evrivo.oald.news;

import android.content.Context;

import com.oxford.oald.common.gp.R;
import com.torvibex.component.news.ConfigKey;
import com.evrivo.core.remote.ApiStatus;
import com.evrivo.device.DeviceIdentifier;
import com.evrivo.oald.settings.SettingsActivity;
import com.evrivo.oald.store.ContentSourceFactory;

public final class NewsConfigProvider implements ApiStatus {

    /**
     * This field is static, so every instance shares the context set by the most recent
     * constructor call, and describe needs a constructor call before it can run.
     */
    private static Context appContext;

    public NewsConfigProvider(Context pAppContext) {
        appContext = pAppContext;
    }

    /**
     * The news test mode (TestModeDialog), sent to the servers as the devel flag.
     */
    @Override
    public final boolean isAvailable(Context pContext) {
        // A missing flag means devel mode is off.
        return pContext.getSharedPreferences("TEST_MODE_PREFS", Context.MODE_PRIVATE).getBoolean("KEY_NEWS_DEVEL", false);
    }

    @Override
    public final boolean isEnabled(Context pContext) {
        ContentSourceFactory.supportsNews();
        // Whether news is on depends only on the user's setting from SettingsActivity.
        return SettingsActivity.isNewsEnabled(pContext);
    }

    @Override
    public final String getStatusText(Context pContext) {
        // The status text sent back is the device UUID, not a readable status.
        return DeviceIdentifier.getDeviceUuid(pContext);
    }

    @Override
    public final String describe(ConfigKey pKey) {
        // Any key without a case below leaves result null, and null is returned.
        String result = null;
        switch (pKey) {
            case PRODUCT_ID:
                result = appContext.getString(R.string.shdd_product_id);
                break;
            case ADS_NOTIFICATION_BANNER_TITLE:
                result = appContext.getString(R.string.news_new_banner_notification_text);
                break;
            case LOCALE:
                // Gives only the language part of the current locale, for example "en" for English
                // (US).
                result = appContext.getResources().getConfiguration().locale.getLanguage();
                break;
            case NEWS_SERVER_URL:
                result = appContext.getString(R.string.shdd_url_news);
                break;
            case BANNER_SERVER_URL:
                result = appContext.getString(R.string.shdd_url_banners);
                break;
        }
        return result;
    }
}
