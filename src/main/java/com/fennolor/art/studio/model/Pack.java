package com.fennolor.art.studio.model;

/** A sticker or frame pack of the catalogue. */
public class Pack {
    /**
     * Filled from the catalogue entry's keys of the same names.
     */
    public String id;
    public String name;
    /** Absolute URL of its thumbnail. */
    public String thumb;
    /** 0 a pack, 1 the "browse all" entry. */
    public int type;
}
