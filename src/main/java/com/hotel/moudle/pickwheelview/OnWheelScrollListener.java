package com.hotel.moudle.pickwheelview;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel starts to scroll
 * <li> Wheel view begin scrolling</li>
 * <p>The onScrollingFinished() method is called when wheel stops scrolling
 * after scrolling stops
 * <li> Wheel view stopped scrolling</li>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling ended
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
