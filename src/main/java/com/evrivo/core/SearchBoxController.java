/*
 * Sets up the activity's search EditText. It hides the field and posts a ShowFieldRunnable that
 * later makes the field visible and focuses it. Touches go through a GestureDetector, so a single
 * tap near the right edge clears the text. Callers attach the IME action listener and text
 * watchers through this class and show or hide the keyboard. Showing is delayed by posting a
 * ShowKeyboardRunnable to the same Handler.
 */
package com.evrivo.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.oxford.oald.common.gp.R;

/**
 * Controller which defines the behavior of search input box
 *
 */
public final class SearchBoxController implements GestureDetector.OnGestureListener {
    /**
     * Width in pixels of the tap zone at the field's right edge, 40 dp scaled by the display
     * density.
     */
    private final int clearButtonSize;
	EditText inputField;
	Activity activity;
	
	/**
	 * Bound to the creating thread's looper; both posted runnables go through it, so they run only
	 * after the constructor has returned.
	 */
	private Handler handler = new Handler();
	
	public SearchBoxController(Activity activity) {
		this.activity = activity;
		
		inputField = (EditText)this.activity.findViewById(R.id.input);
        final float scale = this.activity.getResources().getDisplayMetrics().density;
        // At density 2.0 this gives 80 px.
        clearButtonSize = (int)(40 * scale);               
		/* Сначала поле помечается видимым
		 * и только потом на поле устанавливается фокус.
		 */
		inputField.setVisibility(View.INVISIBLE);
		handler.post(new ShowFieldRunnable(this));
		
	    final GestureDetector detector = new GestureDetector(this.activity, this);
	    // catching clear button clicks
	    inputField.setTypeface(AppHelper.getFont(this.activity));
        inputField.setOnTouchListener(new TouchForwarder(detector));
	}
	
	public final void showKeyboardDelayed(EditText v) {
        handler.postDelayed(new ShowKeyboardRunnable(this, v), 150);
	}
	
	public final void setActionListener(final SearchActionListener listener) {
        inputField.setOnEditorActionListener(new EditorActionAdapter(listener));
	}
	
	public final void addTextChangedListener(final TextWatcher textWatcher) {
	    inputField.addTextChangedListener(textWatcher);
	}
		
	public final void hideKeyboard(EditText v) {
		// Null views are skipped.
		if (v != null) {
		    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	public final EditText getEditText() {
	    return inputField;
	}
	
    @Override
    public final boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent e) {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent e) {
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // With width 500 and a tap at x 450 the distance is 50, below 80 at density 2, so
        // non-empty text is cleared.
        if((int)(inputField.getWidth() - e.getX()) < clearButtonSize) {
            if(!TextUtils.isEmpty(inputField.getText().toString())) {
                inputField.setText("");
            }
        }
        return true;
    }
}
