package com.hotel.moudle.pickwheelview.adapters;

import android.content.Context;

import java.util.List;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelListAdapter<T> extends AbstractWheelTextAdapter {
	
	
	// items
    private List<String> items;

    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
	public ArrayWheelListAdapter(Context context, List<String> items) {
		super(context);
		// The list is kept as given, not copied, so getItemsCount follows its current size.
		this.items = items;
	}

    @Override
    public CharSequence getItemText(int index) {
        // An out-of-range index returns null instead of throwing.
        if (index >= 0 && index < items.size()) {
            String item = items.get(index);
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

}
