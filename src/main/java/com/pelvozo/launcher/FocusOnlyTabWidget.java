/*
 * Tab widget that finds a tab's index by identity and, when the widget itself gains focus, passes
 * that focus to the selected tab.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

/** A TabWidget that passes its own focus on to the selected tab. */
public class FocusOnlyTabWidget extends TabWidget {
    public FocusOnlyTabWidget(Context context) {
        super(context);
    }

    public FocusOnlyTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusOnlyTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A linear search by view identity that returns -1 for a view that is not one of the tabs.
     */
    public final int getTabIndex(View tabView) {
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount; i++) {
            if (getChildTabViewAt(i) == tabView) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only focus landing on the widget itself is redirected; focus changes reported for other
        // views are ignored.
        if (v == this && hasFocus && getTabCount() > 0) {
            // Move focus to the selected tab
            View tab = null;
            int tabCount = getTabCount();
            for (int i = 0; i < tabCount; i++) {
                View child = getChildTabViewAt(i);
                // The first selected tab found receives the focus.
                if (child.isSelected()) {
                    tab = child;
                    break;
                }
            }
            tab.requestFocus();
        }
    }
}
