/*
 * Callback interface through which a VerifyResult is delivered to its receiver.
 */
package com.torvibex.vending.result.listener;

import com.torvibex.vending.result.VerifyResult;

public interface VerifyListener {
	void onVerifyResult(VerifyResult result);
}
