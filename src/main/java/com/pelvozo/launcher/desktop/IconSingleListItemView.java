/*
 * A row of icon cells, one per FrameLayout child of the inflated layout, each wrapping an
 * ImageView. bindIcons takes drawable resource ids, as decimal strings, from another package. It
 * shows placeholders, then starts an AsyncTask that decodes the icons off the main thread and sets
 * them on the cells, or clears them. The drawable density is fixed at construction, one bucket
 * higher on screens at least 600dp wide. A cache of weak references, shared by this view's tasks,
 * avoids decoding again, and the paused flag with its lock holds loading back.
 */
package com.pelvozo.launcher.desktop;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.ListItemStyleables;
import com.pelvozo.launcher.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class IconSingleListItemView extends LinearLayout {

	private Context context;
	private Resources resources;
	private IconLoadTask loadTask;
	private LinearLayout itemContainer;
	private int layoutRes = R.layout.icon_single_list_item_view;
	/**
	 * Layout and column count can be overridden by styled attributes at index 0 and index 1.
	 */
	private int columns = 5;

	private int iconDensity;

	/**
	 * Weak references let bitmaps be collected; an entry whose referent is gone or recycled is
	 * decoded again.
	 */
	private HashMap<String, WeakReference<Bitmap>> iconCache = new HashMap<String, WeakReference<Bitmap>>();

	/** Indicates whether the child threads are paused. */
	protected boolean paused;
	/**
	 * A task waiting in loadBitmaps re-checks paused only after this monitor is notified.
	 */
	private final Object pauseLock = new Object();

	public IconSingleListItemView(Context context) {
		this(context, null);
	}

	public IconSingleListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconSingleListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.paused = false;
		this.context = context;

        TypedArray a = this.context.obtainStyledAttributes(attrs, ListItemStyleables.ItemViewAttrs.itemViewAttrs, defStyle, 0);
        
        layoutRes = a.getResourceId(0, layoutRes);
        columns = a.getInt(1, columns);
        
        a.recycle();
        
		final LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(layoutRes, this);

		// The first inflated child must be the LinearLayout that holds the cells.
		itemContainer = (LinearLayout) this.getChildAt(0);
		
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		int initialDensity = metrics.densityDpi;
		
		context.getResources();
		final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Smallest width in dp. Example: 1200x1920 px at density 2.0 gives 600, so the tablet
        // branch is taken.
        final int sw = (int) (Math.min(dm.widthPixels , dm.heightPixels) / dm.density);
        final int sw600 = 600;

		// On tablets load icons one density bucket higher
		if(sw >= sw600) {
			switch (initialDensity) {
			case DisplayMetrics.DENSITY_LOW:
				initialDensity = DisplayMetrics.DENSITY_MEDIUM;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				initialDensity = DisplayMetrics.DENSITY_HIGH;
				break;
			case DisplayMetrics.DENSITY_TV:
				initialDensity = DisplayMetrics.DENSITY_XHIGH;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				initialDensity = 320;
				break;
			case 320: /* ~2 x mdpi */
				initialDensity = DisplayMetrics.DENSITY_XXHIGH;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				initialDensity = 640;
				break;
			default:
				// Example: 560 dpi becomes (int)(840 + 0.5) = 840.
				initialDensity = (int) (initialDensity * 1.5f + 0.5f);
			}
		}
		iconDensity = initialDensity;
	}

	/**
	 * A requestId equal to the last task's id does nothing, even when that task has already
	 * finished. A different id cancels it. When there are more ids than cells, the method returns
	 * before starting a new task.
	 */
	public final void bindIcons(int requestId, ArrayList<String> ids, String thePackage, OnClickListener clickListener) {

		boolean shouldLoad = true;
		if (loadTask != null) {
			if (requestId != loadTask.requestId) {
				loadTask.cancel(true);
			} else {
				shouldLoad = false;
			}
		}
	
		if(!shouldLoad) return;

		final int count = itemContainer.getChildCount();
		
		if(count < ids.size()) return;
	
		ArrayList<WeakReference<ImageView>> views = new ArrayList<WeakReference<ImageView>>(count);

		for(int i = 0; i < count; i++) {
			final View v = itemContainer.getChildAt(i);

			// Only FrameLayout children become entries in views, in child order.
			if(!(v instanceof FrameLayout)) continue;

            final ImageView image = (ImageView) ((FrameLayout) v).getChildAt(0);
            
			if (i < ids.size()) {
		        image.setOnClickListener(clickListener);
				// The placeholder stays until the task's result replaces it.
				image.setImageResource(R.drawable.ic_iconpack_preload);
			} else {
				image.setImageBitmap(null);
			}
			views.add(new WeakReference<ImageView>(image));
		}

		loadTask = new IconLoadTask(requestId, ids, views, thePackage);
		loadTask.execute();

	}

	final class IconLoadTask extends AsyncTask<Object, Object, HashMap<String, Bitmap>> {

		int requestId;
		ArrayList<WeakReference<ImageView>> views;
		ArrayList<String> ids;
		String packageName;

		public IconLoadTask(int requestId, ArrayList<String> ids, ArrayList<WeakReference<ImageView>> views, String thePackageName) {
			this.requestId = requestId;
			this.views = views;
			this.ids = ids;
			this.packageName = thePackageName;
			// The package resources are looked up only while the view's field is null, then reused
			// by later tasks. If the package is not found, the field stays null and every icon
			// load returns null.
			if (resources == null) {
				PackageManager packageManager = context.getPackageManager();
				try {
					resources = packageManager.getResourcesForApplication(this.packageName);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		@Override
		protected final HashMap<String, Bitmap> doInBackground(Object... params) {
			return loadBitmaps();
		}

		@Override
		protected final void onPostExecute(final HashMap<String, Bitmap> bitmaps) {
			
			HashMap<String, Bitmap> bmMap = bitmaps;
			// A cancelled task changes no cells, so the placeholders stay.
			if (isCancelled()) {
				bmMap = null;
			}
			if (bmMap != null && views != null) {
				int idx = 0;
				// idx pairs each view with the id at the same position. Views whose ImageView has
				// been collected still advance it.
				for (WeakReference<ImageView> iv : views) {
					if (iv != null && iv.get() != null) {
						ImageView icon = iv.get();
						Bitmap bitmap = null;
						if (idx < ids.size()) {
							bitmap = bmMap.get(ids.get(idx));
						}
						if (icon != null && bitmap != null) {
							icon.setImageBitmap(bitmap);
							icon.setEnabled(true);
						} else {
							// Cells with no bitmap are disabled, their click listener is removed
							// and their image is cleared.
							icon.setEnabled(false);
							icon.setOnClickListener(null);
							icon.setImageBitmap(null);
						}
					}
					idx++;
				}
			}
			super.onPostExecute(bmMap);
		}

		/**
		 * Waits while paused, then loads the bitmaps for all ids, using the cache where possible.
		 * 
		 * @return The bitmaps by id, or null if cancelled or any bitmap failed to load.
		 */
		private HashMap<String, Bitmap> loadBitmaps() {

			// The loop exits once paused is false or the task is cancelled. An interrupt is caught
			// and the condition is checked again.
			synchronized (pauseLock) {
				while (paused && !isCancelled()) {
					try {
						pauseLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (ids != null && !isCancelled()) {
				final int length = ids.size();
				final HashMap<String, Bitmap> map = new HashMap<String, Bitmap>(length);
				for (int i = 0; i < length; i++) {
					final String id = ids.get(i);
					Bitmap b;
					// A cache hit needs a live bitmap that has not been recycled.
					if( iconCache.get( id ) != null && (b = iconCache.get(id).get()) != null && !b.isRecycled() ) {
						map.put(id, b);
					} else {
						final Bitmap bitmap = loadBitmap(id);
						if(bitmap != null && !bitmap.isRecycled()) {
							iconCache.put(id, new WeakReference<Bitmap>(bitmap));
							map.put(id, bitmap);
						} else {
							// One failure caches an empty reference and drops the whole batch.
							// onPostExecute then gets null and updates no cell.
							iconCache.put(id, new WeakReference<Bitmap>(null));
							return null;
						}
					}
					
				}
				return map;
			}
			return null;
		}

		/**
		 * The id is parsed as a decimal resource id; text that is not a number, or 0, gives null.
		 * Exceptions and Errors, such as running out of memory, are caught and give null.
		 */
		private Bitmap loadBitmap(String id) {
			Bitmap bitmap = null;
			try {
				if (resources != null && id != null) {
					context.getResources().getDimension(R.dimen.app_icon_size);
					int res = Integer.parseInt(id);
					if (res != 0) {
						bitmap = BitmapUtils.createIconBitmap(getIconDrawable(resources, res), context);
					}
				}
			} catch (Exception e) {
				bitmap = null;
			} catch (Error e) {
				bitmap = null;
			}
			return bitmap;
		}

		private Drawable getIconDrawable(Resources resources, int res) {
			Drawable drawable = null;
			try {
				int density = iconDensity;
				// getDrawableForDensity needs API 15. Older versions fall back to the device's
				// default density. A missing resource gives null.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					drawable = resources.getDrawableForDensity(res, density);
				} else {
					drawable = resources.getDrawable(res);
				}
			} catch (Resources.NotFoundException e) {
			}
			return drawable;
		}
	}

}
