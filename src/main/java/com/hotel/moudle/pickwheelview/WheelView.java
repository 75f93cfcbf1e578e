/*
 * Draws a picker wheel without child views: item views from the adapter are built into an
 * unattached LinearLayout, laid out, and drawn translated so that the current item sits at the
 * centre. Position is currentItem plus scrollOffset, and doScroll is the one place that changes
 * them; it is used by touch drags and by scrollStep, which steps a Scroller for flings, snapping
 * and animated changes. Every scroll ends in justify, which snaps to an item and reports the
 * finish, while scrollingPerformed makes sure start and finish are each reported once. Without an
 * adapter the wheel draws nothing and leaves touches to View.
 */
package com.hotel.moudle.pickwheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.hotel.moudle.pickwheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel picker. The item views come from a {@link WheelViewAdapter}; the current item
 * sits in the middle of the wheel between two lines, with {@link #getVisibleItems()} items shown in
 * all. Places before the first and after the last item show the adapter's empty item.
 * <p>The wheel is turned by dragging; a fling goes on by itself and, like a drag, comes to rest
 * with an item in the middle. {@link #setCurrentItem(int, boolean)} turns it in code, with or
 * without animation.
 * <p>Listeners: {@link OnWheelChangedListener} whenever the current item changes (in code or by
 * scrolling), {@link OnWheelScrollListener} when a scroll (drag, fling or animated change) starts
 * and when the wheel has come to rest, {@link OnWheelClickedListener} when an item is tapped.
 */
public class WheelView extends View {

    /** Items shown when nothing else is set. */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /** Duration (ms) of an animated change of the current item. */
    private static final int SCROLL_DURATION = 400;
    /** Duration (ms) of the move that brings an item to the middle after a scroll. */
    private static final int JUSTIFY_DURATION = 200;
    /** Color of the lines above and below the current item. */
    private static final int CENTER_LINE_COLOR = 0xFFD0D0D0;
    /** Bound of a fling's travel; only the end point matters. */
    private static final int FLING_BOUND = 0x7FFFFFF;

    private WheelViewAdapter viewAdapter;
    /**
     * Index of the item drawn in the middle; setCurrentItem and doScroll keep it within 0..count-1
     * when they set it.
     */
    private int currentItem;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    /** Height of one item in px, 0 until an item has been measured. */
    private int itemHeight;
    /**
     * How far (px) the items are moved down from the place where the current item is in the
     * middle. Kept within one item; a whole item moved changes the current item instead.
     */
    private int scrollOffset;

    /** The item views being drawn, from {@link #firstItem} on; not attached to a window. */
    private final LinearLayout itemsLayout;
    /**
     * Adapter index of itemsLayout's first view, currentItem minus (visibleItems / 2 + 1); it is
     * negative near the start, where empty items fill those places.
     */
    private int firstItem;
    /** For each view in itemsLayout, whether it is a real item (else an empty one). */
    private final List<Boolean> itemKinds = new ArrayList<>();
    /**
     * Pools of item views taken out of itemsLayout, one for real items and one for empty ones, so
     * each kind goes back to the adapter method that made it.
     */
    private final LinkedList<View> recycledItems = new LinkedList<>();
    private final LinkedList<View> recycledEmptyItems = new LinkedList<>();

    private final Scroller scroller;
    /**
     * Scroller position at the last frame; every scroller run starts at 0, so each frame moves by
     * the difference.
     */
    private int lastScrollY;
    /** True while the scroller moves to an item (justify or animated change), not a fling. */
    private boolean justifying;
    /** True from the start of a scroll until the wheel is at rest again. */
    private boolean scrollingPerformed;

    private VelocityTracker velocityTracker;
    private float downY;
    /**
     * Advanced only by the whole pixels applied, so fractions of a pixel carry over to the next
     * move.
     */
    private float lastTouchY;
    private boolean dragging;
    /**
     * Distance a finger must move before a touch counts as a drag rather than a tap.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private final Paint linePaint;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private final List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

    /**
     * onChanged keeps the item views and reuses them, while onInvalidated throws them away so the
     * adapter makes new ones.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    /**
     * One frame of the scroller: moves the items by what the scroller moved since the last frame.
     * A fling stops at the first or last item; when the scroller is done the wheel is brought to
     * rest on an item.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            // A zero delta skips doScroll, so a frame that did not move cannot stop a fling.
            boolean atEdge = delta != 0 && doScroll(delta);
            // Only a fling is cut short at the first or last item; a snap or animated change aims
            // at a real item and is left to finish.
            if (atEdge && !justifying) {
                scroller.forceFinished(true);
                running = false;
            }
            if (running && !scroller.isFinished()) {
                ViewCompat.postOnAnimation(WheelView.this, this);
                return;
            }
            // After a fling stopped at an edge this starts a snap back; once the offset is 0 it
            // only reports the finish.
            justifying = false;
            justify();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // itemsLayout is never added to this view; it exists only to measure, lay out and draw the
        // item views.
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(CENTER_LINE_COLOR);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Number of items shown at once.
     */
    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * Sets the number of items shown at once; the wheel's height follows it unless the layout
     * fixes the height.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        // The layout is requested again because the measured height is itemHeight times this
        // count, and the view is redrawn because buildItems uses the count to pick how many views
        // to draw.
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Sets the source of the items. The current item index is kept; set it after the adapter.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        // A running scroll of the old items is stopped, the offset is reset, and the cached views
        // are dropped, since views of one adapter must not be handed to another.
        stopScroller();
        scrollOffset = 0;
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item at once, without animation.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index the current item. An index outside the items is taken as the first or last item;
     * with no items nothing changes. Animated, the wheel turns to the item (a scroll, with its
     * start and finish reported); otherwise it is shown there at once.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index > count - 1) {
            index = count - 1;
        }
        // Animation needs itemHeight, so before the first measure the change is always immediate.
        if (animated && itemHeight > 0) {
            // Example: currentItem 2, index 5, itemHeight 100 and scrollOffset 20 give −320; the
            // items move up 320 px, and doScroll steps the current item to 5 with the offset back
            // at 0.
            int distance = -(index - currentItem) * itemHeight - scrollOffset;
            if (distance == 0) {
                return;
            }
            stopScroller();
            startScrolling();
            // Marks this run as an aimed move so that scrollStep does not cut it short at an edge.
            justifying = true;
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
            ViewCompat.postOnAnimation(this, scrollStep);
        } else {
            // If a scroll was running, its start had been reported, so finishScrolling reports its
            // end.
            boolean wasRunning = stopScroller();
            scrollOffset = 0;
            if (index != currentItem) {
                changeCurrentItem(index);
            }
            invalidate();
            if (wasRunning) {
                finishScrolling();
            }
        }
    }

    /**
     * Draws the items again, for example after the adapter's data changed. With clearCaches the
     * item views are made anew by the adapter instead of being reused.
     */
    public void invalidateWheel(boolean clearCaches) {
        // The views in itemsLayout and in both pools are all dropped, so buildItems asks the
        // adapter for every view again.
        if (clearCaches) {
            itemsLayout.removeAllViews();
            itemKinds.clear();
            recycledItems.clear();
            recycledEmptyItems.clear();
        }
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        // Each notify method loops over a copy, so a listener may add or remove listeners from
        // inside its callback.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    protected void notifyScrollingListenersAboutStart() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    protected void notifyScrollingListenersAboutEnd() {
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : new ArrayList<>(clickingListeners)) {
            listener.onItemClicked(this, item);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private void changeCurrentItem(int item) {
        int old = currentItem;
        currentItem = item;
        notifyChangingListeners(old, item);
    }

    private void startScrolling() {
        // Drags, flings, snaps and animated changes all call this; the flag lets only the first of
        // them report a start until finishScrolling clears it.
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }

    private void finishScrolling() {
        invalidate();
        if (scrollingPerformed) {
            scrollingPerformed = false;
            notifyScrollingListenersAboutEnd();
        }
    }

    /**
     * Stops the scroller; returns whether it was running.
     */
    private boolean stopScroller() {
        // Removing the queued scrollStep keeps a stale frame from moving the items after the stop.
        removeCallbacks(scrollStep);
        justifying = false;
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            return true;
        }
        return false;
    }

    /**
     * Moves the items by delta px (down is positive). Each whole item moved makes the item before
     * (or after) the current one. The first item can be pulled down, and the last one up, by at
     * most half an item. Returns whether the move was stopped at the first or last item.
     */
    private boolean doScroll(int delta) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            scrollOffset = 0;
            invalidate();
            return true;
        }
        int offset = scrollOffset + delta;
        // Integer division truncates towards zero, so the offset left afterwards is always within
        // one item. Example with itemHeight 100, currentItem 5, scrollOffset 30 and delta 90:
        // offset 120 makes item 4 with offset 20, while offset −120 would make item 6 with offset
        // −20.
        int item = currentItem - offset / itemHeight;
        boolean atEdge = false;
        if (item < 0) {
            item = 0;
            atEdge = true;
        } else if (item > count - 1) {
            item = count - 1;
            atEdge = true;
        }
        offset -= (currentItem - item) * itemHeight;
        // Example: at item 0 with itemHeight 100, an offset of 80 is cut to 50 and the move
        // reports the edge.
        int limit = itemHeight / 2;
        if (item == 0 && offset > limit) {
            offset = limit;
            atEdge = true;
        }
        if (item == count - 1 && offset < -limit) {
            offset = -limit;
            atEdge = true;
        }
        scrollOffset = offset;
        if (item != currentItem) {
            changeCurrentItem(item);
        }
        invalidate();
        return atEdge;
    }

    /**
     * Brings the wheel to rest with an item in the middle: the nearer of the current item and the
     * one the items have moved more than halfway towards. At rest the scroll is reported finished.
     */
    private void justify() {
        int count = getItemsCount();
        int target = 0;
        // Example with itemHeight 100: offset 60 with an earlier item gives target 100, a 40 px
        // move down that doScroll turns into the earlier item at offset 0. Offset 40 gives target
        // 0, a 40 px move back up.
        if (itemHeight > 0 && Math.abs(scrollOffset) > itemHeight / 2) {
            if (scrollOffset > 0 && currentItem > 0) {
                target = itemHeight;
            } else if (scrollOffset < 0 && currentItem < count - 1) {
                target = -itemHeight;
            }
        }
        int distance = target - scrollOffset;
        if (distance == 0) {
            finishScrolling();
            return;
        }
        startScrolling();
        justifying = true;
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    /**
     * Goes on turning after a drag, at velocityY px/s; the end is moved to the nearest place where
     * an item is in the middle.
     */
    private void fling(int velocityY) {
        startScrolling();
        justifying = false;
        lastScrollY = 0;
        // The fling runs from 0 with bounds far beyond any wheel, so getFinalY is where the fling
        // would end on its own.
        scroller.fling(0, 0, 0, velocityY, 0, 0, -FLING_BOUND, FLING_BOUND);
        if (itemHeight > 0) {
            // Java's % keeps the sign, so rest is the leftover within an item in the fling's
            // direction. Example with itemHeight 100: scrollOffset 20 and final 1250 give rest 70,
            // adjusted by 30 to 1280, a total of 1300, exactly 13 items; with −20 and −1250 the
            // adjustment is −30.
            int rest = (scrollOffset + scroller.getFinalY()) % itemHeight;
            int adjust;
            if (Math.abs(rest) > itemHeight / 2) {
                adjust = rest > 0 ? itemHeight - rest : -itemHeight - rest;
            } else {
                adjust = -rest;
            }
            scroller.setFinalY(scroller.getFinalY() + adjust);
        }
        ViewCompat.postOnAnimation(this, scrollStep);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            // Obtained on the first event and recycled on up or cancel.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch stops a running scroll where it is; the scroll goes on being reported
                // until the wheel is at rest again.
                stopScroller();
                downY = event.getY();
                lastTouchY = downY;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Until the finger passes touchSlop the touch may still be a tap, so nothing
                // scrolls.
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    startScrolling();
                }
                if (dragging) {
                    // The cast drops the fraction: a move of 2.6 px scrolls 2 px, and the other
                    // 0.6 px stays in the next delta.
                    int delta = (int) (y - lastTouchY);
                    if (delta != 0) {
                        doScroll(delta);
                        lastTouchY += delta;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in px per second, capped at the system maximum; its sign matches
                    // that of doScroll, with positive moving the items down.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        fling(velocityY);
                    } else {
                        justify();
                    }
                } else {
                    clickAt(event.getY());
                    // A tap that stopped a running scroll may leave the items between two places,
                    // so the wheel is snapped and the finish reported.
                    if (scrollingPerformed) {
                        justify();
                    }
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging || scrollingPerformed) {
                    justify();
                }
                releaseVelocityTracker();
                break;
        }
        // Returning true for the down event is what makes the later move and up events arrive
        // here.
        return true;
    }

    /**
     * Reports a tap at y to the click listeners with the index of the item drawn there, if it is a
     * real item.
     */
    private void clickAt(float y) {
        if (itemHeight <= 0) {
            return;
        }
        // Example: centre 250, itemHeight 100, scrollOffset 0 and a tap at 130 give −1.2, rounded
        // to −1, the item before the current one; taps within half an item of the centre hit the
        // current item.
        int items = Math.round((y - getCenterY() - scrollOffset) / itemHeight);
        int index = currentItem + items;
        if (index >= 0 && index < getItemsCount()) {
            notifyClickListenersAboutClick(index);
        }
    }

    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private int getCenterY() {
        // Centre of the area inside the padding, where the middle of the current item is drawn.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    /**
     * Fills itemsLayout with the views of the items around the current one (half the visible items
     * and one more on each side, for items partly scrolled in), reusing the views it held.
     */
    private void buildItems() {
        // Every view now in itemsLayout goes to the pool of its kind; a view with no recorded kind
        // counts as empty.
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            if (i < itemKinds.size() && itemKinds.get(i)) {
                recycledItems.add(child);
            } else {
                recycledEmptyItems.add(child);
            }
        }
        itemsLayout.removeAllViews();
        itemKinds.clear();
        if (viewAdapter == null) {
            return;
        }
        int count = viewAdapter.getItemsCount();
        // Example: 5 visible items give half 3, so 7 views run from currentItem − 3 to currentItem
        // + 3; the extra one on each side fills places scrolled partly into view.
        int half = visibleItems / 2 + 1;
        firstItem = currentItem - half;
        for (int index = firstItem; index <= currentItem + half; index++) {
            boolean real = index >= 0 && index < count;
            View view = real
                    ? viewAdapter.getItem(index, recycledItems.poll(), itemsLayout)
                    : viewAdapter.getEmptyItem(recycledEmptyItems.poll(), itemsLayout);
            itemsLayout.addView(view);
            itemKinds.add(real);
        }
    }

    /**
     * Measures itemsLayout with the given width spec and takes the item height from its first view.
     */
    private void measureItems(int widthSpec) {
        // An unspecified height lets the layout take the full height of its stacked views.
        itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        if (itemsLayout.getChildCount() > 0) {
            // Every item and empty item is taken to have this one height, which all the scrolling
            // and drawing maths uses; with no views the old value stays.
            itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        // Items are built here because the measured height needs itemHeight.
        buildItems();
        if (widthMode == MeasureSpec.EXACTLY) {
            measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - horizontalPadding),
                    MeasureSpec.EXACTLY));
        } else {
            // Without an exact width the items take their natural width, and the widest one sets
            // the width of the wheel.
            measureItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        int width = Math.max(itemsLayout.getMeasuredWidth() + horizontalPadding, getSuggestedMinimumWidth());
        // Example: 5 visible items of 40 px with 10 px padding above and below give 220 px;
        // resolveSize then keeps it within the parent's spec.
        int height = Math.max(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null) {
            return;
        }
        int innerWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
        // Built again on every draw, since a scroll may have changed the current item since the
        // last measure.
        buildItems();
        measureItems(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY));
        itemsLayout.layout(0, 0, innerWidth, itemsLayout.getMeasuredHeight());

        int centerY = getCenterY();
        // Example: centre 250, itemHeight 100, scrollOffset 0 and 3 views before the current one
        // give top −100, so the current view spans 200 to 300, centred.
        int top = centerY - (currentItem - firstItem) * itemHeight - itemHeight / 2 + scrollOffset;
        canvas.save();
        // Clipping to the padded area keeps items that are partly scrolled out from drawing over
        // the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // itemsLayout was laid out at x 0, so the left padding is added here.
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // Lines above and below the current item.
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, linePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, linePaint);
    }
}
