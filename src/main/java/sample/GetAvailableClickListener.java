package sample;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.torvibex.vending.res.ResourceIds;

final class GetAvailableClickListener implements View.OnClickListener {
	
	private ContainerActivity activity;
	
	GetAvailableClickListener(ContainerActivity activity) {
		this.activity = activity;
	}	

	/**
	 * The timeout is set before the request so that it applies to it. The activity is passed as an
	 * AvailableListener, and onAvailableResult hides the progress again.
	 */
	@Override
	public void onClick(final View view) {
		Log.i("shdd","*** getAvaliableIAP *** ");
		((ProgressBar)activity.findViewById(ResourceIds.dialogIconId)).setVisibility(View.VISIBLE);
		activity.billing.setTimeout(20);
		activity.billing.startPurchase("100000101156", activity);
	}
}
