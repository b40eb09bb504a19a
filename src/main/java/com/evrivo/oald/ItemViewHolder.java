/*
 * Looks up and keeps the title, date and read-indicator views of one list item view.
 */
package com.evrivo.oald;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

public final class ItemViewHolder {
    TextView titleView;
    TextView dateView;
    ImageView indicatorView;

    public ItemViewHolder(View view) {
        super();
        this.titleView = (TextView) view.findViewById(R.id.title);
        this.dateView = (TextView) view.findViewById(R.id.date);
        this.indicatorView = (ImageView) view.findViewById(R.id.indicator_read);
        // Title and date are required, and the constructor throws IllegalArgumentException if
        // either is missing; the read indicator may be null.
        if (this.titleView != null && this.dateView != null) {
            return;
        }
        throw new IllegalArgumentException("View must contain text view's with id 'title' and 'date'");
    }
}
