/*
 * Implements a launcher search panel: text typed into the input is filtered against a shared
 * static app list, and matches are shown four per row in a list whose icons launch the app. Each
 * text change goes to SearchFilter, which copies the app list, matches every title, its pinyin or
 * initials against the query and builds rows; publishResults swaps those rows into resultRows and
 * refreshes SearchAdapter. The web-search button and the keyboard's search action both open a
 * browser query instead. A broadcast receiver, registered while attached, drops uninstalled apps
 * from the shared list, and touch handling animates pressed icons.
 */
package com.pelvozo.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvozo.launcher.database.FavoriteManager;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.PinyinHelper;
import com.pelvozo.launcher.widget.ItemMenu;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class AppsYaHooSearchView extends FrameLayout implements
        View.OnTouchListener, TextView.OnEditorActionListener {
	private LayoutInflater inflater;
	private EditText searchInput;
	private ListView resultList;
	private BaseAdapter adapter;

	/**
	 * Rows of up to four matched apps, replaced wholesale by publishResults; getView reads it by
	 * position, so its size is the adapter count.
	 */
	private ArrayList<ArrayList<AppInfo>> resultRows = new ArrayList<ArrayList<AppInfo>>();
	/**
	 * Only guards the copy of the shared list taken in performFiltering; the receiver edits the
	 * list without it.
	 */
	private final Object lock = new Object();
	private Context context;
	/**
	 * Empty entry bound to unused row slots; onClick compares against this exact instance to
	 * ignore taps on them.
	 */
	private AppInfo placeholderApp = new AppInfo();
	private ItemMenu popupController;
	private PopupWindow popupWindow;
	private LinearLayout menuLayout;
	private ImageView webSearchButton;

	/**
	 * When false, onFinishInflate sets the list's divider height to zero.
	 */
	private boolean showDivider = false;
	/**
	 * Cleared on a press and set back 100 ms after release, so a second press animation cannot
	 * start in between.
	 */
	private boolean canPress = true;

	/**
	 * Set by publishResults when the filter returns no value list; it is also one of the
	 * conditions isAppListEmpty checks.
	 */
	public static boolean searchEmpty = false;
	public static boolean isAppListEmpty() {
		return (apps == null || searchEmpty || apps.size() == 0);
	}

	static ArrayList<AppInfo> apps;
	/**
	 * The caller must pass an ArrayList, because the cast fails for other List types; the list is
	 * shared rather than copied, so later removals by the receiver affect the caller's list too.
	 */
	public static void setApps3(List<AppInfo> apps) {
		AppsYaHooSearchView.apps = (ArrayList<AppInfo>) apps;
	}

	public AppsYaHooSearchView(Context context) {
		this(context, null);
	}

	public AppsYaHooSearchView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onFinishInflate() {
		// Views are looked up here and not in the constructor because the children exist only once
		// inflation finishes.
		searchInput = (EditText) findViewById(R.id.apps_search_view_edit);
		resultList = (ListView) findViewById(R.id.apps_search_view_list);
		if (!showDivider) {
			resultList.setDividerHeight(0);
		}
		webSearchButton = (ImageView) findViewById(R.id.web_search);

		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {}
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filtering runs asynchronously; each new query replaces the rows once its results
				// are published.
				if (adapter != null) {
					((Filterable)adapter).getFilter().filter((s + "").trim());
				} else {
					new RuntimeException("must be call method setApps(...)");
				}
			}
		});

		resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});

		webSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String keyword = searchInput.getText().toString();
				com.umeng.analytics.MobclickAgent.onEvent(context, "click_desktop_search_goto_web");
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// The keyword is URI-encoded, so spaces and symbols survive as one query
				// parameter.
				Uri content_url = Uri.parse("http://search.batmobi.net/?pubid=YOUR_PUB_ID&q="+Uri.encode(keyword));
				intent.setData(content_url);
				getContext().startActivity(intent);
			}
		});
		searchInput.setOnEditorActionListener(this);
		// clearSearch runs last because it needs both the input and the adapter to exist; it
		// leaves the list empty until the user types.
		if (resultList != null) {
			if (adapter == null) {
				adapter = new SearchAdapter();
			}
			resultList.setAdapter(adapter);

			clearSearch();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String keyword = searchInput.getText().toString();
		// Only the search action is handled; returning false lets the input method run its default
		// handling for every action.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			com.umeng.analytics.MobclickAgent.onEvent(context, "click_desktop_search_goto_web");
			Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://search.batmobi.net/?pubid=YOUR_PUB_ID&q="+Uri.encode(keyword)));
			getContext().startActivity(intent2);
		}
		return false;
	}

	final class SearchAdapter extends BaseAdapter implements OnClickListener, Filterable {
		@Override
		public int getCount() {
			return resultRows.size();
		}

		@Override
		public Object getItem(int pos) {
			// Returns the first app of the row, so one row counts as one list item.
			return resultRows.get(pos).get(0);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps the holder in its tag, so the lookups and listener setup below
			// run once per row view.
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.allapps_item, null);

				holder = new ItemHolder();
				holder.label = (TextView)convertView.findViewById(R.id.tag);
				holder.firstApp = (BubbleTextView)convertView.findViewById(R.id.app_0);
				holder.secondApp = (BubbleTextView)convertView.findViewById(R.id.app_1);
				holder.thirdApp = (BubbleTextView)convertView.findViewById(R.id.app_2);
				holder.fourthApp = (BubbleTextView)convertView.findViewById(R.id.app_3);

				holder.firstApp.setTextColor(getResources().getColor(android.R.color.white));
				holder.secondApp.setTextColor(getResources().getColor(android.R.color.white));
				holder.thirdApp.setTextColor(getResources().getColor(android.R.color.white));
				holder.fourthApp.setTextColor(getResources().getColor(android.R.color.white));

				holder.secondApp.setOnClickListener(this);
				holder.thirdApp.setOnClickListener(this);
				holder.fourthApp.setOnClickListener(this);
				holder.firstApp.setOnClickListener(this);

				holder.firstApp.setOnTouchListener(AppsYaHooSearchView.this);
				holder.secondApp.setOnTouchListener(AppsYaHooSearchView.this);
				holder.thirdApp.setOnTouchListener(AppsYaHooSearchView.this);
				holder.fourthApp.setOnTouchListener(AppsYaHooSearchView.this);
				convertView.setTag(holder);

			}
			holder = (ItemHolder) convertView.getTag();
			ArrayList<AppInfo> rowApps = resultRows.get(position);
			// Slots beyond the row's size are blanked: slot 0 hides the label and icon, and slots
			// 1 to 3 get the placeholder. For example, a final row with two apps fills slots 0 and
			// 1 and gives slots 2 and 3 the placeholder.
			for (int i=0; i<4; ++i) {
				if (i < rowApps.size()) {
					AppInfo app = rowApps.get(i);
					switch (i) {
						case 0:
							// An entry without an icon is a section header
							if (app.icon != null) {
								holder.label.setVisibility(View.GONE);
								holder.firstApp.bindApp(app);
								holder.firstApp.setVisibility(View.VISIBLE);
							} else {
								holder.firstApp.setVisibility(View.GONE);
								// A header label is shown on the first row, or when the previous
								// row's first title differs; a repeated title leaves the label
								// INVISIBLE so it still takes up space.
								if (position == 0) {
									holder.label.setText(app.title);
									holder.label.setVisibility(View.VISIBLE);
								} else {
									if (!resultRows.get(position-1).get(0).title.equals(rowApps.get(0).title)) {
										holder.label.setText(app.title.toString().toUpperCase());
										holder.label.setVisibility(View.VISIBLE);
									} else {
										holder.label.setVisibility(View.INVISIBLE);
									}
								}
							}
							break;
						case 1:
							holder.secondApp.bindApp(app);
							break;
						case 2:
							holder.thirdApp.bindApp(app);
							break;
						case 3:
							holder.fourthApp.bindApp(app);
							break;
					}
				} else {
					switch (i) {
						case 0:
							holder.label.setVisibility(View.INVISIBLE);
							holder.firstApp.setVisibility(View.GONE);
							break;
						case 1:
							holder.secondApp.bindApp(placeholderApp);
							break;
						case 2:
							holder.thirdApp.bindApp(placeholderApp);
							break;
						case 3:
							holder.fourthApp.bindApp(placeholderApp);
							break;
					}
				}
			}
			return convertView;
		}

		private Filter filter;
		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new SearchFilter();
			}
			return filter;
		}

		@Override
		public void onClick(View v) {
			// The tapped app comes from the view tag; a non-placeholder app is launched by package
			// name and queued with the favorites manager.
			if (!(v instanceof BubbleTextView)) return;

			AppInfo item = (AppInfo) v.getTag();
			if (item != placeholderApp) {
				AppUtils.launchApp(context, item.componentName.getPackageName());
				if (item.componentName != null) {
					FavoriteManager.getInstance(context).addPendingLaunch(item.componentName);
				}
				// Only inside the launcher activity are the keyboard hidden and the search panel
				// closed after a launch.
				if (context instanceof Launcher) {
					selectedApps.clear();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					searchInput.requestFocus();
					imm.hideSoftInputFromWindow(searchInput.getWindowToken(),0);
					((Launcher)context).hideAppSearch();
				}
			}
		}

		private final class SearchFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				// A null prefix and an empty prefix both produce an empty result, so blank input
				// shows no rows.
				if (prefix == null) {
					results.values = new ArrayList<ArrayList<AppInfo>>();
					results.count = 0;
				} else {
					if (prefix == null || prefix.length() == 0) {
						ArrayList<AppInfo> list = new ArrayList<AppInfo>();
						results.values = list;
						results.count = list.size();
					} else {
						final String prefixString = prefix.toString().toLowerCase();

						final ArrayList<AppInfo> allApps;
						synchronized (lock) {
							// Matching works on a copy, so a removal by the receiver during this
							// loop does not change the list being read.
							allApps = new ArrayList<AppInfo>(apps);
						}

						final int count = allApps.size();

						final ArrayList<ArrayList<AppInfo>> rows =
								new ArrayList<ArrayList<AppInfo>>();
						ArrayList<AppInfo> row = new ArrayList<AppInfo>();

						// Match the title or its pinyin (also without spaces), the pinyin initials
						// or the start of any word; matches are grouped into rows of four
						for (int i=0; i<count; ++i) {
							AppInfo app = allApps.get(i);
							String appTitle = app.title.toString().toLowerCase();
							String appTitle2 = appTitle.trim().replace(" ", "");
							String pinyin = PinyinHelper.getInstance().toPinyin(appTitle).toLowerCase();
							String pinyin2 = pinyin.trim().replace(" ", "");
							if(appTitle.startsWith(prefixString)
									|| pinyin.startsWith(prefixString)
									|| appTitle2.startsWith(prefixString)
									|| pinyin2.startsWith(prefixString)) {
								row.add(app);
							} else {
								// Fallback tests: first the first letters of each pinyin word,
								// matched anywhere in that initials string, then the start of each
								// title word and then of each pinyin word. For example, with the
								// query "ma" and the title "Google Maps", when no earlier test
								// matches, the title-word pass matches "maps".
								String[] ts = appTitle.split(" ");
								String[] ps = pinyin.split(" ");
								StringBuffer pB = new StringBuffer();
								for (int j = 0; j < ps.length; j++) {
									if (ps[j].length() > 0) {
										pB.append(ps[j].charAt(0));
									}
								}
								String psS = pB.toString();
								int length = ts.length + ps.length;
								if (psS.contains(prefixString)) {
									row.add(app);
								} else {
									// Indices below ts.length read title words; the rest read
									// pinyin words at j minus ts.length, and the first hit adds
									// the app once and stops.
									for (int j = 0; j < length; j++) {
										if (j < ts.length) {
											if (ts[j].startsWith(prefixString)) {
												row.add(app);
												break;
											}
										} else {
											if (ps[j - ts.length].startsWith(prefixString)) {
												row.add(app);
												break;
											}
										}
									}
								}
							}
							// A full row is stored as soon as it reaches four apps, and any
							// leftover is added after the loop; nine matches give rows of 4, 4 and
							// 1.
							if (row.size() >= 4) {
								rows.add(row);
								row = new ArrayList<AppInfo>();
							}
						}
						if (row.size() > 0) {
							rows.add(row);
						}

						results.values = rows;
						results.count = rows.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// This runs on the main thread, so swapping the row list here keeps getView from
				// seeing a half-built list.
				resultRows = (ArrayList<ArrayList<AppInfo>>) results.values;
				if (resultRows == null) {
					resultRows = new ArrayList<ArrayList<AppInfo>>();
					searchEmpty = true;
				}
				// The data is invalidated every time; on an empty result this clears what the list
				// shows.
				if (results.count > 0) {
					notifyDataSetChanged();
				}
				notifyDataSetInvalidated();
			}
		}
	}

	final static class ItemHolder {
		TextView label;
		BubbleTextView firstApp;
		BubbleTextView secondApp;
		BubbleTextView thirdApp;
		BubbleTextView fourthApp;
	}

	/**
	 * Setting the empty text already triggers a filter through the text watcher; the explicit call
	 * filters the empty string again, so the rows end up empty either way.
	 */
	public final void clearSearch() {
		searchInput.setText("");
		((Filterable)adapter).getFilter().filter("");
	}

	/**
	 * The input takes focus before the keyboard is requested, so the keyboard is attached to it.
	 */
	public final void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		searchInput.requestFocus();
		imm.showSoftInput(searchInput, 0);
	}

	BroadcastReceiver removeAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent carries the package name of a removed app; only the first list entry with
			// that package is removed.
			String appPkgName = intent.getStringExtra("extra_data_remove_app_icon");

			if (apps != null && appPkgName != null) {
				for (int i = 0; i < apps.size(); i++) {
					if (appPkgName.equals(apps.get(i).componentName.getPackageName())) {
						apps.remove(i);
						break;
					}
				}
				((Filterable)adapter).getFilter().filter("");
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_remove_app_icon");
		// On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it; older versions use the plain call.
		if (Build.VERSION.SDK_INT >= 33) {
			getContext().registerReceiver(removeAppReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getContext().registerReceiver(removeAppReceiver, filter);
		}
		super.onAttachedToWindow();
	}

	private Rect tempRect = new Rect();
	@Override
	protected void onDetachedFromWindow() {

		// Registration and unregistration are paired with attach and detach, so the receiver is
		// registered once per attachment.
		getContext().unregisterReceiver(removeAppReceiver);
		super.onDetachedFromWindow();
	}
	/**
	 * Cleared when an app is launched from the results.
	 */
	private ArrayList<AppInfo> selectedApps = new ArrayList<AppInfo>();
	private boolean enabled = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		// Only app icons get the press animation; a touch on any other view dismisses and drops
		// the item menu popup if one is open.
		if (v.getTag() instanceof AppInfo) {
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& canPress) {
				Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_down);
				// Fill-after keeps the icon in its pressed state until the release animation
				// replaces it.
				loadAnimation.setFillAfter(true);
				v.startAnimation(loadAnimation);
				canPress = false;
			} else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
				final Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.menu_customize_icon_up);
				loadAnimation.setFillAfter(true);
				final Runnable posVibration = new Runnable() {
					public void run() {
						canPress = true;
					}
				};
				v.startAnimation(loadAnimation);
				try {
					((Activity) getContext()).getWindow().getDecorView().getHandler().removeCallbacks(posVibration);
					((Activity) getContext()).getWindow().getDecorView().getHandler().postDelayed(posVibration, 100);
				} catch (Exception e) {
				}
			}
		} else {
			if (popupController != null) {
				popupController.dismiss();
				popupController = null;
			}
		}
		// Any release also closes the popup window while the menu layout is visible.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (menuLayout!= null && menuLayout.getVisibility() == View.VISIBLE) {
				popupWindow.dismiss();
			}
		}
		// Returns false so the icon's click listener still gets the tap after these animations.
		return false;
	}
}
