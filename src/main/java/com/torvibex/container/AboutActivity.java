/*
 * Shows the about layout with an Up button in the action bar on Honeycomb and later. Pressing Up
 * finishes the screen, and other menu items get the default handling.
 */
package com.torvibex.container;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;

public class AboutActivity extends FragmentActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mabout_activity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        final TextView title = (TextView) findViewById(R.id.title);
        // Layouts that contain a title view show the heading there. Otherwise the heading is set
        // as the action bar title.
        if (title != null) {
            title.setText(R.string.main_menu_about);
        } else {
            getActionBar().setTitle(R.string.main_menu_about);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
