package sample;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.torvibex.vending.res.ResourceIds;

final class GetPurchasedAndAvailableClickListener implements View.OnClickListener {
	
	private ContainerActivity activity;
	
	GetPurchasedAndAvailableClickListener(ContainerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Queries purchased and available products together. Passed as a CombinedListener, the
	 * activity receives both lists in onCombinedResult.
	 */
	@Override
	public void onClick(final View view) {
		Log.i("shdd","*** getPurchasedAndAvailableIAP *** ");
		((ProgressBar)activity.findViewById(ResourceIds.dialogIconId)).setVisibility(View.VISIBLE);
		activity.billing.startProductQuery("100000101156", activity);
	}
}
