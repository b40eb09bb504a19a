/*
 * Callback interface through which a ListResult is delivered to its receiver.
 */
package com.torvibex.vending.result.listener;

import com.torvibex.vending.result.ListResult;

public interface ListListener {
	void onListResult(ListResult result);
}
