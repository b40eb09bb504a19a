/*
 * Adds nothing to TranslateActivity; onCreate only forwards to the parent.
 */
package com.evrivo.oald;

import android.os.Bundle;

public class AdditionalActivity extends TranslateActivity
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
