/*
 * Keeps the list's scroll state in two numbers, the adapter position and the left edge of the
 * first attached child, and rebuilds the row of children from them in layoutChildren. Drags and
 * flings never move the view's own scroll offset: they go through scrollByPixels, which adds to
 * mPendingScroll and lays out at once. Each layout slides the children, obtains new ones at the
 * edges and parks those out of view in per-type recycle queues. Touch events reach one
 * GestureDetector through onInterceptTouchEvent and onTouchEvent, and flings are replayed frame by
 * frame from a Scroller in computeScroll.
 */
package com.training.custom.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list laid out from left to right that scrolls sideways (drag and fling). Only the items in
 * view are attached; items scrolled out are handed back to the adapter as convertView.
 * Every item is as high as the list (less padding); its width comes from its layout params
 * (wrap_content when it has none, match_parent = the list's width). A tap on an item reports it
 * to the OnItemClickListener, with this list as the parent.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;

    /** Adapter position of getChildAt(0). */
    private int mFirstPosition = 0;
    /** Left edge of getChildAt(0), in this view's coordinates. */
    private int mFirstLeft = 0;
    /** Scroll asked for since the last layout; positive shows the items further right. */
    private int mPendingScroll = 0;
    /**
     * Set by the data observer; the next layoutChildren then recycles every child and rebuilds
     * from mFirstPosition, clamped to the new count.
     */
    private boolean mDataChanged = false;

    /**
     * One queue per adapter view type, indexed by getItemViewType; setAdapter rebuilds them, with
     * at least one queue.
     */
    private final List<LinkedList<View>> mRecycledViews = new ArrayList<LinkedList<View>>();

    private GestureDetector mGestureDetector;
    private Scroller mScroller;
    /**
     * Scroller x at the previous computeScroll frame; each frame scrolls by the difference, so a
     * fling that starts at 0 moves by the distance it has travelled.
     */
    private int mFlingLastX;
    private int mTouchSlop;
    /**
     * Where the current gesture went down, used to tell a sideways drag from a vertical one.
     */
    private float mDownX, mDownY;
    /**
     * Set once a move passes the touch slop and is more sideways than vertical; until then
     * onScroll ignores movement.
     */
    private boolean mDragging;

    private final Rect mHitRect = new Rect();

    /**
     * Both callbacks only flag and request layout; children are rebuilt in the next
     * layoutChildren, not here.
     */
    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            // An invalidated data set also sends the list back to its first item.
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mFirstLeft = getPaddingLeft();
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling; returning true lets the detector go on to report
                // scroll, fling and tap for this gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // only once the move has been taken as a sideways drag
                if (mDragging) {
                    // distanceX is the previous x minus the current one, so a finger moving left
                    // gives a positive value, which shows the items further right.
                    scrollByPixels((int) distanceX);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mFlingLastX = 0;
                // Velocity is negated so a leftward fling makes the scroller's x grow, matching
                // scrollByPixels's sign. The bounds are so wide that the fling is ended by
                // layoutChildren's clamping at the list ends, not by the scroller.
                mScroller.fling(0, 0, (int) -velocityX, 0,
                        -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Finds the child under the tap; with mFirstPosition 5, a tap on child index 2
                // reports position 7.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(mHitRect);
                    if (mHitRect.contains((int) e.getX(), (int) e.getY())) {
                        int position = mFirstPosition + i;
                        playSoundEffect(SoundEffectConstants.CLICK);
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
        // ViewGroups skip their own drawing by default; this clears that flag.
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only the current adapter is observed, so changes in a replaced adapter no longer trigger
        // layouts.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        // Views of the old adapter are dropped, since its view types need not match the new one's.
        mRecycledViews.clear();
        // At least one queue even without an adapter or with a view type count below 1.
        int typeCount = mAdapter == null ? 1 : Math.max(1, mAdapter.getViewTypeCount());
        for (int i = 0; i < typeCount; i++) {
            mRecycledViews.add(new LinkedList<View>());
        }
        // A running fling is stopped and the list starts again at the first item of the new data.
        mScroller.forceFinished(true);
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mPendingScroll = 0;
        mDataChanged = false;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // The list keeps no selection.
        return null;
    }

    /**
     * Scrolls so that the item at this position is the first one shown.
     */
    @Override
    public void setSelection(int position) {
        // Out-of-range positions and a missing adapter are ignored.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        mScroller.forceFinished(true);
        // Current children are recycled because they belong to the old first position; the next
        // layout fills from the new one.
        recycleAllChildren();
        mFirstPosition = position;
        mFirstLeft = getPaddingLeft();
        mPendingScroll = 0;
        requestLayout();
        invalidate();
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // Gives mFirstPosition - 1 when no child is attached.
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public int getPositionForView(View view) {
        View child = view;
        ViewParent parent;
        // Walks up from a view nested inside an item until reaching the item that is this list's
        // direct child; a view outside the list reaches a non-View or null parent and gets
        // INVALID_POSITION.
        while ((parent = child.getParent()) != this) {
            if (!(parent instanceof View)) {
                return INVALID_POSITION;
            }
            child = (View) parent;
        }
        int index = indexOfChild(child);
        return index < 0 ? INVALID_POSITION : mFirstPosition + index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With an exact height the size from super.onMeasure stands; otherwise the height is taken
        // from one item.
        if (heightMode != MeasureSpec.EXACTLY) {
            // wrap_content: as high as the first item wants to be
            int height = getPaddingTop() + getPaddingBottom();
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            if (child == null && mAdapter != null && mAdapter.getCount() > 0) {
                // When nothing is attached yet, item 0 is inflated only to be measured and is then
                // queued for reuse, so the first fill gets it back as convertView.
                child = obtainView(0);
                recycleView(0, child);
            }
            if (child != null) {
                child.measure(getChildWidthSpec(child, MeasureSpec.getSize(widthMeasureSpec)),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height += child.getMeasuredHeight();
            }
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each layout pass re-measures the attached children before placing them.
        layoutChildren(true);
    }

    /**
     * Re-measures the attached items when asked (their content may have changed, e.g. a loaded
     * image), applies the pending scroll, then attaches and detaches items so the width is
     * covered, never scrolling past the first or the last item.
     */
    private void layoutChildren(boolean remeasure) {
        if (mAdapter == null) {
            removeAllViewsInLayout();
            return;
        }
        int count = mAdapter.getCount();
        // After a data change every child is recycled, so there is nothing left to re-measure; the
        // first position is clamped, e.g. from 7 to 3 when the count drops to 4.
        if (mDataChanged) {
            mDataChanged = false;
            recycleAllChildren();
            if (mFirstPosition >= count) {
                mFirstPosition = Math.max(0, count - 1);
            }
            remeasure = false;
        }
        // An empty adapter leaves no children and resets the scroll state.
        if (count == 0) {
            recycleAllChildren();
            mFirstPosition = 0;
            mFirstLeft = getPaddingLeft();
            mPendingScroll = 0;
            return;
        }
        // With no children, mFirstPosition is kept below the count so fillRight has an item to
        // start from.
        if (getChildCount() == 0) {
            mFirstPosition = Math.min(mFirstPosition, count - 1);
        }

        if (remeasure) {
            for (int i = 0; i < getChildCount(); i++) {
                measureChild(getChildAt(i));
            }
        }

        // A pending scroll of +30 moves the first left edge 30 pixels to the left.
        mFirstLeft -= mPendingScroll;
        mPendingScroll = 0;
        // Order matters: existing children are placed first, so fillRight and fillLeft extend from
        // their real edges before children out of view are removed.
        positionChildren();
        fillRight();
        fillLeft();
        removeInvisibleChildren();

        // do not leave a gap after the last item or before the first one
        int contentRight = getWidth() - getPaddingRight();
        int contentLeft = getPaddingLeft();
        boolean clamped = false;
        int lastRight = getLastRight();
        // If the last item ends short of the right edge, e.g. at 440 with the content ending at
        // 500, everything shifts 60 right and fillLeft covers the gap this opens on the left.
        if (getLastVisiblePosition() == count - 1 && lastRight < contentRight) {
            mFirstLeft += contentRight - lastRight;
            positionChildren();
            fillLeft();
            removeInvisibleChildren();
            clamped = true;
        }
        // The first item never starts right of the left padding; this check runs after the right
        // one, so a short list stays aligned to the left.
        if (mFirstPosition == 0 && mFirstLeft > contentLeft) {
            mFirstLeft = contentLeft;
            positionChildren();
            fillRight();
            removeInvisibleChildren();
            clamped = true;
        }
        // Reaching either end stops a fling at once instead of letting it push against the clamp.
        if (clamped) {
            mScroller.forceFinished(true);
        }
    }

    private int getLastRight() {
        int childCount = getChildCount();
        // With no children the right edge of the row is its left edge.
        return childCount == 0 ? mFirstLeft : getChildAt(childCount - 1).getRight();
    }

    /** Places the attached items side by side, starting at mFirstLeft. */
    private void positionChildren() {
        // Relies on every child having been measured, which addChild and the re-measure step
        // ensure.
        int left = mFirstLeft;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
    }

    private void removeInvisibleChildren() {
        int contentLeft = getPaddingLeft();
        int contentRight = getWidth() - getPaddingRight();
        // items gone out on the left; the last one always stays so the position is kept
        while (getChildCount() > 1 && getChildAt(0).getRight() <= contentLeft) {
            View child = getChildAt(0);
            // mFirstLeft advances by the removed width so the remaining children keep their
            // places.
            mFirstLeft += child.getMeasuredWidth();
            removeViewInLayout(child);
            recycleView(mFirstPosition, child);
            mFirstPosition++;
        }
        // items gone out on the right
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= contentRight) {
            int index = getChildCount() - 1;
            View child = getChildAt(index);
            removeViewInLayout(child);
            // The position is taken from the index while the child is still counted, before
            // mFirstPosition could change.
            recycleView(mFirstPosition + index, child);
        }
    }

    private void fillRight() {
        int count = mAdapter.getCount();
        int contentRight = getWidth() - getPaddingRight();
        int right = getLastRight();
        int position = mFirstPosition + getChildCount();
        // A zero-width list still gets one child, so the first position has an attached view.
        while ((right < contentRight || getChildCount() == 0) && position < count) {
            View child = obtainView(position);
            addChild(child, -1);
            child.layout(right, getPaddingTop(), right + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            right += child.getMeasuredWidth();
            position++;
        }
    }

    private void fillLeft() {
        int contentLeft = getPaddingLeft();
        // Items are prepended while there is a gap before the first item, each moving
        // mFirstPosition and mFirstLeft back by one item and its width.
        while (mFirstLeft > contentLeft && mFirstPosition > 0) {
            View child = obtainView(mFirstPosition - 1);
            addChild(child, 0);
            mFirstPosition--;
            mFirstLeft -= child.getMeasuredWidth();
            child.layout(mFirstLeft, getPaddingTop(), mFirstLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    private View obtainView(int position) {
        int type = mAdapter.getItemViewType(position);
        View convertView = null;
        // A view type outside the queues, e.g. a negative one, gets no convertView and is never
        // queued by recycleView.
        if (type >= 0 && type < mRecycledViews.size()) {
            convertView = mRecycledViews.get(type).poll();
        }
        return mAdapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        if (type >= 0 && type < mRecycledViews.size()) {
            mRecycledViews.get(type).offer(view);
        }
    }

    private void recycleAllChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            // Children whose positions are past a shrunk count are dropped, not queued, since the
            // adapter no longer has a view type for them.
            if (mAdapter != null && mFirstPosition + i < mAdapter.getCount()) {
                recycleView(mFirstPosition + i, getChildAt(i));
            }
        }
        removeAllViewsInLayout();
    }

    private void addChild(View child, int index) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        // Children without params get wrap_content width; their height is forced by measureChild
        // anyway.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, params, true);
        measureChild(child);
    }

    private void measureChild(View child) {
        // Every child is exactly as high as the list's content area; before the first layout this
        // is 0.
        int height = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
        child.measure(getChildWidthSpec(child, getWidth()),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    private int getChildWidthSpec(View child, int listWidth) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        int width = params == null ? LayoutParams.WRAP_CONTENT : params.width;
        // A fixed width of 120 gives exactly 120, match_parent gives the list width less padding,
        // and wrap_content lets the child choose its width.
        if (width >= 0) {
            return MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        } else if (width == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(
                    Math.max(0, listWidth - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    /**
     * Scrolls at once, without waiting for the next layout pass.
     */
    public void scrollByPixels(int dx) {
        // A zero move or a missing adapter does nothing, so no layout is run.
        if (dx == 0 || mAdapter == null) {
            return;
        }
        // Moves add up until the layout applies them; positive means the content moves left.
        mPendingScroll += dx;
        layoutChildren(false);
        invalidate();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        if (direction < 0) {
            // Scrolling back is possible unless the first item is attached and starts at the left
            // padding.
            return mFirstPosition > 0 || mFirstLeft < getPaddingLeft();
        }
        // Scrolling on is possible while items follow or the last one is cut off at the right.
        return getLastVisiblePosition() < mAdapter.getCount() - 1
                || getLastRight() > getWidth() - getPaddingRight();
    }

    @Override
    public void computeScroll() {
        // Returns false once the fling is over; frames reading x 0, 40 and 70 scroll by 40, then
        // 30.
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            int dx = x - mFlingLastX;
            mFlingLastX = x;
            scrollByPixels(dx);
            if (!mScroller.isFinished()) {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Takes the touch from the items once the finger moves sideways past the touch slop, so items
     * that handle clicks themselves still scroll the list.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is fed to the detector here because, once the list intercepts later, the child
        // that took the down never passes it on.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                mGestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // With a slop of 16, a move of 20 right and 8 down counts as a drag; 20 right and
                // 25 down does not.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    // Stops a scrolling parent from taking the gesture once the list drags.
                    requestParentDisallowIntercept();
                    // Returning true sends the rest of the gesture to onTouchEvent and cancels it
                    // for the child.
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // onInterceptTouchEvent has already seen this down and passed it to the detector
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                // The same drag test for gestures no child took, which never pass the intercept's
                // move branch.
                if (!mDragging && dx > mTouchSlop && dx > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                    requestParentDisallowIntercept();
                }
                break;
            default:
                break;
        }
        // Every event, including the up, reaches the detector so drags, flings and taps are
        // recognized.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void requestParentDisallowIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }
}
