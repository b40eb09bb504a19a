/*
 * Renders styled text into one bitmap per laid-out line, using a typeface loaded once from the
 * app's assets. init must run before getInstance returns a renderer. Later init calls keep the
 * typeface but refresh the display density that getScale reports.
 */
package com.evrivo.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Utility class for rendering the text to the picture
 * 
 * 
 */

public final class TextRenderer {

	private static TextRenderer instance;
	private Typeface typeface;
	private float density;

	private TextRenderer(Typeface typeface) {
		this.typeface = typeface;
	}

	public static TextRenderer getInstance() {
		return instance;
	}

	public static void init(Context context) {
		if (instance == null) {
			AssetManager assets = context.getAssets();
			Typeface tf = Typeface.createFromAsset(assets, "fonts/DejaVuSans.ttf");
			instance = new TextRenderer(tf);
		}
		instance.density = context.getResources().getDisplayMetrics().density;
	}

	public final List<Bitmap> renderLines(Spannable spannable, float fontSize, int maxWidth) {

		int flags = Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG;
		// Any UnderlineSpan turns on underlining for the whole paint, not just the spanned text.
		UnderlineSpan[] links = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
		if(links != null && links.length > 0){
			flags |= Paint.UNDERLINE_TEXT_FLAG;
		}
		TextPaint paint = new TextPaint(flags);
		
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);
		StaticLayout layout = new StaticLayout(spannable, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL,
				1f, 0f, false);

		List<Bitmap> lines = new ArrayList<Bitmap>();

		int w = layout.getWidth();
		int h = layout.getHeight();
		// An empty layout yields an empty list, since a bitmap needs positive dimensions.
		if(w <= 0 || h <= 0){
			return lines;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		layout.draw(canvas);

		for (int i = 0, len = layout.getLineCount(); i < len; i++) {
			Rect rect = new Rect();
			layout.getLineBounds(i, rect);
			// Each crop spans the line's vertical bounds and its drawn width rounded up, so 120.3
			// pixels gives 121; lines with zero width or height are skipped.
			int lineW = (int) Math.ceil(layout.getLineMax(i));
			int lineH = rect.height();
			if(lineW > 0 && lineH > 0){
				lines.add(Bitmap.createBitmap(bitmap, rect.left, rect.top, lineW, lineH));
			}
		}
		
		// The whole-text bitmap is recycled once every line has been cut from it.
		bitmap.recycle();
		
		return lines;
	}

	public final float getScale() {
		return density;
	}
}
