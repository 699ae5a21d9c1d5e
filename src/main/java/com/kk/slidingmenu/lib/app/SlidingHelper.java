package com.kk.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kk.slidingmenu.lib.SlidingMenu;

/**
 * Does the sliding work for the Sliding*Activity classes. Once the activity is created it puts
 * a SlidingMenu into the window's content frame, with the activity's content view above and the
 * behind view as the menu.
 */
public class SlidingHelper {

    private static final String KEY_OPEN = "SlidingHelper.open";

    private final Activity activity;
    private final SlidingMenu slidingMenu;
    private View contentView;
    /** True once onPostCreate has put the menu into the window. */
    private boolean attached;

    /**
     * Builds the menu at once: SlidingPreferenceActivity sets its content view before calling
     * onCreate.
     */
    public SlidingHelper(Activity activity) {
        this.activity = activity;
        this.slidingMenu = new SlidingMenu(activity);
    }

    /** The menu is built in the constructor, so it starts closed here. */
    public void onCreate() {
        slidingMenu.showContent(false);
    }

    /** Puts the menu into the window and reopens it if it was open when the state was saved. */
    public void onPostCreate(Bundle savedInstanceState) {
        attached = true;
        attach();
        boolean open = savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN);
        if (open) {
            slidingMenu.showMenu(false);
        } else {
            slidingMenu.showContent(false);
        }
    }

    /**
     * Moves the content view from the window's content frame into the menu, and the menu into
     * the frame in its place. The activity's setContentView empties the frame, so a content view
     * set after onPostCreate goes through here again.
     */
    private void attach() {
        ViewGroup frame = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
        if (contentView != null) {
            slidingMenu.setContent(contentView);
        }
        if (slidingMenu.getParent() != frame) {
            if (slidingMenu.getParent() != null) {
                ((ViewGroup) slidingMenu.getParent()).removeView(slidingMenu);
            }
            frame.addView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Looks the id up in the menu and the content it holds; null when neither has it. */
    public View findViewById(int id) {
        return slidingMenu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
    }

    /** Takes note of the activity's new content view, already added to the window. */
    public void setContentView(View v) {
        contentView = v;
        if (attached) {
            attach();
        }
    }

    public void setBehindContentView(View v) {
        slidingMenu.setMenu(v);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Back closes an open menu and is consumed; every other key is left to the activity. */
    public boolean onKeyUp(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
