/*
 * Click listener that keeps one ProductFragment and passes it to the static
 * ProductFragment.launchApp on each tap.
 */
package com.torvibex.container;

import android.view.View;

final class LaunchAppListener implements View.OnClickListener {
	private ProductFragment fragment;
	
	LaunchAppListener(final ProductFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(View v) {
		// Hands the tap to ProductFragment.launchApp with the fragment this listener was built
		// for.
		ProductFragment.launchApp(this.fragment);
	}

}
