package me.kaede.tagview;

/**
 * Stand-in for android-tagview's click listener (not served).
 */
public interface OnTagClickListener {
    /**
     * @param position the tag's index in the order the tags were added
     */
    void onTagClick(int position, Tag tag);
}
