/*
 * Gives every text view built through these constructors the typeface held by
 * ResourceRegistry.resources, and shares the static helper with the check box and radio button.
 * The helper does nothing while the registry is null, so a view made before that point keeps its
 * default face.
 */
package com.torvibex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.torvibex.exfiles.ResourceRegistry;

public class TextView extends android.widget.TextView {
	public TextView(Context context) {
		super(context);
		applyTypeface(this);
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(this);
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(this);
	}

	/**
	 * Gives the view the exfiles typeface once the registry holds its resources, keeping the style
	 * (bold, italic) the layout set.
	 */
	static void applyTypeface(android.widget.TextView view) {
		if (ResourceRegistry.resources != null) {
			Typeface current = view.getTypeface();
			// A view with no typeface yet counts as NORMAL; a bold one, for example, stays bold in
			// the registry's face.
			view.setTypeface(ResourceRegistry.resources.getTypeface(), current == null ? Typeface.NORMAL : current.getStyle());
		}
	}
}
