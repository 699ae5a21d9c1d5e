/*
 * Provides a search panel for installed apps. Text typed into the edit field runs a Filter over a
 * sorted copy of the apps handed to setApps2, and the matches become the list's rows. The Filter
 * works on its own worker thread and publishes on the UI thread, so allApps is only touched under
 * lock and each filter run scans a copy. Tapping an app's name launches it, and tapping its mark
 * asks the launcher to locate it. With a Launcher context, both actions then clear the lists, hide
 * the keyboard and close the panel.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.PinyinHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsSearchView extends LinearLayout {

	private EditText searchEdit;
	private ListView listView;
	private SearchAdapter searchAdapter;
	/**
	 * Holds the rows currently shown; each filter result replaces it as a whole rather than
	 * changing it in place.
	 */
	private ArrayList<AppInfo> filteredApps = new ArrayList<AppInfo>();
	/**
	 * Null until setApps2 runs; sorted by the launcher's app-name comparator and cleared when the
	 * panel closes.
	 */
	private ArrayList<AppInfo> allApps;
	/**
	 * Guards allApps between the UI thread and the filter's worker thread.
	 */
	private final Object lock = new Object();
	
	private Context context;
	private LayoutInflater inflater;
	
	public AppsSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public AppsSearchView(Context context) {
		this(context, null);
	}
	@Override
	protected void onFinishInflate() {
		// The child views come from the inflated layout, so they exist only from this point on;
		// setApps2 skips the adapter while listView is still null.
		searchEdit = (EditText)findViewById(R.id.apps_search_view_edit);
		listView = (ListView)findViewById(R.id.apps_search_view_list);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Nothing is filtered until setApps2 has created the adapter. The text is trimmed
				// first, so " ma " filters as "ma".
				if (searchAdapter != null) {
					searchAdapter.getFilter().filter((s + "").trim());
					String keyword = "keyword： " + s;
				} else {
					new RuntimeException("must be call method setApps(...)");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}	
			@Override
			public void afterTextChanged(Editable s) {}
		});
		super.onFinishInflate();
	}
	
	/**
	 * Replaces the app snapshot under the lock, so a filter run never copies a half-filled list.
	 * Attaching the adapter does not fill filteredApps; rows appear only once a text change runs
	 * the filter.
	 */
	public final void setApps2(List<AppInfo> apps) {
		synchronized (lock) {
		if (allApps == null) {
			allApps = new ArrayList<AppInfo>();
		} else {
			allApps.clear();
		}
		allApps.addAll(apps);
		Collections.sort(allApps, LauncherModel.getAppNameComparator());
		}
		if (listView != null) {
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter();
			}
			listView.setAdapter(searchAdapter);
	    	
	    	// 自动弹出键盘
	    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
	    			Context.INPUT_METHOD_SERVICE);
	    	// The field takes focus so the soft keyboard opens on it.
	    	searchEdit.requestFocus();
			imm.showSoftInput(searchEdit, 0);
		}
	}

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        searchEdit.requestFocus();
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
	final class SearchAdapter extends BaseAdapter implements Filterable {
		@Override
		public final Object getItem(int pos) {
			return filteredApps.get(pos);
		}
		@Override
		public final int getCount() {
			return filteredApps.size();
		}
		@Override
		public final long getItemId(int pos) {
			return pos;
		}
		
		private Filter filter;
		@Override
		public final View getView(int pos, View view, ViewGroup parent) {
			// A row is inflated only when none is recycled, and its holder caches the two child
			// views so later binds skip findViewById.
			if (view == null) {
				// 使用自定义的布局文件作为Layout
				view = inflater.inflate(R.layout.apps_search_item, null);
				ViewHolder holder = new ViewHolder(); 
				holder.markView = (ImageView) view.findViewById(R.id.mark);
				holder.nameView = (TextView) view.findViewById(R.id.appName);
				view.setTag(holder);
			}
			ViewHolder tag = (ViewHolder) view.getTag();
			final AppInfo app = filteredApps.get(pos);
			// A new icon drawable is built from the app's bitmap on each bind.
			Drawable drawable = new AppIconDrawable(app.iconBitmap);
			tag.nameView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			tag.nameView.setCompoundDrawablePadding(20);
			tag.nameView.setText(app.title);
			// Both listeners are replaced on every bind, so a recycled row acts on the app it now
			// shows.
			tag.markView.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					locateApp(app);
				}
			});
			tag.nameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.launchApp(context, app.componentName.getPackageName());
					
					// Outside a Launcher the app is launched, but the panel stays open with its
					// lists intact.
					if (context instanceof Launcher) {
						synchronized (lock) {
							allApps.clear();
						}
						filteredApps.clear();
						hideKeyboard();

						((Launcher) context).hideAppsSearchView();
					}
				}
			});
			return view;
		}
		final class ViewHolder  {
			ImageView markView;
			TextView nameView;
		}	
		/**
		 * Both checks test the same constructor context, so with a Launcher both blocks run: the
		 * launcher locates the app, then both lists are emptied and the panel is closed.
		 */
		protected final void locateApp(AppInfo app) {
			String message = "location app -- " + app.toString();
			if (getContext() instanceof Launcher) {
				((Launcher)getContext()).locateApp(app);
				hideKeyboard();
			}
			if (context instanceof Launcher) {
				synchronized (lock) {
					allApps.clear();
				}
				filteredApps.clear();
				hideKeyboard();
				
				((Launcher) context).hideAppsSearchView();
			}
		}
		@Override
		public final Filter getFilter() {
			// One filter is created lazily and reused for every query.
			if (filter == null) {
				filter = new SearchFilter();
			}
			return filter;
		}
		private final class SearchFilter extends Filter {
			@Override
			protected final FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();
				if (prefix == null || prefix.length() == 0) {
					ArrayList<AppInfo> list;
					synchronized (lock) {
						// The snapshot is copied under the lock and scanned outside it, so a
						// concurrent clear from a click handler cannot disturb the scan.
						list = new ArrayList<AppInfo>(allApps);
					}
					results.values = list;
					results.count = list.size();
				} else {
					String filterString = prefix.toString().toLowerCase();
					ArrayList<AppInfo> values;
					synchronized (lock) {
						values = new ArrayList<AppInfo>(allApps);
					}
					int count = values.size();
					ArrayList<AppInfo> newValues = new ArrayList<AppInfo>();
					// An exception from any app ends the whole scan; apps matched before it are
					// still published.
					try {
					for (int i = 0;i < count; i++) {
						final AppInfo value = values.get(i);
						String nameVal = value.title.toString().toLowerCase();
						String pinyinNameVal = PinyinHelper.getInstance().getPinyin(nameVal).toLowerCase();
						String nameVal2 = nameVal.trim().replaceAll(" ", "");
						String pinyinNameVal2 = pinyinNameVal.trim().replaceAll(" ", "");
						// 1. 通过名称搜索条件
						if (nameVal.startsWith(filterString) || pinyinNameVal.startsWith(filterString)
						|| nameVal2.contains(filterString) || pinyinNameVal2.startsWith(filterString)) {
							newValues.add(value);
						} else {
							// Names are split on single spaces, so runs of spaces yield empty
							// words, which the later steps skip.
							final String[] words = nameVal.split(" ");
							final String[] pinyinWords = pinyinNameVal.split(" ");
							boolean f = false;
							// 2. 通过单词全称首字母搜索条件
							final int wordCount = words.length + pinyinWords.length;
							for (int k = 0; k < wordCount; k++) {
								if (k < words.length) {
									if (words[k].startsWith(filterString)) {
										newValues.add(value);
										f = true;
										break;
									}
								} else {
									// batter | baidu指南针 | 指南针 | 美图秀秀 | 指个头 | 指南针2	
									if (pinyinWords[k - words.length].startsWith(filterString)) {
										newValues.add(value);
										f = true;
										break;
									}
								}
							}
							if (!f) {
								// 3. 通过拼音首字母缩写搜素条件
								String abbr = "";
								// Builds the initials of the pinyin words; words "ab", "cd", "ef"
								// give "ace", so the query "ce" matches by containment.
								for (int k = 0; k < pinyinWords.length; k++) {
									// Empty words are skipped, as they have no initial.
									if (pinyinWords[k].length() > 0) {
										abbr+=pinyinWords[k].substring(0, 1);
									}
								}
								if (abbr.contains(filterString)) {
									newValues.add(value);
									f = true;
								}
							}
							if (!f) {
								// 4. 通过单词首字母搜素条件
								// baidu指南针
								int k = 0;
								// Drops one pinyin word at a time from the front of the space-free
								// pinyin and tests what remains as a prefix; the last word is
								// never dropped. Example: "ab cd ef" gives "abcdef", then "cdef"
								// and "ef", so "cde" matches after one drop.
								for (k = 0; k < pinyinWords.length - 1; k++) {
									int len = pinyinWords[k].length();
									if (len > 0) {
										pinyinNameVal2=pinyinNameVal2.substring(len, pinyinNameVal2.length());
										if (pinyinNameVal2.startsWith(filterString)) {
											newValues.add(value);
											f = true;
											break;
										}
									}
								}
							}
						}
					}
					} catch (Exception e) {
					}
					results.values = newValues;
					results.count = newValues.size();
				}
				return results;
			}
			@Override
			protected final void publishResults(CharSequence cs, FilterResults fr) {
				// Runs on the UI thread, and a null result becomes an empty list. A zero count
				// invalidates the list instead of just refreshing it.
				filteredApps = (ArrayList<AppInfo>) fr.values;
				if (filteredApps == null) {
					filteredApps = new ArrayList<AppInfo>();
				}
				if (fr.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}
	}
}
