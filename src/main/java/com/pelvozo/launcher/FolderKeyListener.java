package com.pelvozo.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The arrow keys on an item of an open folder move the focus to the next item of the grid (left
 * and right also wrap to the row before or after); other keys go on as usual.
 */
public class FolderKeyListener implements View.OnKeyListener {

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || !(v.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup items = (ViewGroup) v.getParent();
        int index = items.indexOfChild(v);
        int columns = items.getParent() instanceof CellLayout ? ((CellLayout) items.getParent()).getCountX() : 1;
        int target;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                target = index - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                target = index + 1;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                target = index - columns;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                target = index + columns;
                break;
            default:
                return false;
        }
        if (target < 0 || target >= items.getChildCount()) {
            return false;
        }
        items.getChildAt(target).requestFocus();
        return true;
    }
}
