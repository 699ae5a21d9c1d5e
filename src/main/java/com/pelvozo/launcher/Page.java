package com.pelvozo.launcher;

/**
 * A page of a pager whose item views can be counted and taken away as a whole
 * (SimpleHideCellLayout).
 */
public interface Page {

    int getPageChildCount();

    void removeAllViewsOnPage();
}
