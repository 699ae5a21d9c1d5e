/*
 * Shows the wallpapers parsed from WallpaperStore's cached content in a grid, and opens the viewer
 * activity for a tapped cell. initView must run before onShow, because it looks up the grid that
 * onShow fills. The first onShow loads the list and builds an adapter over it. refresh reloads
 * that same list in place and only tells the adapter to redraw. onDestroyView clears the list and
 * releases the adapter.
 */
package com.pelvozo.launcher.theme.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.model.WallpaperInfo;
import com.pelvozo.launcher.theme.store.util.WallpaperStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WallpaperOnLineView extends TabView implements AdapterView.OnItemClickListener{
	private Context context;
	private GridView gridView;
    private List<WallpaperInfo> wallpapers;
    private WallpaperGridAdapter adapter;
    /**
     * Cleared after the first onShow and in onDestroyView, so later shows keep the existing
     * adapter and data.
     */
    private boolean needsLoad = true;

    public WallpaperOnLineView(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}
	
	public WallpaperOnLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout();
	}
	
	public WallpaperOnLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inflateLayout();
	}
	
	private void inflateLayout() {
		LayoutInflater.from(context).inflate(R.layout.play_wallpaper_online_view, this, true);
	}

	@Override
	public final void initView(Bundle savedInstance) {
		super.initView(savedInstance);
		gridView = (GridView) findViewById(R.id.photo_grid);
		gridView.setOnItemClickListener(this);
	}
	
    @Override
    public final void onShow() {
        super.onShow();
        if (needsLoad) {
        	loadWallpapers();
        	// Any previous adapter is released before a new one replaces it over the freshly
        	// loaded list.
        	if (adapter != null) {
        		adapter.release();
        	}
        	adapter = new WallpaperGridAdapter(context, wallpapers);
        	gridView.setAdapter(adapter);
        	needsLoad = false;
        }
    }

    @Override
    public final void onHide() {
        super.onHide();
    }
    
    private void loadWallpapers() {
        // An empty or missing cache leaves an empty list rather than null. The list is refilled
        // in place, because the adapter holds it.
        if (wallpapers != null) {
        	wallpapers.clear();
        } else {
        	wallpapers = new ArrayList<WallpaperInfo>();
        }
        String content = WallpaperStore.loadCache(context);
        if (content != null && content.length() != 0) {
        	wallpapers.addAll(WallpaperStore.parseWallpapers(content));
        }
    }

    @Override
    public final void onDestroyView() {
        // Expects onShow to have run first, since the list and the adapter are created there.
        super.onDestroyView();
        needsLoad = false;
        wallpapers.clear();
    	adapter.release();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The cell view's tag is sent as the serialized wallpaper. Request code 1 lets the hosting
		// activity route the result, and the context has to be an Activity for the cast below.
		Intent intent = new Intent(getContext(), WallpaperViewPagerActivity.class);
		intent.putExtra("wallpaper_data", (Serializable)v.getTag());
		((Activity)getContext()).startActivityForResult(intent, 1);
	}

	@Override
	public final void refresh() {
		// The adapter already holds this list, so notifying it is enough to show the reloaded
		// items.
		loadWallpapers();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
