/*
 * Screen for choosing bases to download. onCreate builds one checked CheckBox per offered base,
 * each tagged with a CheckableLoadItem holding its total, downloaded and remaining sizes.
 * updateSelection sums the checked items into the size text. The forward button leads to
 * askToConfirmDownload, whose confirm listener calls confirmDownload. That method turns the
 * checked ids into DownloadData through DownloadDataProvider and starts the service.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.DictionaryLoader;
import com.evrivo.core.loadbase.BaseEntry;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;
import com.evrivo.core.loadbase.DownloadDataProvider;
import com.evrivo.core.loadbase.StorageType;
import com.evrivo.oald.billing.PurchaseStateStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the word and morphology bases that are not installed (all of them while the storage is
 * out), all checked. The button asks to confirm the size, then starts the download, opens the
 * progress screen and returns RESULT_OK.
 */
public class DownloadSelectedActivity extends ThemeActivity {
    /**
     * Extra of the loader's result broadcasts that names the base being downloaded.
     */
    public static final String EXTRA_DOWNLOADING_BASE = "downloading_base";

    private List<CheckableLoadItem> items = new ArrayList<CheckableLoadItem>();
    private TextView sizeText;
    private View forwardButton;
    /**
     * Sums over the checked items, recomputed as a whole by updateSelection; the confirm dialog
     * shows both.
     */
    private long selectedTotal;
    private long selectedRemaining;

    /**
     * Starts BaseLoaderService on the given DownloadData list.
     */
    public static void startDownload(Activity activity, ArrayList data) {
        // The list goes in as the EXTRA_DOWNLOAD_DATA extra that BaseLoaderService reads on start.
        activity.startService(new Intent(activity, BaseLoaderService.class)
                .putParcelableArrayListExtra(BaseLoaderService.EXTRA_DOWNLOAD_DATA, data));
    }

    static void askToConfirmDownload(DownloadSelectedActivity activity) {
        BaseLoader.showDownloadDialog(activity, new DownloadConfirmListener(activity),
                activity.selectedRemaining, activity.selectedTotal);
    }

    static void confirmDownload(DownloadSelectedActivity activity) {
        // Collects ids in the order the items were listed.
        List ids = new ArrayList();
        for (CheckableLoadItem item : activity.items) {
            if (item.checked)
                ids.add(item.id);
        }
        // Copied into an ArrayList because putParcelableArrayListExtra requires one.
        startDownload(activity, new ArrayList(new DownloadDataProvider(activity)
                .getDataForNames(ids, PurchaseStateStore.isDisabled())));
        // Opens the progress screen before finishing, so it replaces this one.
        activity.startActivity(BaseLoader.createDownloadProgressIntent(activity));
        activity.setResult(RESULT_OK);
        activity.finish();
    }

    /**
     * Sums the checked bases; the button works only while one is checked.
     */
    void updateSelection() {
        selectedTotal = 0;
        selectedRemaining = 0;
        for (CheckableLoadItem item : items) {
            if (item.checked) {
                selectedTotal += item.totalSize;
                // Example: a 100 MB base with 40 MB already in its temp file adds 100 to the total
                // and 60 to the remaining size.
                selectedRemaining += item.remainingSize;
            }
        }
        sizeText.setText(getString(R.string.shdd_not_base_text_ota_bottom,
                BaseLoader.getSizeName(selectedRemaining), BaseLoader.getSizeName(selectedTotal)));
        // A checked base whose size is zero still leaves the button off.
        forwardButton.setEnabled(selectedTotal > 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_selected_activity);
        sizeText = (TextView) findViewById(R.id.text_selected_size);
        forwardButton = findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(new DownloadForwardClickListener(this));
        LinearLayout list = (LinearLayout) findViewById(R.id.list);
        // With the external storage out no base opens, not even one in the app.
        boolean noStorage = DictionaryLoader.isExternalStorageOut();
        // Mask 3: words and morphology bases.
        for (Object o : BaseLoader.getInstance(this, PurchaseStateStore.isDisabled()).getEntriesByTypeMask(3)) {
            BaseEntry entry = (BaseEntry) o;
            // Installed bases are skipped unless the storage is out, in which case every base is
            // offered again.
            if (entry.isInstalled(this) && !noStorage)
                continue;
            CheckableLoadItem item = new CheckableLoadItem(entry);
            item.checked = true;
            item.totalSize = entry.size;
            // A temp file left by an earlier run is resumed, not fetched again.
            item.downloadedSize = BaseLoader.getFileSize(BaseLoader.getEntryPath(this, entry, StorageType.TMP));
            item.remainingSize = item.totalSize - item.downloadedSize;
            CheckBox box = new CheckBox(this);
            box.setText(getString(R.string.shdd_not_base_check_pictures, BaseLoader.getSizeName(item.totalSize)));
            box.setChecked(true);
            // The item is stored as the box's tag, so a listener that receives the box can reach
            // it.
            box.setTag(item);
            box.setOnCheckedChangeListener(new ItemCheckedListener(this));
            list.addView(box);
            items.add(item);
        }
        // Runs once after the list is built, so the size text and button match the all-checked
        // start.
        updateSelection();
    }
}
