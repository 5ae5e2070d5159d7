package com.fennolor.art.studio.data;

/** What the home screen's fragments report back to the activity. */
public interface MainCallback {
    /**
     * Each method is one kind of choice that a home fragment hands up to the activity.
     */
    void onTextSelected(String text);

    void onIndexSelected(int index);

    /** A pack picked in the thumbnail browser. */
    void onItemClick(MediaItem item, int position);
}
