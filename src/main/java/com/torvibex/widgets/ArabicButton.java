package com.torvibex.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class ArabicButton extends android.widget.Button {
	public ArabicButton(Context context) {
		super(context);
	}

	public ArabicButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArabicButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
