/*
 * A RadioButton whose three standard constructors each pass the new view to
 * TextView.applyTypeface, so it takes the shared registry typeface while keeping its text style.
 */
package com.torvibex.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton {
	public RadioButton(Context context) {
		super(context);
		TextView.applyTypeface(this);
	}

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView.applyTypeface(this);
	}

	public RadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TextView.applyTypeface(this);
	}
}
