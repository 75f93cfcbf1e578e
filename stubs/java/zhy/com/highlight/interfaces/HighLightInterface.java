package zhy.com.highlight.interfaces;

/**
 * Stand-in for the Highlight guide library's interface (not served): what a guide overlay does,
 * and the callback it gives when it goes away.
 */
public interface HighLightInterface {

    /**
     * Puts the overlay over the activity.
     */
    HighLightInterface show();

    /**
     * Takes the overlay away and tells the OnRemoveCallback.
     */
    HighLightInterface remove();

    interface OnRemoveCallback {
        void onRemove();
    }
}
