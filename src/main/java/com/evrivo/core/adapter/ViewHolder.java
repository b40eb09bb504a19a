/*
 * Holds up to four text views of a list row, so they are looked up once per view. The fields are
 * package-private and read by the adapters' bind code.
 */
package com.evrivo.core.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;

/**
 * Temporarily stores references to the views, improves list performance
 *
 */

public final class ViewHolder {
    TextView primaryView;
    TextView secondaryView;
    TextView tertiaryView;
    TextView quaternaryView;
    /**
     * Leaves all fields null; SectionedWordAdapter uses it for separator rows and sets only
     * primaryView.
     */
    public ViewHolder() {
        //default constructor
    }
    public ViewHolder(Context context,View view) {
    	this(context, 
    			(TextView)view.findViewById(R.id.text1),
                (TextView)view.findViewById(R.id.text2),
                (TextView)view.findViewById(R.id.text3),
                (TextView)view.findViewById(R.id.text4));
    }
    public ViewHolder(Context context, TextView text1, TextView text2, TextView text3, TextView text4) {
        this.primaryView = text1;
        this.secondaryView = text2;
        this.tertiaryView = text3;
        this.quaternaryView = text4;
        // All four views must be non-null, because each gets the app font here.
        text1.setTypeface(AppHelper.getFont(context));
        text2.setTypeface(AppHelper.getFont(context));
        text3.setTypeface(AppHelper.getFont(context));
        text4.setTypeface(AppHelper.getFont(context));
    }
}
