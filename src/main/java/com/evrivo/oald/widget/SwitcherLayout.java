/*
 * A LinearLayout that reads touch gestures for two purposes: horizontal swipes are reported to a
 * SwitcherListener, and vertical drags move a clamped scroll offset. resetDrag arms the state. The
 * next trackDrag call locks the gesture as horizontal or vertical, and later calls update either
 * the swipe distance or the offset. detectHorizontalFling reports a qualifying swipe together with
 * the last tracked horizontal distance. Every intercepted event is first fed to the gesture
 * detector set from outside. Once a horizontal drag has been tracked, the release is intercepted.
 */
package com.evrivo.oald.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SwitcherLayout extends LinearLayout {

    private SwitcherListener switchListener;

    /**
     * Used as bit flags. It is 0 at start, 1 after resetDrag (waiting for a direction), 32 when
     * locked vertical and 64 when locked horizontal. In state 0, trackDrag changes nothing.
     */
    private int dragState = 0;

    private int scrollOffset = 0;

    /**
     * Upper bound for scrollOffset.
     */
    private int maxScrollOffset = 420;

    /**
     * Snapshot of scrollOffset taken when the direction locks. Each vertical step adds its dY to
     * this value rather than to the running offset.
     */
    private int dragStartOffset;

    /**
     * Sign of the last nonzero dX: 1 when the finger is left of the start point, -1 when right.
     */
    private int lastDirection;

    /**
     * The dX of the previous horizontal step, kept for comparison with the next one.
     */
    private int lastDeltaX;

    /**
     * Horizontal displacement start.x minus current.x, so it is positive when the finger moved
     * left. It is reported on a fling and then zeroed.
     */
    private int dragDistance;

    private GestureDetector gestureDetector;

    /**
     * Set true by any horizontal step. It makes ACTION_UP be intercepted, and is cleared by
     * resetDrag and ACTION_CANCEL.
     */
    private boolean swipeConsumed;

    public SwitcherLayout(Context context) {
        super(context);
    }

    public SwitcherLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Определяет параметры Fling жеста и вызывает соответсвующий событию
     * метод.
     *
     * @param e1 - начало жеста
     * @param e2 - конец жеста
     */
    public final void detectHorizontalFling(MotionEvent e1, MotionEvent e2) {

        // The sign is the reverse of trackDrag's dX. Example: e1.x 300, e2.x 200, vertical change
        // 30 gives width -100. Since 100 ≥ 50 and 100 > 30, onSwitch(true, dragDistance) is
        // called, as -100 ≤ 0.
        int swipeWidth = (int) (e2.getX()) - (int) (e1.getX());
        int swipeHeight = Math.abs((int) (e2.getY()) - (int) (e1.getY()));
        int absSwipeWidth = Math.abs(swipeWidth);
        if ((absSwipeWidth >= 50) && (absSwipeWidth > swipeHeight)) {

            if (switchListener != null) {
                // The int distance is widened to the listener's float parameter.
                switchListener.onSwitch(swipeWidth <= 0, dragDistance);
            }

            // Zeroed whenever the fling qualifies, even when no listener is set.
            dragDistance = 0;
        }
    }

    /**
     * Отслеживает переход состояния драга: определяет направление
     * (горизонтальное или вертикальное) и обновляет смещение.
     *
     * @param start   - начальное событие
     * @param current - текущее событие
     */
    public final void trackDrag(MotionEvent start, MotionEvent current) {
        // dX and dY are start minus current, so moving left or up gives positive values.
        int dX = (int) start.getX() - (int) current.getX();
        int dY = (int) start.getY() - (int) current.getY();
        /**
         * В ожидании события определения направления драга инициализируем режим
         */
        if (dragState == 1) {
            int absX = Math.abs(dX);
            int absY = Math.abs(dY);

            // Taken on the locking call so the new drag starts from the current offset with no
            // direction history.
            dragStartOffset = scrollOffset;
            lastDeltaX = 0;
            lastDirection = 0;

            // absY is doubled in place, so horizontal wins only when |dX| >= 2|dY|. dX 30 with dY
            // 20 gives vertical; dX 30 with dY 10 gives horizontal.
            if (absX < (absY *= 2)) {
                dragState = 32;
            } else {
                dragState = 64;
                // Records the first displacement at once, so a fling right after locking already
                // has a distance.
                dragDistance = dX;
            }
        } else {
            // Reached only for states other than 1. A vertical lock skips this block and is
            // handled below.
            if ((dragState & 64) != 0) {
                dragDistance = dX;
                int curDir = 0;
                if (dX != 0) {
                    curDir = (dX > 0 ? 1 : -1);
                    if (curDir != lastDirection) {
                        lastDirection = curDir;
                    }
                }

                if (dX >= 50) {
                    if (lastDeltaX < 50) {
                    }
                } else if (dX <= -50) {
                    if (lastDeltaX > -50) {
                    }
                } else if (lastDeltaX < 50) {
                }

                lastDeltaX = dX;
                // Any horizontal movement marks the gesture so the layout will take the release.
                swipeConsumed = true;
            }
        }

        // Also runs on the locking call itself. Example: dragStartOffset 100 and dY 40 give 140. A
        // dY of -150 gives -50, clamped to 0. Values above maxScrollOffset are cut to it.
        if ((dragState & 32) != 0) {
            scrollOffset = dragStartOffset + dY;
            if (scrollOffset < 0) {
                scrollOffset = 0;
            } else if (scrollOffset > maxScrollOffset) {
                scrollOffset = maxScrollOffset;
            }
        }
    }

    /**
     * Сбрасывает состояние драга
     */
    public final void resetDrag() {
        // State 1 lets the next trackDrag choose the direction; trackDrag does nothing until this
        // has run once.
        dragState = 1;
        dragDistance = 0;
        swipeConsumed = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each action is passed to the detector first so its callbacks see the whole stream. The
        // result of the base class's onTouchEvent then decides interception.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                // Returning true after a horizontal drag makes this layout take the release
                // instead of its children.
                return swipeConsumed || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_CANCEL:
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                // Clears the flag so the next release is not intercepted. The fall-through then
                // also runs the default path.
                swipeConsumed = false;
                super.onTouchEvent(ev);
                // проваливается в default
            default:
                if (gestureDetector != null) {
                    gestureDetector.onTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
        }
    }

    public void setSwitchListener(SwitcherListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }
}
