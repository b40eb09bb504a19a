package sample;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.torvibex.vending.res.ResourceIds;

final class GetPurchasedClickListener implements View.OnClickListener {
	
	private ContainerActivity activity;
	
	GetPurchasedClickListener(ContainerActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Shows progress before starting the update. The activity is passed as a ListListener,
	 * so the reply reaches onListResult.
	 */
	@Override
	public void onClick(final View view) {
		Log.i("shdd","*** getPurchasedIAP *** ");
		((ProgressBar)activity.findViewById(ResourceIds.dialogIconId)).setVisibility(View.VISIBLE);
		activity.billing.startUpdate("100000101156", activity);
	}
}
