/*
 * Overrides the registration-form hook to open RealStartTranslateActivity, passing along all
 * extras of the launching intent.
 */
package com.evrivo.oald;

import android.content.Intent;

public class StartTranslateActivity extends RegistrationBaseActivity
{

    @Override
    protected final void showRegistrationForm()
    {
        Intent intent = new Intent(this, RealStartTranslateActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
