/*
 * Platform Button that calls this package's TextView.applyTypeface in all three constructors, so
 * buttons inflated from layouts and buttons built in code get the same typeface.
 */
package com.torvibex.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ArabicButton extends android.widget.Button {
	public ArabicButton(Context context) {
		super(context);
		TextView.applyTypeface(this);
	}

	public ArabicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView.applyTypeface(this);
	}

	public ArabicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TextView.applyTypeface(this);
	}
}
