/*
 * A single link of a billing flow, started by calling execute.
 */
package com.torvibex.vending.billing;

public interface BillingStep {
	public void execute();
}
