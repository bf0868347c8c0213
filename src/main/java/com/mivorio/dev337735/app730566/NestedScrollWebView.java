package com.mivorio.dev337735.app730566;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that takes part in nested scrolling as a child.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild
{
    public static final String TAG = NestedScrollWebView.class.getSimpleName();
    /**
     * Y of the last event in view coordinates, reduced by what the parent consumed.
     */
    private int lastTouchY;

    /**
     * Offset in the vertical direction in the child coordinate system
     * that we have reported to someone up the nested scrolling parent so far. e.g.
     * if we are nested, this is the total offset from when we [this View] got nested.
     */
    private int nestedOffsetY;

    /**
     * Receives the offset in window from the nested pre-scroll and scroll dispatches
     */
    private final int[] scrollOffset = new int[2];

    /**
     * Receives the consumed distances from {@link #dispatchNestedPreScroll(int, int, int[], int[])}
     */
    private final int[] scrollConsumed = new int[2];

    /**
     * Child helper for implementing {@link NestedScrollingChild} methods
     */
    private NestedScrollingChildHelper childHelper;

    public NestedScrollWebView(final Context context)
    {
        super(context);
        this.initChildHelper();
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        this.initChildHelper();
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        this.initChildHelper();
    }

    /**
     * Called from every constructor, so the helper exists before any nested scroll call or touch
     * reaches it.
     */
    private void initChildHelper()
    {
        childHelper = new NestedScrollingChildHelper(this);
        this.setNestedScrollingEnabled(true);
    }

    /**
     * Dispatch a fling to a nested scrolling parent.
     *
     * <p>If a nested scrolling parent is consuming the fling it will return true. If it returns
     * false, the caller may wish to initiate an overscroll/edge effect.
     * </p>
     *
     * @param velocityX Horizontal fling velocity in pixels per second
     * @param velocityY Vertical fling velocity in pixels per second
     * @param consumed true if the child consumed the fling, false otherwise
     * @return true if the nested scrolling parent consumed or otherwise reacted to the fling
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
    {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * Dispatch a fling to a nested scrolling parent before it is processed by this view.
     *
     * @param velocityX Horizontal fling velocity in pixels per second
     * @param velocityY Vertical fling velocity in pixels per second
     * @return true if a nested scrolling parent consumed the fling
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY)
    {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Dispatch one step of a nested pre-scrolling operation to a nested scrolling parent.
     *
     * <p>Nested pre-scroll events are to nested scroll events what touch intercept is to touch.
     * For a nested scrolling parent, pre-scroll provides a view with
     * an opportunity to intervene in a scrolling operation ahead of the view
     * itself.</p>
     *
     * @param dx              Horizontal distance in pixels to consume.
     * @param dy              Vertical distance in pixels to consume.
     * @param consumed        Output parameter. consumed[0] will contain the consumed
     *                        component of dx and consumed[1] the consumed dy.
     * @param offsetInWindow  Optional. If not null, on return of the method this
     *                        will contain the offset in pixels that this view was shifted by
     *                        during this scrolling operation.
     * @return <code>true</code> if a nested scrolling parent consumed the scroll
     * delta.
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * Dispatch one step of a nested scrolling operation to a nested scrolling parent.
     *
     * @param dxConsumed      Horizontal distance in pixels consumed by this view during this scrolling
     *                        cycle.
     * @param dyConsumed      Vertical distance in pixels consumed by this view during this scrolling
     *                        cycle.
     * @param dxUnconsumed    Horizontal scrolling distance in pixels that this view will not
     *                        consume this cycle.
     * @param dyUnconsumed    Vertical scrolling distance in pixels that this view will not
     *                        consume this cycle.
     * @param offsetInWindow  Optional. If not null, on return of the method this
     *                        will contain the offset in pixels that this view was shifted by
     *                        during this scrolling operation.
     * @return <code>true</code> if this View participated in a nested scrolling operation.
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
    {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * Return whether this view has a nested scrolling parent.
     *
     * @return whether this view has a nested scrolling parent
     */
    @Override
    public boolean hasNestedScrollingParent()
    {
        return childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    /**
     * Return whether this view should participate in nested scrolling operations.
     *
     * @return true if nested scrolling is enabled
     */
    @Override
    public boolean isNestedScrollingEnabled()
    {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Tracks vertical drags and offers them to the nested scrolling parent before and after this
     * view's own scroll. WebView gets a shifted copy of the event, so its scroll matches what the
     * parent left over.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev)
    {
        boolean ret = false;
        // This will hold events for nested scrolls
        final MotionEvent vtev = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // A new gesture starts with no accumulated parent offset.
            this.nestedOffsetY = 0;
        }

        final int y = (int) ev.getY();
        // Shifts the copy by the offset the parent has taken so far, so positions stay continuous
        // while the view itself moves. The caller's event stays as it came.
        vtev.offsetLocation(0, this.nestedOffsetY);
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            // Record where we placed our view.
            this.lastTouchY = y;
            // Initiate a nested scroll.
            this.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
            ret = super.onTouchEvent(ev);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL:
            // A second finger, a lift or a cancel ends the nested scroll.
            this.stopNestedScroll();
            ret = super.onTouchEvent(vtev);
            break;
        case MotionEvent.ACTION_MOVE:
            // Calculate where we moved to.
            int deltaY = this.lastTouchY - y;

            // Nested Pre Scroll.
            if (this.dispatchNestedPreScroll(0, deltaY, this.scrollConsumed, this.scrollOffset))
            {
                deltaY -= this.scrollConsumed[1];
                vtev.offsetLocation(0, this.scrollOffset[1]);
                this.nestedOffsetY += this.scrollOffset[1];
            }

            // Scroll to follow the motion event
            final int oldY = this.getScrollY();
            this.lastTouchY = y - this.scrollOffset[1];
            // Scroll cannot go above the top. With oldY 10 and deltaY -30, newScrollY is 0,
            // dyConsumed is -10 and dyUnconsumed is -20, which is offered to the parent.
            final int newScrollY = Math.max(0, oldY + deltaY);
            final int dyConsumed = newScrollY - oldY;
            final int dyUnconsumed = deltaY - dyConsumed;

            // Nested Scroll. There is no horizontal movement for now
            if (this.dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, this.scrollOffset))
            {
                this.lastTouchY -= this.scrollOffset[1];
                vtev.offsetLocation(0, this.scrollOffset[1]);
                this.nestedOffsetY += this.scrollOffset[1];
            }
            ret = super.onTouchEvent(vtev);
            break;
        default:
            break;
        }
        // The copy is recycled on every path.
        vtev.recycle();
        return ret;
    }

    /**
     * Enable or disable nested scrolling for this view.
     *
     * <p>If this property is set to true the view will be permitted to initiate nested
     * scrolling operations with a compatible parent view in the current hierarchy. If this
     * view does not implement nested scrolling this will have no effect. Disabling nested scrolling
     * while a nested scroll is in progress has the effect of
     * {@link #stopNestedScroll() stopping} the nested scroll.</p>
     *
     * @param enabled true to enable nested scrolling, false to disable
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * Begin a nestable scroll operation along the given axes.
     *
     * <p>A view starting a nested scroll promises to abide by the following contract:</p>
     *
     * <p>The view will call startNestedScroll upon initiating a scroll operation. In the case
     * of a touch scroll this corresponds to the initial {@link android.view.MotionEvent#ACTION_DOWN}.
     * In the case of touch scrolling the nested scroll will be terminated automatically in
     * the same manner as {@link android.view.ViewParent#requestDisallowInterceptTouchEvent(boolean)}.
     * In the event of programmatic scrolling the caller must explicitly call
     * {@link #stopNestedScroll()} to indicate the end of the nested scroll.</p>
     *
     * <p>If <code>startNestedScroll</code> returns true, a cooperative parent was found.
     * If it returns false the caller may ignore the rest of this contract until the next scroll.
     * Calling startNestedScroll while a nested scroll is already in progress will return true.</p>
     *
     * <p>At each incremental step of the scroll the caller should invoke
     * {@link #dispatchNestedPreScroll(int, int, int[], int[]) dispatchNestedPreScroll}
     * once it has calculated the requested scrolling delta. If it returns true the nested scrolling
     * parent at least partially consumed the scroll and the caller should adjust the amount it
     * intends to scroll.
     * </p>
     *
     * <p>The final component of a properly cooperative nested scrolling child is the call
     * to {@link #dispatchNestedScroll(int, int, int, int, int[]) dispatchNestedScroll}.
     * This call should be invoked at every step of scrolling after the call to
     * {@link #dispatchNestedPreScroll(int, int, int[], int[]) dispatchNestedPreScroll}.</p>
     */
    @Override
    public boolean startNestedScroll(int axes)
    {
        // Touch type, matching the touch-driven calls from onTouchEvent.
        return childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    /**
     * Stop a nested scroll in progress.
     *
     * <p>Calling this method when a nested scroll is not currently in progress is harmless.</p>
     *
     * @see #startNestedScroll(int)
     */
    @Override
    public void stopNestedScroll()
    {
        childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
