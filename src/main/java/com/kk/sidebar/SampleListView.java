/*
 * Builds a vertical list whose rows are fixed sidebar panels, and watches touches for a sideways
 * swipe that closes the sidebar. The constructor creates seven container views in a set order and
 * gives most of them the shared handler, whose message 4097 sends the hide-overlay broadcast. An
 * adapter places one container inside each inflated row. dispatchTouchEvent passes horizontal
 * drags to a FlingDetector, which calls back onFling, and that path sends the same broadcast. The
 * touch code never consumes events itself, so list scrolling still works.
 */
package com.kk.sidebar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.gesture.FlingDetector;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.kk.slidingmenu.BaseContainer;
import com.kk.slidingmenu.CleanupToolView;
import com.kk.slidingmenu.FavoriteAppContainerView;
import com.kk.slidingmenu.KKtoolsContainerView;
import com.kk.slidingmenu.PopularAppContainerView;
import com.kk.slidingmenu.RecentAppsContainerView;
import com.kk.slidingmenu.ShortcutContainerView;
import com.kk.slidingmenu.SidebarSettingsContainerView;

import java.util.ArrayList;
import java.util.List;

public class SampleListView  extends ListView implements FlingDetector.OnFlingListener {
	
	private Context context;
	private List<BaseContainer> containers;
	private ContainerAdapter adapter = null;
	/**
	 * Read once in the constructor from the configuration at that time; a later rotation does not
	 * update it, so refreshContainers keeps using the orientation the view was built in.
	 */
	private boolean landscape = false;
	/**
	 * -1 means not yet read; the first ACTION_DOWN fills it from the platform paging touch slop.
	 */
	private int touchSlop;
	private float touchDownX;
    private float touchDownY;
    /**
     * Set once a move passes the threshold on both axes, so the rest of that touch is left to the
     * list as a scroll and is never classed as a gesture.
     */
    private boolean scrollLocked;
    /**
     * Set once a move is horizontal only; from then on the detector also gets the final up or
     * cancel event.
     */
    private boolean gestureStarted;
    private FlingDetector gestureDetector;
    /**
     * Runs on the thread that created the view; message codes other than 4097 fall through to the
     * default handling.
     */
    private Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch(msg.what){
			//隐藏侧滑
			case 4097:
				Intent intent = new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY");
				context.sendBroadcast(intent);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	FavoriteAppContainerView favoriteContainer;
	
	public SampleListView(Context context) {
		this(context, null);
	}

	public SampleListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SampleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context = context;
        this.touchSlop = -1;
		this.containers = new ArrayList<BaseContainer>();
		
		// True only for the exact mode string "full screen"; any other value picks the narrower
		// layouts.
		boolean nav = TextUtils.equals(LauncherSettings.getSidebarDisplayMode(this.context), "full screen");
		
		// Built ahead of the others but added sixth, after the cleanup view, so the list order is
		// shortcuts, popular, recent, tools, cleanup, favorites, settings.
		favoriteContainer = new FavoriteAppContainerView(context, this.handler, nav);
		containers.add(new ShortcutContainerView(context, this.handler));
		containers.add(new PopularAppContainerView(context, this.handler));
		containers.add(new RecentAppsContainerView(context, this.handler, nav));
		containers.add(new KKtoolsContainerView(context, this.handler, nav));
		
		// Unlike the other containers it gets no handler; its left and right padding depend on the
		// display mode, while top and bottom are the same in both modes.
		CleanupToolView ctv = new CleanupToolView(context);
		if(nav){
			ctv.setPadding(getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_left),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_top),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_right),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_bottom));
		}else{
			ctv.setPadding(getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_left_not_full_screen),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_top),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_right_not_full_screen),
							getResources().getDimensionPixelOffset(R.dimen.sidebar_clean_padding_bottom));
		}
		
		containers.add(ctv);
		containers.add(favoriteContainer);
		containers.add(new SidebarSettingsContainerView(context, this.handler, nav));

		// The adapter reads containers directly, so every container must be added before it is
		// set.
		this.adapter = new ContainerAdapter();
		this.setAdapter(this.adapter);

		int orientation = this.context.getResources().getConfiguration().orientation;
		this.landscape = orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;
		
		this.gestureDetector = new FlingDetector();
        this.gestureDetector.setListener(this);
        
	}

	/**
	 * Asks every container to reload its content. Only in landscape is the adapter told the data
	 * changed, which runs getView again and moves each container into a new row; in portrait the
	 * rows keep their current views.
	 */
	public final void refreshContainers() {
		if(this.containers != null) {
			for (BaseContainer container : this.containers)
				container.refresh();
			if (this.landscape) {
				if (this.adapter == null)
					this.adapter = new ContainerAdapter();
				this.adapter.notifyDataSetChanged();
			}
			return;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking with 255 drops the pointer index bits so the switch compares against the plain
        // action codes.
        switch(event.getAction() & 255){
        case MotionEvent.ACTION_DOWN:
             if (touchSlop == -1)
                 touchSlop = ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
             touchDownX = event.getX();
             touchDownY = event.getY();
             // The down event seeds the detector so a later gesture has a start point, and both
             // flags reset for the new touch.
             gestureDetector.addMovement(event);
             scrollLocked = false;
             gestureStarted = false;
         	break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:		
            // Only a touch already classed as a horizontal gesture hands its last event to the
            // detector, with the flag set to finish the movement.
            if (gestureStarted)
                gestureDetector.processMovement(event, true);
            break;
        case MotionEvent.ACTION_MOVE:
        	 // Classification happens at most once per touch: after either flag is set, later
        	 // moves are not examined here.
        	 if (!scrollLocked && !gestureStarted) {
        		int mtouchDownX = (int)Math.abs(event.getX() - touchDownX);
        		int mtouchDownY = (int)Math.abs(event.getY() - touchDownY);
                // With a slop of 24 px the threshold is round(9.6) = 10, so a move 12 px sideways
                // and 4 px down starts a gesture, while 12 px sideways and 15 px down locks
                // scrolling. A move past the threshold only vertically sets neither flag, so later
                // moves are checked again.
                int threshold = Math.round(0.4F * (float)touchSlop);
                boolean gestureStart = mtouchDownX > threshold;
                boolean scrollStart = mtouchDownY > threshold;
                if (!scrollStart && gestureStart) {
                    gestureDetector.addMovement(event);
                    gestureStarted = true;
                } else
                if (scrollStart && gestureStart)
                    scrollLocked = true;
            }
            break;
        }
		// Every event still reaches ListView, so item clicks and scrolling work whatever was
		// recorded above.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public final void onFling(int direction) {
		// Only direction 1 closes the sidebar; other directions are ignored.
		if(direction == 1) {
			getContext().sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
        }
	}

	/**
	 * Presents the fixed container list; item ids are just positions, which holds because the list
	 * is never reordered.
	 */
	public final class ContainerAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return containers.size();
		}

		@Override
		public final Object getItem(int position) {
			return containers.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated on every call and convertView is not reused, so each call
			// moves the container into a fresh row.
			LayoutInflater layoutInflater = LayoutInflater
					.from(SampleListView.this.context);
			
			View mparent = layoutInflater.inflate(
					R.layout.slidingmenu_list_item, null);

			try {
				BaseContainer container = containers.get(position);
				// A view can have only one parent, so the container is first detached from the row
				// that held it before.
				if (container.getParent() != null)
					((ViewGroup) container.getParent()).removeView(container);
				((ViewGroup) mparent).addView(container);
			} catch (Exception e) {
			}
			return mparent;
		}
	}
}
