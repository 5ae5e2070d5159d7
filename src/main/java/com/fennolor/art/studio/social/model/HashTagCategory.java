package com.fennolor.art.studio.social.model;

import java.util.List;

/** A named group of suggested hashtags (without '#'); type 0 ones are not offered when posting. */
public class HashTagCategory {
    public int type;
    public String name;
    /**
     * No default list: null unless one is stored.
     */
    public List<String> hashTagList;
    /**
     * Only drives the highlight in HashTagCategoryAdapter.
     */
    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
