/*
 * Progress screen for base downloads. It reads every number from the current intent, which
 * onNewIntent replaces, and onResume refreshes the numbers and the button label. The button goes
 * through confirmStopOrClose: while the loader thread runs it shows a stop dialog whose positive
 * button cancels, and otherwise it closes the screen. The error receiver is registered only
 * between onResume and onPause.
 */
package com.evrivo.oald;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.loadbase.BaseLoader;
import com.evrivo.core.loadbase.BaseLoaderService;

/**
 * Shows the base download as of the intent that opened it (the notification passes "total",
 * "current", "speed" and "timeLeft"). The button offers to stop a running download, or closes the
 * screen when none runs. A loader error replaces the screen's dialog with an error dialog.
 */
public class DownloadProgressActivity extends ThemeActivity {
    Dialog stopDialog;
    Dialog errorDialog;
    private DownloadReceiver receiver = new DownloadReceiver(this);
    private ProgressBar progressBar;
    private TextView progressText;
    private Button actionButton;

    /**
     * Null-safe dismiss that skips dialogs that are already closed.
     */
    static void closeDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    static void confirmStopOrClose(DownloadProgressActivity activity) {
        if (BaseLoader.isDownloadThreadRunning()) {
            // Dismissing the previous stop dialog first keeps at most one on screen after repeated
            // clicks.
            closeDialog(activity.stopDialog);
            activity.stopDialog = new AlertDialog.Builder(activity)
                    .setMessage(R.string.download_stop_confirm)
                    .setPositiveButton(R.string.shdd_not_base_stop, new DownloadCancelListener(activity))
                    .setNegativeButton(R.string.shdd_not_base_cancel, null)
                    .show();
        } else {
            activity.finish();
        }
    }

    void updateState() {
        actionButton.setText(BaseLoader.isDownloadThreadRunning() ? R.string.shdd_not_base_stop : R.string.shdd_not_base_ok);
    }

    void refreshProgress() {
        Intent intent = getIntent();
        long total = intent.getLongExtra("total", 0);
        long current = intent.getLongExtra("current", 0);
        // The multiply is done in long before the divide; for example, 750 of 3000 gives 75. A
        // zero total shows 0 instead of dividing by zero.
        progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        progressText.setText(getString(R.string.download_base_size_left, BaseLoader.getSizeName(current), BaseLoader.getSizeName(total))
                + "\n" + getString(R.string.download_base_run_full, BaseLoader.getSizeName(intent.getDoubleExtra("speed", 0)),
                BaseLoader.formatDuration(intent.getLongExtra("timeLeft", 0))));
    }

    void cancelDownload() {
        // Sends the cancel flag to the service, which stops a running download or, when none runs,
        // stops itself.
        startService(new Intent(this, BaseLoaderService.class).putExtra("cancel", true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress_activity);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        actionButton = (Button) findViewById(R.id.btn_cancel);
        actionButton.setOnClickListener(new DownloadClickListener(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent and refreshProgress
        // would show stale numbers.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ACTION_ERROR is the same action as ACTION_FAILED, so this receives failures.
        registerReceiver(receiver, new IntentFilter(BaseLoaderService.ACTION_ERROR));
        updateState();
        refreshProgress();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }
}
