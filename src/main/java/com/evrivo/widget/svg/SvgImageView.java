/*
 * Sizes itself to the offered width and derives its height from that width.
 */
package com.evrivo.widget.svg;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SvgImageView extends ImageView {

	public SvgImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SvgImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getDrawable() != null) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Keeps the drawable's aspect ratio: width 600 with a 200x100 drawable gives
			// 600*100/200 = 300; multiplying first keeps integer precision.
			int height = width * getDrawable().getIntrinsicHeight()
					/ getDrawable().getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Without a drawable the height is a third of the width, so 600 gives 200.
			int height = width / 3;
			setMeasuredDimension(width, height);
		}
	}
}
