/*
 * Turns the index-based texts of a subclass into wheel item views, and passes data changes on to
 * the wheels that registered as observers. A wheel calls getItem for real positions and
 * getEmptyItem for padding, handing back an older view when it has one. Both paths build views
 * with newItemView and find the text with getTextView, so either kind of view can come back as
 * cachedView for the other. Subclasses change their data and then call notifyDataChangedEvent or
 * notifyDataInvalidatedEvent.
 */
package com.hotel.moudle.pickwheelview.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items are texts. Subclasses give the item count and
 * {@link #getItemText(int)}; this class makes the item views. An item view is either inflated from
 * an item layout, with the text put into the TextView of the item text id (or into the layout
 * itself when that id is 0), or, with no layout, a plain centered TextView. Empty items (padding
 * before the first and after the last item) are the same view with no text, so they are as high as
 * the items.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /** Text color of the plain TextView items. */
    public static final int DEFAULT_TEXT_COLOR = 0xFF333333;
    /** Text size (sp) of the plain TextView items. */
    public static final int DEFAULT_TEXT_SIZE = 18;
    /** Top and bottom padding (dp) of the plain TextView items. */
    private static final int DEFAULT_TEXT_PADDING = 8;

    /**
     * Used to build plain TextViews and to read display metrics in newItemView.
     */
    protected Context context;
    protected LayoutInflater inflater;

    /** Item layout, or 0 for a plain TextView. */
    protected int itemResource;
    /** Id of the TextView inside the item layout, or 0 when the layout is the TextView. */
    protected int itemTextResource;

    /**
     * Created on the first register, so null means no wheel has registered; the notify methods and
     * unregister check for that. The same observer may be added twice and is then told twice.
     */
    private List<DataSetObserver> dataSetObservers;

    /**
     * Items are plain TextViews.
     */
    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0);
    }

    /**
     * Items are inflated from itemResource, which is a TextView itself.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, 0);
    }

    /**
     * Items are inflated from itemResource, and the text goes into its TextView itemTextResource.
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the id of the TextView inside the item layout that shows the text.
     */
    public void setItemTextResource(int itemTextResource) {
        // Takes effect on the next getItem or getEmptyItem, for new and reused views alike,
        // because getTextView reads the field on every call.
        this.itemTextResource = itemTextResource;
    }

    /**
     * The text of the item at index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        // A reused view is taken to be one this adapter built, and its text is overwritten below.
        View view = cachedView != null ? cachedView : newItemView(parent);
        TextView textView = getTextView(view);
        // Null when itemTextResource is 0 and the view is not a TextView; the view is then
        // returned with no text set.
        if (textView != null) {
            CharSequence text = getItemText(index);
            // A null text becomes an empty string, so a reused view does not keep the text of the
            // item it showed before.
            textView.setText(text == null ? "" : text);
        }
        return view;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        View view = cachedView != null ? cachedView : newItemView(parent);
        TextView textView = getTextView(view);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers == null) {
            dataSetObservers = new ArrayList<>();
        }
        dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (dataSetObservers != null) {
            dataSetObservers.remove(observer);
        }
    }

    /**
     * Tells the wheels that the data changed, so they draw the items again.
     */
    protected void notifyDataChangedEvent() {
        if (dataSetObservers != null) {
            // Loops over a copy, so an observer may unregister itself or others inside onChanged
            // without breaking the loop.
            for (DataSetObserver observer : new ArrayList<>(dataSetObservers)) {
                observer.onChanged();
            }
        }
    }

    /**
     * Tells the wheels that the data is no longer valid, so they make their item views again.
     */
    protected void notifyDataInvalidatedEvent() {
        if (dataSetObservers != null) {
            for (DataSetObserver observer : new ArrayList<>(dataSetObservers)) {
                observer.onInvalidated();
            }
        }
    }

    private View newItemView(ViewGroup parent) {
        if (itemResource == 0) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(DEFAULT_TEXT_COLOR);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE);
            textView.setLines(1);
            // Converts 8 dp into pixels for this screen: at density 2.0 this gives 16 px above and
            // below the text.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_TEXT_PADDING, context.getResources().getDisplayMetrics());
            textView.setPadding(0, padding, 0, padding);
            return textView;
        }
        // attachToRoot is false because the wheel adds the view itself; parent only supplies the
        // layout params for the root.
        return inflater.inflate(itemResource, parent, false);
    }

    private TextView getTextView(View view) {
        if (itemTextResource == 0) {
            // With no text id the whole view must be the TextView; any other layout gets no text.
            return view instanceof TextView ? (TextView) view : null;
        }
        // Throws ClassCastException when the view with that id is not a TextView, and gives null
        // when the layout has no view with that id.
        return (TextView) view.findViewById(itemTextResource);
    }
}
