/*
 * Replaces the back key's default action: key-down is consumed, and key-up asks the tab parent to
 * return to the main screen.
 */
package com.evrivo.oald;

import android.view.KeyEvent;

import com.evrivo.core.AppHelper;

public class BackToMainActivity extends ThemeActivity 
{
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		
		return super.onKeyDown(keyCode, event);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			AppHelper.getTabParent(this).returnToMain();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}
}
