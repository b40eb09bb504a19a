/*
 * Shared base of the settings screens. It keeps the uid of the base being downloaded in the
 * default preferences and reads a base type and display name back from that uid. It also builds
 * the texts for base states and download results. Subclasses call startDownload, listen with
 * createDownloadFilter, and on the loader's final broadcast pass getResultText to openDialog.
 * Dialogs go to the root activity, as in the billing prompts.
 */
package com.evrivo.oald.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.BaseType;
import com.evrivo.core.loadbase.DownloadDataProvider;
import com.evrivo.oald.DownloadSelectedActivity;
import com.evrivo.oald.ThemeActivity;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.sound.SoundType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Base of the settings screens. The base being downloaded from a settings screen is kept as
 * "BASETYPE://AUTHORITY", e.g. "SOUND://SOUND_EN_UK" (a SoundType name) or "IMAGE://" and the
 * base id.
 */
public class SettingBaseActivity extends ThemeActivity {
    /**
     * Names of the sound bases, by SoundType ordinal.
     */
    static final int[] SOUND_NAMES = {R.string.setting_sound_name_uk_sentences,
            R.string.setting_sound_name_us_sentences, R.string.setting_sound_name_uk_headword,
            R.string.setting_sound_name_us_headword};

    /**
     * Null when no download was started from a settings screen.
     */
    public static String getDownloadingBase(Context context) {
        // The getter and the setter share the key "key_downloading_base".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_downloading_base", null);
    }

    /**
     * Null removes the value.
     */
    public static void setDownloadingBase(Context context, String uid) {
        // commit writes at once, so the uid is stored before startDownload starts the loader.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_downloading_base", uid).commit();
    }

    /**
     * The scheme of the uid; null for a null uid or an unknown scheme.
     */
    public static BaseType getBaseType(String uid) {
        try {
            return BaseType.valueOf(uid.substring(0, uid.indexOf("://")));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Name of the base the uid names; empty for other types than sound and image.
     */
    String getInfoText(String uid) {
        BaseType type = getBaseType(uid);
        if (type == BaseType.SOUND)
            return getString(SOUND_NAMES[SoundType.valueOf(uid.substring(uid.indexOf("://") + 3)).ordinal()]);
        return type == BaseType.IMAGE ? getString(R.string.setting_image) : "";
    }

    String getOnOff(boolean on) {
        return getString(on ? R.string.setting_on : R.string.setting_off);
    }

    String getStateText(BaseEntry entry) {
        // A missing base shows its download size in the "not installed" text.
        return entry.isInstalled(this) ? getString(R.string.setting_installed)
                : getString(R.string.setting_not_installed, BaseLoader.getSizeName(entry.size));
    }

    /**
     * Message of the dialog for a finished download: the base's name, or the loader's error.
     */
    String getResultText(Intent result) {
        // Only ACTION_COMPLETED names the base, using the uid carried in the broadcast.
        if (result.getAction().equals(BaseLoaderService.ACTION_COMPLETED))
            return getInfoText(result.getStringExtra(DownloadSelectedActivity.EXTRA_DOWNLOADING_BASE)) + " "
                    + getString(R.string.download_base_notify_complited_postfix);
        // Every other action counts as an error. A missing validCRC extra counts as valid, so the
        // loader's errorMessage is shown.
        return result.getBooleanExtra("validCRC", true) ? result.getStringExtra("errorMessage")
                : getString(R.string.wrong_crc_notification_msg);
    }

    /**
     * The loader's broadcasts that the download screens follow.
     */
    static IntentFilter createDownloadFilter() {
        // Progress, the three outcomes and changes of the installed bases.
        IntentFilter filter = new IntentFilter(BaseLoaderService.ACTION_PROGRESS);
        filter.addAction(BaseLoaderService.ACTION_COMPLETED);
        filter.addAction(BaseLoaderService.ACTION_FAILED);
        filter.addAction(BaseLoaderService.ACTION_CANCELLED);
        filter.addAction(BaseLoaderService.ACTION_BASES_CHANGED);
        return filter;
    }

    /**
     * Dialogs 1 (download offer) and 2 (confirm a choice) ask yes or later; 3 tells of a failed
     * download and offers a retry; 4 tells of a finished one. The listener serves every button.
     */
    void openDialog(int what, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppHelper.getRootActivity(this)).setMessage(message);
        // Dialogs 1 and 2 differ only in their message. Any value from 3 up other than 3 gets the
        // completed title and only the OK button.
        if (what < 3) {
            builder.setPositiveButton(R.string.setting_sound_dialog_yes, listener)
                    .setNegativeButton(R.string.setting_sound_dialog_no, listener);
        } else {
            builder.setTitle(what == 3 ? R.string.shdd_not_base_error_dialog_title
                    : R.string.download_base_notify_complited_title)
                    .setPositiveButton(R.string.shdd_not_base_ok, listener);
            if (what == 3)
                builder.setNeutralButton(R.string.home_retry, listener);
        }
        builder.show();
    }

    /**
     * Remembers the uid for the notifications and starts the loader on the base.
     */
    void startDownload(String uid, BaseEntry entry) {
        // Stored first, so the uid is already there when the loader reports on this download.
        setDownloadingBase(this, uid);
        // One id is asked for, and the purchase state decides which data the provider returns.
        DownloadSelectedActivity.startDownload(this, new ArrayList(new DownloadDataProvider(this)
                .getDataForNames(Collections.singletonList(entry.id), PurchaseStateStore.isDisabled())));
    }
}
