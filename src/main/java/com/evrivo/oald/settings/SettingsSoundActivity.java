/*
 * Shows the sound bases and three toggles in one list and starts base downloads through
 * BaseLoader. onCreate reads the sound entries once. onResume registers the DownloadReceiver and
 * rebuilds the list, and onPause unregisters it, so loader broadcasts reach onDownloadEvent only
 * while the screen is in front. A tap on a missing base, or on hiding an accent, stores
 * pendingSound and opens a confirm dialog whose listener is given the dialog number.
 */
package com.evrivo.oald.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.BaseType;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.billing.PurchaseStateStore;
import com.evrivo.sound.SoundType;

import java.util.ArrayList;
import java.util.List;

/**
 * Sound settings: one row per sound base (a missing one is offered for download), then the hidden
 * accents and whether the article asks before it plays a sound over the Internet.
 */
public class SettingsSoundActivity extends SettingBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The last broadcast of the loader other than progress.
     */
    Intent resultIntent;
    /**
     * Set in onItemClick just before dialog 1 or 2 opens; onConfirmed reads it to choose which
     * entries to download.
     */
    SoundType pendingSound;
    private DownloadReceiver receiver = new DownloadReceiver(this);
    private SoundProgressHolder progressHolder;
    private ListView listView;
    /**
     * BaseEntry objects of type SOUND, read once in onCreate; their order is the order of the
     * first rows of the list.
     */
    private List bases;

    void updateProgress(long total, long current) {
        progressHolder.updateProgress(total, current);
    }

    void showProgress(boolean visible) {
        progressHolder.setProgressVisible(visible);
    }

    /**
     * A bases-changed broadcast leaves the progress bar alone. Any other action ends the download,
     * so the bar is hidden. A cancel shows no dialog; completion opens dialog 4 and every other
     * action opens dialog 3, both with text taken from resultIntent.
     */
    void onDownloadEvent(String action) {
        if (action.equals(BaseLoaderService.ACTION_BASES_CHANGED)) {
            // Articles take a new base at once.
            ((LaunchApplication) getApplication()).getAppHolder().initSound(false);
            updateState();
            return;
        }
        showProgress(false);
        if (!action.equals(BaseLoaderService.ACTION_CANCELLED)) {
            int what = action.equals(BaseLoaderService.ACTION_COMPLETED) ? 4 : 3;
            openDialog(what, getResultText(resultIntent), new SoundDialogClickListener(this, what));
        }
    }

    /**
     * Downloads the base of pendingSound.
     */
    void onConfirmed() {
        for (Object o : bases) {
            BaseEntry entry = (BaseEntry) o;
            // Every entry whose sound id maps to pendingSound starts a download, keyed by the
            // accent's enum name.
            if (SoundType.fromSoundId(this, entry.id) == pendingSound)
                startDownload("SOUND://" + pendingSound.name(), entry);
        }
        showProgress(true);
    }

    /**
     * Hides the accent's sounds, or shows them again.
     */
    void setSound(SoundType accent) {
        SettingsActivity.setSoundTypeHidden(this, accent, !SettingsActivity.isSoundTypeHidden(this, accent));
        updateState();
    }

    void updateState() {
        // Row types are 0 for each base, 1 and 2 for hiding UK and US, and 3 for the offer toggle;
        // onItemClick branches on them.
        List items = new ArrayList();
        for (Object o : bases) {
            BaseEntry entry = (BaseEntry) o;
            items.add(new SettingItem(getString(SOUND_NAMES[SoundType.fromSoundId(this, entry.id).ordinal()]),
                    getStateText(entry), 0));
        }
        items.add(new SettingItem(getString(R.string.setting_sound_hide_uk),
                getOnOff(SettingsActivity.isSoundTypeHidden(this, SoundType.SOUND_EN_UK)), 1));
        items.add(new SettingItem(getString(R.string.setting_sound_hide_us),
                getOnOff(SettingsActivity.isSoundTypeHidden(this, SoundType.SOUND_EN_US)), 2));
        items.add(new SettingItem(getString(R.string.setting_sound_offer),
                getOnOff(SettingsActivity.isSoundDownloadEnabled(this)), 3));
        listView.setAdapter(new SubtitleAdapter(this, items));
        // Visibility follows the loader thread, so a download started before a pause shows its bar
        // again on resume.
        showProgress(BaseLoader.isDownloadThreadRunning());
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        int type = ((SettingItem) parent.getItemAtPosition(position)).type;
        if (type == 0) {
            // Base rows come first, so for type 0 the position is also the index into bases.
            BaseEntry entry = (BaseEntry) bases.get(position);
            // Only a missing base is offered, and only while no download runs.
            if (!entry.isInstalled(this) && !BaseLoader.isDownloadThreadRunning()) {
                pendingSound = SoundType.fromSoundId(this, entry.id);
                openDialog(1, getString(R.string.setting_download_dialog_msg, getString(SOUND_NAMES[pendingSound.ordinal()]),
                        BaseLoader.getSizeName(entry.size)), new SoundDialogClickListener(this, 1));
            }
        } else if (type == 3) {
            SettingsActivity.setSoundDownloadEnabled(this, !SettingsActivity.isSoundDownloadEnabled(this));
            updateState();
        } else {
            // Type 1 gives values()[0] and type 2 gives values()[1], so those constants must stay
            // in the order of the UK and US rows.
            SoundType accent = SoundType.values()[type - 1];
            // Hiding asks first (dialog 2); showing again does not.
            if (SettingsActivity.isSoundTypeHidden(this, accent)) {
                setSound(accent);
            } else {
                pendingSound = accent;
                openDialog(2, getString(R.string.setting_sound_hide_dialog_msg), new SoundDialogClickListener(this, 2));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_download_activity);
        setTitle(R.string.setting_sound);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        progressHolder = new SoundProgressHolder(this, this);
        // updateState builds its rows from this same list every time.
        bases = BaseLoader.getInstance(this, PurchaseStateStore.isDisabled()).getEntriesByType(BaseType.SOUND);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts sent while paused are missed, so updateState reads the loader state again
        // here.
        registerReceiver(receiver, createDownloadFilter());
        updateState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
