/*
 * A T9-style app search panel. After inflation it blurs the visible part of the wallpaper into its
 * background, wires the digit, delete and back buttons, and sets up a results grid. Each keypad
 * press becomes a key event on the input field. Each text change stores the text as the query and
 * restarts loader 0, whose new SearchLoader searches SearchDatabase in the background and maps the
 * matching package names to app entries. onLoadFinished passes the list to ResultsAdapter, and
 * tapping a result starts that app's intent.
 */
package com.pelvozo.launcher;

import android.app.LoaderManager;
import android.app.WallpaperManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.kk.blurfilter.BlurFilter;
import com.kk.search.SearchDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class TNineAppSearch extends RelativeLayout implements LoaderManager.LoaderCallbacks<ArrayList<AppInfo>>, View.OnClickListener {
	
	public TNineAppSearch(Context context) {
		super(context);
	}
	
	public TNineAppSearch(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	public TNineAppSearch(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	public TNineAppSearch(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
	    super(context, attrs, defStyle, defStyleRes);
	}
	
	private ResultsAdapter adapter;
	private Launcher launcher;
	private EditText input;
	private ImageButton t9Back;
	private ImageButton t9Delete;
	private ImageButton t9One;
	private ImageButton t9Two;
	private ImageButton t9Three;
	private ImageButton t9Four;
	private ImageButton t9Five;
	private ImageButton t9Six;
	private ImageButton t9Seven;
	private ImageButton t9Eight;
	private ImageButton t9Nine;
	private ImageButton t9Zero;
	
	private GridView results;
	private LoaderManager lm;
	private String query = "";
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be the Launcher activity; it is cast here and later used for the loader
		// manager, for starting apps and for hiding the panel.
		launcher = ((Launcher) getContext());
		WallpaperManager wm = WallpaperManager.getInstance(launcher);
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm2 = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);   
        wm2.getDefaultDisplay().getMetrics(metrics);
		Drawable wallpaper = wm.getDrawable();
		// A live wallpaper, or one that cannot be read, gives no bitmap to blur: the panel then
		// keeps the background of its layout.
		if (wallpaper instanceof BitmapDrawable) {
			BitmapDrawable drawable = (BitmapDrawable) wallpaper;
			Bitmap bitmap = drawable.getBitmap();
			int xr;
			float xoffset;
			int x;
			int y = 0;
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// With no workspace or no pages, one page is assumed, so the per-page offset is the
			// whole extra width.
			if (Launcher.workspace == null || Launcher.workspace.getChildCount() == 0) {
				xr = 1;
			} else {
				xr = Launcher.workspace.getChildCount();
			}
			// Wallpaper offset per page, in whole pixels
			xoffset = Math.max(0f, (bitmap.getWidth()-screenWidth)/xr);
			if (Launcher.workspace != null) {
				if (Launcher.workspace.getCurrentPage() != 0) {
					x = (int) (xoffset*Launcher.workspace.getCurrentPage());
				} else {
					x = 0;
				}
			} else {
				x = 0;
			}
		
			// The crop is clipped to the bitmap's size so that createBitmap stays inside its
			// bounds.
			if (screenWidth+x > bitmap.getWidth()) {
				screenWidth = (bitmap.getWidth()) - x;
			}
		
			if (screenHeight > bitmap.getHeight()) {
				screenHeight = bitmap.getHeight();
			}
		
			Bitmap croppedside = Bitmap.createBitmap(bitmap, x, y, screenWidth, screenHeight);
			Bitmap bmp = croppedside;
		
	        // The crop is drawn at 1/16 scale with bitmap filtering before blurring, so 1080x1920
	        // becomes 67x120; the small blurred bitmap is then stretched to fill the background.
	        final int width = (int) (bmp.getWidth() / 16f);
	        final int height = (int) (bmp.getHeight() / 16f);
			Bitmap bmp_scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp_scaled);
			canvas.translate(-getLeft() / 16f, -getTop() / 16f);
			canvas.scale(1/16f, 1/16f);
			Paint p = new Paint();
			p.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bmp, 0, 0, p);
			Bitmap blurred = BlurFilter.blur(bmp_scaled);
	        Resources r = getResources();
	        setBackgroundDrawable(new BitmapDrawable(r, blurred));
		}
		
		lm = launcher.getLoaderManager();
		// forceLoad starts the first load at once; while the query is still empty, the loader
		// returns an empty list.
		lm.initLoader(0, null, this).forceLoad();
		t9One = (ImageButton) findViewById(R.id.tnine_one);
		t9Two = (ImageButton) findViewById(R.id.tnine_two);
		t9Three = (ImageButton) findViewById(R.id.tnine_three);
		t9Four = (ImageButton) findViewById(R.id.tnine_four);
		t9Five = (ImageButton) findViewById(R.id.tnine_five);
		t9Six = (ImageButton) findViewById(R.id.tnine_six);
		t9Seven = (ImageButton) findViewById(R.id.tnine_seven);
		t9Eight = (ImageButton) findViewById(R.id.tnine_eight);
		t9Nine = (ImageButton) findViewById(R.id.tnine_nine);
		t9Zero = (ImageButton) findViewById(R.id.tnine_zero);
		t9Back = (ImageButton) findViewById(R.id.tnine_back);
		t9Delete = (ImageButton) findViewById(R.id.tnine_delete);
		t9Back = (ImageButton) findViewById(R.id.tnine_back);
		t9Delete = (ImageButton) findViewById(R.id.tnine_delete);
		input = (EditText) findViewById(R.id.tnine_input_text);
		results = (GridView) findViewById(R.id.tnine_gridview);
		t9One.setOnClickListener(this);
		t9Two.setOnClickListener(this);
		t9Three.setOnClickListener(this);
		t9Four.setOnClickListener(this);
		t9Five.setOnClickListener(this);
		t9Six.setOnClickListener(this);
		t9Seven.setOnClickListener(this);
		t9Eight.setOnClickListener(this);
		t9Nine.setOnClickListener(this);
		t9Zero.setOnClickListener(this);
		t9Delete.setOnClickListener(this);
		t9Back.setOnClickListener(this);
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change restarts loader 0, including those made by sendKey or by
				// setText(""). restartLoader builds a new SearchLoader through onCreateLoader,
				// which copies the current query.
				query = s.toString();
				lm.restartLoader(0, null, TNineAppSearch.this);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//nothing
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				//nothing
			}
		});
		ArrayList<AppInfo> tempArray = launcher.allApps;
		Context context = getContext();
		adapter = new ResultsAdapter(context);
		results.setAdapter(adapter);
		results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> ParentView, View v, final int position, long id) {
				// Relies on the clicked view's tag being an AppInfo; an app with no intent is
				// ignored.
				Intent i = ((AppInfo) v.getTag()).intent;
				if (i != null) {
					launcher.startActivity(((AppInfo) v.getTag()).intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Digit buttons send the platform key codes KEYCODE_0 (7) through KEYCODE_9 (16), so
		// button one sends 8. Back clears the field, which restarts the loader with an empty
		// query, and then hides the panel.
		switch(id) {
		case R.id.tnine_one:
			sendKey(8);
			break;
		case R.id.tnine_two:
			sendKey(9);
			break;
		case R.id.tnine_three:
			sendKey(10);
			break;
		case R.id.tnine_four:
			sendKey(11);
			break;
		case R.id.tnine_five:
			sendKey(12);
			break;
		case R.id.tnine_six:
			sendKey(13);
			break;
		case R.id.tnine_seven:
			sendKey(14);
			break;
		case R.id.tnine_eight:
			sendKey(15);
			break;
		case R.id.tnine_nine:
			sendKey(16);
			break;
		case R.id.tnine_back:
			input.setText("");
			launcher.hideTNineSearch();
			break;	
		case R.id.tnine_zero:
			sendKey(7);
			break;
		case R.id.tnine_delete:
			sendKey(KeyEvent.KEYCODE_DEL);
			break;
		}
	}
	
	private void sendKey(int keyCode) {
		// Only a down event is sent, and it goes straight to the field's onKeyDown.
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		input.onKeyDown(keyCode, key);
	}
	
	/**
	 * Views are cached per position and convertView is ignored, so each position keeps one view
	 * for the adapter's lifetime. applyFromAppInfo runs on every call, so a cached view shows the
	 * item now at that position.
	 */
	final class ResultsAdapter extends BaseAdapter {
		private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
		private Context context;
		private LayoutInflater inflater;
		private HashMap<Integer, ViewHolder> holders; 
		
		public ResultsAdapter(Context mContext) {
			context = mContext;
			inflater = LayoutInflater.from(context);
			holders = new HashMap<Integer, ViewHolder>();
		}

		@Override
		public final int getCount() {
			return items.size();
		}
		
		/**
		 * Replaces the list reference without notifying; callers must then call
		 * notifyDataSetChanged, as onLoadFinished does.
		 */
		public final void setItems(ArrayList<AppInfo> array) {
			items = array;
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return 0;
		}
		
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (holders.containsKey(position) && holders.get(position) != null) {
				holder = holders.get(position);
				view = holder.icon;
			} else {
				view = inflater.inflate(R.layout.application, null);
				holder = new ViewHolder();
				holder.icon = (BubbleTextView) view;
				holder.icon.applyFromAppInfo(items.get(position));
	            holder.intent = items.get(position).intent;
	            holders.put(position, holder);
			}
            holder.icon.applyFromAppInfo(items.get(position));
            // A focusable child would take clicks away from the GridView, and the item click
            // listener would not fire.
            holder.icon.setFocusable(false);
			return view;
        }
	}
	
	/**
	 * Being static, this class cannot read the panel's query; it keeps its own query and context,
	 * which are set before the load runs.
	 */
	static final class SearchLoader extends AsyncTaskLoader<ArrayList<AppInfo>> {
		
		@Override
		protected final ArrayList<AppInfo> onLoadInBackground() {
			return (ArrayList<AppInfo>) super.onLoadInBackground();
		}
		
		@Override
		public final ArrayList<AppInfo> loadInBackground() {
			ArrayList<AppInfo> entries = new ArrayList<AppInfo>();
			entries.clear();
			// A null or empty query skips the database and yields an empty list.
			if (query != null && !"".equals(query)) {        
		        Cursor c = SearchDatabase.getInstance(context).search(query);
		        if (c != null && c.getCount() > 0) {
		        	c.moveToFirst();
		        	do {
		        		if (c != null) {
		        			// Each cursor row names a package, and every app in the model's list
		        			// with that package is added. A package with two entries adds both,
		        			// and repeated rows add repeats.
		        			String packageName = c.getString(c.getColumnIndex("packagename"));
		        			for (int i = 0; i < LauncherApp.getInstance().getModel().allAppsList.data.size(); i++) {
		        				if (packageName.equals(LauncherApp.getInstance().getModel().allAppsList.data.get(i).componentName.getPackageName())) {
		        					entries.add(LauncherApp.getInstance().getModel().allAppsList.data.get(i));
		        				}
		        			}
		        			if (!c.moveToNext()) {
		        				c.close();
		        				c = null;
		        			}
		        		}
		        	} while (c != null);
		        }
		        // Closes a cursor that had no rows and therefore skipped the loop.
		        if (c != null)
		        	c.close();
			}
	        return entries;
		}
		
		public SearchLoader(Context mContext) {
			super(mContext);
			context = mContext;
			// Marks the content as changed so the first onStartLoading triggers forceLoad.
			onContentChanged();
		}
		
		public final void setQuery(String q) {
			query = q;
		}
		
		protected final void onStartLoading() {
			if (takeContentChanged())
				forceLoad();
			super.onStartLoading();
		}
		
	    protected final void onStopLoading() {
	        super.onStopLoading();
	        // Stopping also cancels any load in progress.
	        cancelLoad();
	    }
	    
	    protected final void onReset() {
	        super.onReset();
	    }
		
		@Override
	    public final void deliverResult(ArrayList<AppInfo> entries) {
	        super.deliverResult(entries);
		}
		
	    protected final boolean onCancelLoad() {
	        return super.onCancelLoad();
	    }
		
		Context context;
		String query;
	}

	final class ViewHolder {
		BubbleTextView icon;
		Intent intent;
	}

	@Override
	public Loader<ArrayList<AppInfo>> onCreateLoader(int id, Bundle args) {
		SearchLoader loader = new SearchLoader(launcher);
		// The query is copied at creation, so later typing reaches only loaders created through
		// restartLoader.
		loader.setQuery(this.query);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<AppInfo>> loader,
			ArrayList<AppInfo> data) {
		if (adapter != null) {
			// Each finished load replaces the whole result list; if the adapter does not exist
			// yet, the result is dropped.
			adapter.setItems(data);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<AppInfo>> loader) {
		loader.startLoading();
	}
}
