/*
 * Owns the sound download progress panel inside the host activity, and wires its cancel button to
 * SoundCancelClickListener. SettingsSoundActivity shows or hides the panel, and DownloadReceiver
 * feeds progress into updateProgress.
 */
package com.evrivo.oald.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

final class SoundProgressHolder {
    final SettingsSoundActivity activity;
    Activity host;
    private View progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;

    public SoundProgressHolder(SettingsSoundActivity activity, Activity host) {
        this.activity = activity;
        this.host = host;
        progressLayout = host.findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) host.findViewById(R.id.progress_bar);
        progressText = (TextView) host.findViewById(R.id.progress_text);
        host.findViewById(R.id.btn_cancel).setOnClickListener(new SoundCancelClickListener(this));
    }

    public final void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Showing the panel resets the bar to an indeterminate state with zero progress and blank
        // text.
        if (visible) {
            progressBar.setIndeterminate(true);
            progressBar.setProgress(0);
            progressText.setText("");
            // The info line is filled only while a base is downloading. Otherwise it keeps its
            // earlier text.
            String uid = SettingBaseActivity.getDownloadingBase(host);
            if (uid != null) {
                ((TextView) host.findViewById(R.id.info_text)).setText(activity.getInfoText(uid));
            }
        }
    }

    public final void updateProgress(long total, long current) {
        // A total of -1 means the size is unknown, so the bar spins.
        progressBar.setIndeterminate(total == -1);
        progressBar.setMax((int) total);
        progressBar.setProgress((int) current);
        // Integer percent: a current of 300 with a total of 1200 gives 30000 / 1200 = "25%". A
        // total of 0 or less shows no text.
        progressText.setText(total <= 0 ? "" : current * 100 / total + "%");
    }
}
