/*
 * Base activity that hides the title bar and, on resume, recolors known background views only when
 * HelpPageLoader's theme differs from the one last applied.
 */
package com.evrivo.oald;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.HelpPageLoader;
import com.evrivo.core.Theme;

public class ThemeActivity extends Activity
{
    
    private Theme appliedTheme;

    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        // Window features must be requested before content is set, so subclasses call
        // setContentView after this.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void onResume()
    {
        super.onResume();
        
        boolean shouldForceChange = HelpPageLoader.getTheme(this) != appliedTheme;
        if (shouldForceChange) {
            int color = HelpPageLoader.getThemeColor(this);
            if(findViewById(R.id.parentFon) != null) {
            	findViewById(R.id.parentFon).setBackgroundColor(color);
            }
            if( findViewById(R.id.translate_web) != null) {
            	findViewById(R.id.translate_web).setBackgroundColor(color);
            }
            appliedTheme = HelpPageLoader.getTheme(this);
        }
    }

    public boolean onSearchRequested() {
        return false;
    }
    
    /**
     * Sets text on the layout's own title view instead of the window title; with no such view the
     * call does nothing.
     */
    public void setTitle(int resId) {
    	if(findViewById(R.id.title) != null) {
    		TextView title = (TextView)findViewById(R.id.title);
    		title.setText(resId);
    	}
    }
}
