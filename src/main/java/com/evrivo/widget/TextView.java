/*
 * Each constructor applies the asset font with the textStyle read from XML and registers a
 * TextChangeWatcher; both setText and later edits pass the text to TextViewHelper.applyText.
 */
package com.evrivo.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.evrivo.oald.util.TextViewHelper;

/** TextView со шрифтом DejaVuSans из ассетов */
public class TextView extends android.widget.TextView {
	public TextView(Context context) {
		super(context);
		applyFont(null, this, getContext());
	}

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(attrs, this, getContext());
	}

	public TextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(attrs, this, getContext());
	}
	
	private static void applyFont(AttributeSet attrs, android.widget.TextView textView, Context context) {
        int style = 0;
        if (attrs != null) {
            String name = "textStyle";
            String namespace = "http://schemas.android.com/apk/res/android";
            // Reads android:textStyle as an int; it stays 0, the normal style, when the attribute
            // is absent or when attrs is null for a view built in code.
            style = attrs.getAttributeIntValue(namespace, name, 0);
        }
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        textView.setTypeface(tf, style);		
        
        // обрабатывать текст при каждом его изменении
        textView.addTextChangedListener(new TextChangeWatcher(textView));
	}
    
    @Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		// A null text is passed on as an empty string, so applyText always receives a non-null
		// value.
		TextViewHelper.applyText(this, text == null ? "" : text.toString());
	}	
}
