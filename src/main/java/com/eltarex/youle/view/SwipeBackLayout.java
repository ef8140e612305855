/*
 * Touches pass through onInterceptTouchEvent, which records the touch-down point, finds the first
 * RecyclerView and rejects moves in the wrong direction, before handing the rest to a
 * ViewDragHelper. DragCallback keeps the content on one axis and one side of its start, saves its
 * offset for onLayout and, on release, chooses a settle target. computeScroll drives the settling,
 * and the activity is finished only once the helper is idle with finishing set.
 */
package com.eltarex.youle.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds an activity's content and lets the user drag it away from the drag edge (TOP: drag it
 * down). Let go past a quarter of the size, or flung that way, the content slides out and the
 * activity finishes with no animation; otherwise it slides back. While the content's list can
 * still scroll towards the edge, the drag is left to the list.
 */
public class SwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private static final float FINISH_FRACTION = 0.25f;
    private final ViewDragHelper dragHelper;
    /**
     * Fling threshold of 1000 dp per second in pixels; at density 3 that is 3000 px/s.
     */
    private final float flingVelocity;
    private DragEdge dragEdge = DragEdge.TOP;
    private View target;
    /**
     * The first RecyclerView found depth first at touch-down; null means no scrolling list gets a
     * say in the drag.
     */
    private View scrollChild;
    private int offsetLeft;
    private int offsetTop;
    private float downX;
    private float downY;
    /**
     * Once set, this is never cleared, so every later touch is ignored while the content slides
     * out.
     */
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        flingVelocity = 1000 * getResources().getDisplayMetrics().density;
    }

    public void setDragEdge(DragEdge dragEdge) {
        this.dragEdge = dragEdge;
    }

    private boolean isVertical() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.BOTTOM;
    }

    /**
     * The edge's sign: +1 when the content moves right/down to leave, -1 for left/up.
     */
    private int direction() {
        return dragEdge == DragEdge.TOP || dragEdge == DragEdge.LEFT ? 1 : -1;
    }

    /**
     * True when a move of (dx, dy) from the touch-down point should drag the content.
     */
    private boolean canDrag(float dx, float dy) {
        float along = isVertical() ? dy : dx;
        float across = isVertical() ? dx : dy;
        // The first test rejects moves towards the wrong side, the second rejects moves that are
        // mostly across the axis. For TOP, dy = 30 with dx = 10 passes; dy = -30 or dx = 40 fails.
        if (along * direction() <= 0 || Math.abs(along) < Math.abs(across)) {
            return false;
        }
        if (scrollChild == null) {
            return true;
        }
        // For TOP this asks canScrollVertically(-1), so the drag starts only when the list is
        // already at its top and cannot scroll up any further.
        return isVertical() ? !scrollChild.canScrollVertically(-direction())
                : !scrollChild.canScrollHorizontally(-direction());
    }

    private static View findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0 || finishing) {
            return false;
        }
        // Only the first child is dragged; target is refreshed on every event so that
        // tryCaptureView matches the current child.
        target = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                scrollChild = findRecyclerView(target);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canDrag(ev.getX() - downX, ev.getY() - downY)) {
                    return false;
                }
                break;
            default:
                break;
        }
        // A rejected move returns early without reaching the helper, so the child keeps that move.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (finishing) {
            return false;
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here once the drag has been
        // intercepted.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the content one settle step and asks for another frame until the helper
        // reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * A layout pass during a drag keeps the content where the drag left it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0 && (offsetLeft != 0 || offsetTop != 0)) {
            View child = getChildAt(0);
            // super.onLayout puts the child back at 0; shifting it by the difference restores the
            // saved drag offset.
            child.offsetLeftAndRight(offsetLeft - child.getLeft());
            child.offsetTopAndBottom(offsetTop - child.getTop());
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == target;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // Only the active axis gets a nonzero range, so the helper never starts a drag on the
            // other axis.
            return isVertical() ? getHeight() : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isVertical() ? 0 : getWidth();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (!isVertical()) {
                return 0;
            }
            // TOP keeps top between 0 and the height, BOTTOM between minus the height and 0; with
            // height 2000, a top of 2500 becomes 2000 and -50 becomes 0.
            return direction() > 0 ? Math.max(0, Math.min(top, getHeight())) : Math.min(0, Math.max(top, -getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (isVertical()) {
                return 0;
            }
            return direction() > 0 ? Math.max(0, Math.min(left, getWidth())) : Math.min(0, Math.max(left, -getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // These saved offsets are what onLayout reapplies and what onViewReleased measures.
            offsetLeft = left;
            offsetTop = top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int size = isVertical() ? getHeight() : getWidth();
            int offset = Math.abs(isVertical() ? offsetTop : offsetLeft);
            float velocity = (isVertical() ? yvel : xvel) * direction();
            // With height 2000 the threshold is 500, so an offset of 600 finishes. An offset of
            // 300 finishes only if the velocity in the exit direction is above flingVelocity;
            // multiplying by direction makes a fling back towards the start negative.
            finishing = offset > size * FINISH_FRACTION || velocity > flingVelocity;
            int end = finishing ? size * direction() : 0;
            // The target is either the full size in the exit direction, putting the content off
            // screen, or 0 to slide it back.
            dragHelper.settleCapturedViewAt(isVertical() ? 0 : end, isVertical() ? end : 0);
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Waits for the helper to go idle, so the activity finishes only after the content has
            // fully slid out; the exit animation is set to none since the content is already gone.
            if (state == ViewDragHelper.STATE_IDLE && finishing && getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
