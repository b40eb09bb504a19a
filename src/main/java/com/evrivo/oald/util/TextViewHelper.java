/*
 * Holds a text hook for TextView; applyText has an empty body, so it leaves every view unchanged.
 */
package com.evrivo.oald.util;

import android.widget.TextView;

public final class TextViewHelper
{
	/**
	 * Runs after every setText and every edit of com.evrivo.widget.TextView, so it must never call
	 * setText. The platform already shapes the text and lays it out in its own direction, so the
	 * view is left as it is.
	 */
	public static void applyText(TextView textView, String text)
	{
	}
}
