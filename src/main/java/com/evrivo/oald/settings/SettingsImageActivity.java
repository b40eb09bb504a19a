/*
 * Picture settings with one row per picture base (type 0) and a hide row (type 1). A download runs
 * offerDownload, then dialog 1 and ImageDialogClickListener, then onConfirmed and startDownload.
 * While the screen is resumed, the loader's broadcasts move the progress bar and end in the result
 * dialog through onDownloadEvent. Showing pictures applies at once, while hiding them waits for
 * dialog 2.
 */
package com.evrivo.oald.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.BaseType;
import com.evrivo.oald.ActivityKind;
import com.evrivo.oald.LaunchApplication;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture settings: the picture base (offered for download while missing) and whether entries
 * hide their pictures. Opened with kind DOWNLOAD_IMAGE_ACTIVITY it offers the download at once.
 */
public class SettingsImageActivity extends SettingBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The last broadcast of the loader other than progress.
     */
    Intent resultIntent;
    /**
     * Set to 1 before dialog 2 opens, as the mode its listener is to apply.
     */
    int pendingMode;
    private ImageProgressHolder progressHolder;
    private ListView listView;
    /**
     * The picture bases from the loader. offerDownload and onConfirmed use only the first, so the
     * list must not be empty.
     */
    private List bases;

    /**
     * As DownloadReceiver does for the sound screen.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BaseLoaderService.ACTION_PROGRESS)) {
                // Missing extras count as 0.
                progressHolder.updateProgress(intent.getLongExtra("total", 0), intent.getLongExtra("current", 0));
            } else {
                // Stored before onDownloadEvent, because getResultText reads it from there.
                resultIntent = intent;
                onDownloadEvent(intent.getAction());
            }
        }
    };

    /**
     * Mode 1 hides the pictures in entries (the same setting as in "My view"), 0 shows them.
     * apply also shows the change on the screen.
     */
    static void setMode(SettingsImageActivity activity, int mode, boolean apply) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(SettingsActivity.VIEW_KEYS[1], mode == 1).commit();
        // Marks the change for the article page, whether or not it is shown here.
        SettingsActivity.setPendingChange(activity);
        if (apply)
            activity.updateState();
    }

    private static boolean isHidden(Context context) {
        // Defaults to true, so pictures count as hidden until the user sets them.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsActivity.VIEW_KEYS[1], true);
    }

    void showProgress(boolean visible) {
        progressHolder.setProgressVisible(visible);
    }

    void onDownloadEvent(String action) {
        // A change of bases refreshes the images and the rows but opens no dialog.
        if (action.equals(BaseLoaderService.ACTION_BASES_CHANGED)) {
            // Articles take a new base at once.
            ((LaunchApplication) getApplication()).getAppHolder().initImages(false);
            updateState();
            return;
        }
        // Every outcome ends the progress display, and a cancel ends it without a dialog.
        showProgress(false);
        if (!action.equals(BaseLoaderService.ACTION_CANCELLED)) {
            // Completed gives dialog 4 and failed gives dialog 3 with its retry.
            int what = action.equals(BaseLoaderService.ACTION_COMPLETED) ? 4 : 3;
            openDialog(what, getResultText(resultIntent), new ImageDialogClickListener(this, what));
        }
    }

    /**
     * Only a missing base is offered, and only while no download runs.
     */
    private void offerDownload() {
        BaseEntry entry = (BaseEntry) bases.get(0);
        // Checking for a running download keeps a second one from being offered over it.
        if (!entry.isInstalled(this) && !BaseLoader.isDownloadThreadRunning())
            openDialog(1, getString(R.string.image_download_dialog_msg, BaseLoader.getSizeName(entry.size)),
                    new ImageDialogClickListener(this, 1));
    }

    void onConfirmed() {
        BaseEntry entry = (BaseEntry) bases.get(0);
        startDownload("IMAGE://" + entry.id, entry);
        showProgress(true);
    }

    void updateState() {
        List items = new ArrayList();
        for (Object o : bases) {
            items.add(new SettingItem(getString(R.string.setting_image), getStateText((BaseEntry) o), 0));
        }
        items.add(new SettingItem(getString(R.string.setting_image_hide), getOnOff(isHidden(this)), 1));
        listView.setAdapter(new SubtitleAdapter(this, items));
        // Visible while a loader thread runs, so returning mid-download shows the bar again.
        showProgress(BaseLoader.isDownloadThreadRunning());
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (((SettingItem) parent.getItemAtPosition(position)).type == 0) {
            offerDownload();
        } else if (isHidden(this)) {
            // Showing pictures again needs no confirmation.
            setMode(this, 0, true);
        } else {
            // Hiding asks first (dialog 2).
            pendingMode = 1;
            openDialog(2, getString(R.string.setting_image_hide_dialog_msg), new ImageDialogClickListener(this, 2));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_download_activity);
        setTitle(R.string.setting_image);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        progressHolder = new ImageProgressHolder(this, this);
        // Fetched once, so updateState lists the same entries and asks each one whether it is
        // installed.
        bases = BaseLoader.getInstance(this, PurchaseStateStore.isDisabled()).getEntriesByType(BaseType.IMAGE);
        // Opened for a download, the screen offers it at once.
        if (ActivityKind.DOWNLOAD_IMAGE_ACTIVITY.name().equals(getIntent().getStringExtra("kind")))
            offerDownload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Broadcasts arrive only while the screen is resumed, and updateState then brings the rows
        // and the progress bar up to date.
        registerReceiver(receiver, createDownloadFilter());
        updateState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume.
        unregisterReceiver(receiver);
    }
}
