package com.pelvozo.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Arrow keys on the dock: along the dock they move the focus to the previous or next icon of the
 * current dock page, and past the last (first) icon the dock goes to the next (previous) page.
 * Works set on the Hotseat or on one of its icons.
 */
final class HotseatKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        Hotseat hotseat = findHotseat(v);
        if (hotseat == null) {
            return false;
        }
        int step;
        boolean transposed = Hotseat.isTransposed();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                step = transposed ? 0 : -1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                step = transposed ? 0 : 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                step = transposed ? -1 : 0;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                step = transposed ? 1 : 0;
                break;
            default:
                return false;
        }
        if (step == 0) {
            // Across the dock: left to the default focus search.
            return false;
        }
        CellLayout layout = hotseat.getCurrentLayout();
        if (layout == null) {
            return false;
        }
        ArrayList<View> items = getItemsInOrder(layout);
        int index = items.indexOf(v);
        int next = index < 0 ? (step > 0 ? 0 : items.size() - 1) : index + step;
        if (next >= 0 && next < items.size()) {
            items.get(next).requestFocus();
            return true;
        }
        int page = hotseat.getCurrentPage() + step;
        if (page >= 0 && page < hotseat.getChildCount()) {
            hotseat.snapToPage(page);
            return true;
        }
        return false;
    }

    private static Hotseat findHotseat(View v) {
        if (v instanceof Hotseat) {
            return (Hotseat) v;
        }
        ViewParent parent = v.getParent();
        while (parent != null && !(parent instanceof Hotseat)) {
            parent = parent.getParent();
        }
        return (Hotseat) parent;
    }

    /** The focusable icons of a dock page, in cell order. */
    private static ArrayList<View> getItemsInOrder(CellLayout layout) {
        ItemContainer container = layout.getItemContainer();
        ArrayList<View> items = new ArrayList<View>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child.isFocusable() && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                items.add(child);
            }
        }
        Collections.sort(items, new CellOrder());
        return items;
    }

    private static final class CellOrder implements Comparator<View> {
        @Override
        public int compare(View a, View b) {
            CellLayout.LayoutParams la = (CellLayout.LayoutParams) a.getLayoutParams();
            CellLayout.LayoutParams lb = (CellLayout.LayoutParams) b.getLayoutParams();
            return la.cellY != lb.cellY ? la.cellY - lb.cellY : la.cellX - lb.cellX;
        }
    }
}
