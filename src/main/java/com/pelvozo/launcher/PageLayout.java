/*
 * A base drawer page: a CellLayout that keeps the paged view it belongs to and the filter tag
 * choosing its contents. Its refresh, selection and row hooks are empty here for subclasses such
 * as AppDrawerPage to override.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.os.Build;

public class PageLayout extends CellLayout
    implements EditModeSection
{

    protected String filterTag;
    protected PagedView pagedView;

    public PageLayout(Context context, PagedView pagedview, String s)
    {
        super(context);
        pagedView = pagedview;
        filterTag = s;
    }

    /**
     * Layer type 0 turns layering off once the children are gone.
     */
    public void clearContents()
    {
        removeAllViews();
        if(Build.VERSION.SDK_INT >= 16)
            setLayerType(0, null);
    }

    public void clearKeyListeners()
    {
        com.pelvozo.launcher.ItemContainer k = getItemContainer();
        int j = k.getChildCount();
        for(int i = 0; i < j; i++)
        {
            k.getChildAt(i).setOnKeyListener(null);
        }

    }

    /**
     * Counts direct child views, not cells.
     */
    public int getItemCount()
    {
        return getChildCount();
    }

    public void refreshItems()
    {
    }

    public void setCurrentItem(int i)
    {
    }

    public void setItemsPerRow(int i)
    {
    }
}
