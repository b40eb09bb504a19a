/*
 * Opens the stored URL with an ACTION_VIEW intent when the view is clicked, starting the activity
 * from the context of the AdLoadTask's adsView.
 */
package com.evrivo.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AdClickListener implements View.OnClickListener {
    
    private AdLoadTask adTask;
    private String url;
    
    AdClickListener(AdLoadTask adTask, String url) {
        this.adTask = adTask;
        this.url = url;
    }
    
    @Override
    public final void onClick(final View v) {
        this.adTask.adsView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.url)));
    }

}
