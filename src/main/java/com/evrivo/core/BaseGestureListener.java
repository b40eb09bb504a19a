/*
 * A no-op base for gesture listeners: every callback does nothing, and those that return a value
 * return false. Subclasses override only what they need and reach the attached detector through
 * the target accessors.
 */
package com.evrivo.core;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrivo.oald.CurrentViewGestureDetector;

public abstract class BaseGestureListener implements GestureDetector.OnGestureListener{
	
	/**
	 * Assigned only through setTarget, so getTarget returns null until that is called.
	 */
	private CurrentViewGestureDetector target;

	public final void setTarget(CurrentViewGestureDetector target) {
		this.target = target;
	}

	public final CurrentViewGestureDetector getTarget() {
		return target;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
}
