// Stands in for the Google Play purchase screen that getBuyIntent hands out. It shows nothing and
// answers at once with what BillingServiceStandIn put in its intent: "cancelled" (RESPONSE_CODE 1),
// or, when a test approved purchases, RESPONSE_CODE 0 with INAPP_PURCHASE_DATA.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BuyScreenStandIn extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int code = getIntent().getIntExtra("RESPONSE_CODE", BillingServiceStandIn.RESULT_USER_CANCELED);
        setResult(code == BillingServiceStandIn.RESULT_OK ? RESULT_OK : RESULT_CANCELED, new Intent().putExtras(getIntent()));
        finish();
    }
}
