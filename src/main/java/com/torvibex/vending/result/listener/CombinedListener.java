/*
 * Callback interface through which a CombinedResult is delivered to its receiver.
 */
package com.torvibex.vending.result.listener;

import com.torvibex.vending.result.CombinedResult;

public interface CombinedListener {
	void onCombinedResult(CombinedResult result);
}
