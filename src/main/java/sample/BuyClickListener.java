/*
 * Shows the activity's progress bar and starts a group purchase with the activity as listener; the
 * activity's result callbacks hide the progress bar again.
 */
package sample;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.torvibex.vending.res.ResourceIds;

final class BuyClickListener implements View.OnClickListener {
	
	private ContainerActivity activity;
	
	BuyClickListener(ContainerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		Log.i("shdd", "*** buyOneItem *** ");
		((ProgressBar)activity.findViewById(ResourceIds.dialogIconId)).setVisibility(View.VISIBLE);
		activity.billing.startPurchaseForGroup("100000101156", "000001005981", activity);
	}	
}
