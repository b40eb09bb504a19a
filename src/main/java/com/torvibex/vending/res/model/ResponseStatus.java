/*
 * Mutable holder of a store call's error. logError writes both values to the error log and prints
 * null when no error text was set.
 */
package com.torvibex.vending.res.model;

import android.util.Log;

/**
 * Status code and error text of one store call. The code is 0 until set.
 */
public final class ResponseStatus {
	private int errorCode = 0;
	private String errorString = null;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	public void logError() {
		Log.e("shdd", "IAP error " + errorCode + ": " + errorString);
	}
}
