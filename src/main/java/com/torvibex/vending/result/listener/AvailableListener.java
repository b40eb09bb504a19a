/*
 * Callback interface through which an AvailableResult is delivered to its receiver.
 */
package com.torvibex.vending.result.listener;

import com.torvibex.vending.result.AvailableResult;

public interface AvailableListener {
	void onAvailableResult(AvailableResult result);
}
