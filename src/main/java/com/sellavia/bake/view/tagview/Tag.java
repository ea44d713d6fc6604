package com.sellavia.bake.view.tagview;

/**
 * One tag of a TagListView: an id (the caller uses the list index) and the text shown.
 */
public class Tag {

    public int id;
    public String title;

    public Tag(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
