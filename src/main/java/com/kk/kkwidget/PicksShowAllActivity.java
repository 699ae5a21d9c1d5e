/*
 * Lists recommended apps read from a cached JSON config, or from a bundled raw resource when
 * reading the cache throws, and skips apps already installed. Top-tagged picks are gathered into
 * topPicks and shown together as a rotating header row (PicksFirstView) at list position 0. Other
 * picks are plain rows whose icons come from a local file, an async download or a placeholder.
 * While the window has focus, a ticker thread broadcasts every 3 s, and the activity's own
 * receiver advances the header page. Tapping a row opens its market link and logs an analytics
 * event chosen by switchType.
 */
package com.kk.kkwidget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.theme.store.config.AppPicksConfigService;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.BitmapUtils;
import com.pelvozo.launcher.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicksShowAllActivity extends Activity {
	
	/** The list of all app picks, starting with the first top item only; the other top items are in topPicks */
    private ArrayList<PicksItem> allPicks;
    /** The list of app picks whose top_tag is 1 */
    private ArrayList<PicksItem> topPicks;
    
    private PicksAdapter adapter;
    
    protected LayoutInflater inflater;
    
    /**
     * Comes from the "extra_switch_create" intent extra, default 100. It is passed to the header
     * view, and 101 selects the analytics call made on row clicks.
     */
    private int switchType = 100;
    
    /**
     * A persisted counter read in onCreate and then stored plus one, so each opening starts the
     * header one pick further on; it is always used modulo topPicks.size().
     */
    private int topIndex;
    
    private int screenWidth, screenHeight;
    
    private PicksFirstView topView;
    
    /**
     * Both are volatile because the UI thread writes them and the ticker loop reads them.
     */
    private volatile boolean tickerRunning;
    private volatile Thread ticker;

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Both lists are rebuilt before notifyDataSetChanged, so the adapter's count and
                // rows agree.
                if(TextUtils.equals(intent.getAction(), "com.pelvozo.launcher.ACTION_UPDATE_APP_PICKS")) {
                    if (null != adapter) {
                        reloadPicks();
                        adapter.notifyDataSetChanged();
                    }
                } else if (TextUtils.equals(intent.getAction(), "com.pelvozo.launcher.ACTION_UPDATE_PICKS_TOP_ITEM")) {
                    if (null != topView && !topPicks.isEmpty()) {
						// Moves one page on and wraps, e.g. with 3 top picks and current page 2,
						// topIndex becomes 3 and the page becomes 0. The stored topIndex also lets
						// a rebuilt header row start on the same page.
						topIndex = topView.getCurrentPage() + 1;
                        topView.setCurrentPage(topIndex % topPicks.size());
                    }
                }
            }
            
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Intent intent = getIntent();
        switchType = intent.getIntExtra("extra_switch_create", 100);
		
	    View contentView = inflater.inflate(R.layout.activity_picks_showall, null);
	    ListView listView = (ListView) contentView.findViewById(R.id.picks_list);
        
        // One receiver is registered under two filters; the single unregisterReceiver call in
        // onDestroy removes both registrations.
        this.registerReceiver(this.updateReceiver, new IntentFilter("com.pelvozo.launcher.ACTION_UPDATE_APP_PICKS"));
        this.registerReceiver(this.updateReceiver, new IntentFilter("com.pelvozo.launcher.ACTION_UPDATE_PICKS_TOP_ITEM"));
		
        // A config refresh is started, but the list is built at once from what can be read now; a
        // later ACTION_UPDATE_APP_PICKS broadcast reloads it.
        AppPicksConfigService.startUpdate(this, false);
        reloadPicks();
        
        topIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("pref_picks_toptag_count", 0);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pref_picks_toptag_count", topIndex + 1).commit();
        
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        
        adapter = new PicksAdapter(this);
        listView.setAdapter(adapter);
        setContentView(contentView);
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is set to null after unregistering, so a repeat of this path does not
		// unregister it twice.
		if(null != updateReceiver) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        stopTicker();
	}

	/**
	 * loadPicks puts top picks first, in config order. Every top pick goes into topPicks, but only
	 * the first stays in allPicks as the header's slot. For example, config [A top, B, C top]
	 * loads as [A, C, B] and gives topPicks [A, C] and allPicks [A, B].
	 */
	private void reloadPicks() {
	    if (allPicks != null) {
            allPicks.clear();
            allPicks = null;
        }
	    allPicks = PicksShowAllActivity.loadPicks(this);
        if (allPicks != null) {
            // The loop walks a copy because it removes items from allPicks; removing from the list
            // being iterated would throw ConcurrentModificationException.
            ArrayList<PicksItem> bak = new ArrayList<PicksItem>();
            bak.addAll(allPicks);
            
            if (topPicks == null) {
                topPicks = new ArrayList<PicksItem>();
            } else{
                topPicks.clear();
            }
            boolean addIn = true;
            for (PicksItem picks : bak) {
                if (picks.isTop) {
                    topPicks.add(picks);
                    if (addIn) {
                        addIn = false;
                    } else{
                        // PicksItem does not override equals, so this removes that exact object.
                        allPicks.remove(picks);
                    }
                }
            }
        }
	}
	
    /**
     * Returns a list, possibly empty, but never null.
     */
    private static ArrayList<PicksItem> loadPicks(Context context) {
        ArrayList<PicksItem> orderPicksList = new ArrayList<PicksShowAllActivity.PicksItem>();
        PicksItem app;
        String textContent = null;

        JSONArray jsonArray;
        try {
            // Only an exception switches to the bundled raw config; a null result simply yields no
            // picks.
            textContent = AppPicksConfigService.readCachedConfig();
        } catch (Exception e) {
            textContent = loadRawConfig(context);
        }

        if (textContent != null) {
            try {
                JSONObject jsonObject = new JSONObject(textContent);
                jsonArray = jsonObject.getJSONArray("picks");
                int count = 0;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    app = new PicksItem();
                    app.packageName = jsonObject.optString("pkg_name");
                    // Installed apps are skipped, so only apps not on the device are recommended.
                    if (AppUtils.isInstalled(context, app.packageName)) {
                        continue;
                    }
                    app.title = jsonObject.optString("title");
                    app.summary = jsonObject.optString("summary");
                    app.iconPath = AppPicksConfigService.getIconPath(app.packageName);
                    app.iconUrl = jsonObject.optString("icon");
                    app.defaultIconUrl = jsonObject.optString("icon_default");
                    app.marketUrl = jsonObject.optString("market_url");
                    app.isTop = jsonObject.optInt("top_tag") == 1;
                    app.iconChanged = jsonObject.optInt("is_icon_changed") == 1;
                    // count is the number of top picks inserted so far, so each new top pick goes
                    // after the earlier ones and before every non-top pick.
                    if (app.isTop) {
                        orderPicksList.add(count++, app);
                    } else {
                        orderPicksList.add(app);
                    }
                }
            } catch (Exception e) {
                // A parse error stops the loop but keeps the items already added, so a partial
                // list is returned.
                e.printStackTrace();
            }
        }
        return orderPicksList;
    }
	
    private static String loadRawConfig(Context context) {
        String textContent = null;
        InputStream stream = context.getResources().openRawResource(R.raw.app_picks_config);
        try {
            // The buffer is sized by available() and filled by one read; if that read returns 0 or
            // less, the method returns null.
            byte[] bytes = new byte[stream.available()];
            int read = stream.read(bytes);
            if (read > 0) {
                // The bytes are decoded with the platform default charset and trimmed.
                textContent = new String(bytes, 0, read).trim();
            }
        } catch (IOException e) {
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        return textContent;
    }
    
    @Override
    public void onAttachedToWindow() {
        startTicker();
        super.onAttachedToWindow();
    }
    
    @Override
    public void onDetachedFromWindow() {
        stopTicker();
        super.onDetachedFromWindow();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            startTicker();
        } else {
            stopTicker();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }
    
    private void startTicker() {
        // This guard means repeated calls from onAttachedToWindow and onWindowFocusChanged start
        // only one thread.
        if (!tickerRunning) {
            ticker = new TopItemTicker();
            ticker.start();
            tickerRunning = true;
        }
    }
    
    private void stopTicker() {
        if (tickerRunning) {
            if (null != ticker && ticker.isAlive()) {
                // Interrupting wakes the thread from sleep; it can still send one more broadcast
                // before the loop sees tickerRunning false.
                ticker.interrupt();
            }
            tickerRunning = false;
        }
    }
    
    private final class TopItemTicker extends Thread {
        @Override
        public void run() {
            // The ticker == this check ends an older thread once a newer one has replaced it, even
            // if tickerRunning is true again.
            while (tickerRunning && ticker == this) {
                try {
                    sleep(3000L);
                } catch (Exception e) {}
                // The page change happens in updateReceiver on the main thread, so this worker
                // thread never touches views.
                sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_UPDATE_PICKS_TOP_ITEM"));
            }
        }
    }
    
    /**
     * 统一的Intent启动处理方法，可能错误的拦截，捕获由系统外围调用造成的异常，并进行统一处理
     * 
     * @return 找不到可处理的Activity时返回false
     */
    private static boolean startIntentSafely(Context context, Intent intent) {
        // Any exception from the first start, for example from a non-Activity context, leads to a
        // retry with FLAG_ACTIVITY_NEW_TASK; only an ActivityNotFoundException from that retry
        // returns false.
        try {
            try {
                context.startActivity(intent);
                Launcher.afterStartActivity(context);
            } catch (Exception e) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                Launcher.afterStartActivity(context);
            }
        } catch (ActivityNotFoundException e) {
            return false;
        }
        return true;
    }
    
    static void openPickLink(Context context, PicksItem pick) {
        // Play links are sent to the Play Store app when it has a launch intent; otherwise the
        // package is cleared so any handler can open the link.
        if (pick.marketUrl.contains("play.google.com")) {
            // Open link in google play
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(pick.marketUrl));
            PackageManager manager = context.getPackageManager();
            Intent gpIntent = manager.getLaunchIntentForPackage("com.android.vending");
            if (null != gpIntent) {
                intent.setPackage("com.android.vending");
            } else {
                intent.setPackage(null);
            }
            startIntentSafely(context, intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pick.marketUrl));
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> listApps = packageManager.queryIntentActivities(intent, 0);
            // The first matching activity is set explicitly, so no chooser is shown; if nothing
            // matches, the intent stays implicit and startIntentSafely reports whether it
            // launched.
            if (listApps.size() > 0) {
                ResolveInfo resolveInfo = listApps.get(0);
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;
                intent.setClassName(packageName, className);
            }
            startIntentSafely(context, intent);
        }
    }
    
    /**
     * 应用推荐列表数据结构。
     * 
     * <p>对应{@link AppPicksConfigService}配置中"picks"数组里的JSONObject。</p>
     */
    public static final class PicksItem {
        /** 应用包名 */
        public String packageName;
        /** 应用标题 */
        public String title;
        /** 应用简介 */
        public String summary;
        /** 应用图标地址(本地缓存) */
        public String iconPath;
        /** 应用图标地址(网络链接) */
        public String iconUrl;
        /** 应用图标地址(网络链接, 默认) */
        public String defaultIconUrl;
        /** 应用的市场链接 */
        public String marketUrl;
        /** 应用是否被置顶处理 */
        public boolean isTop;
        /** 应用图标是否最近更新过 */
        public boolean iconChanged;
    }
    
    /**
     * Row 0 is the rotating header whenever topPicks is not empty; every other row shows one
     * PicksItem from allPicks.
     */
    public final class PicksAdapter extends BaseAdapter {
        
        private PicksItem currentItem;

        /**
         * Keyed by package name. Each entry holds a one-slot array, and a slot left null after a
         * failed decode is tried again on the next call.
         */
        private HashMap<String, Bitmap[]> bitmapCache;
        
        public PicksAdapter(Context context) {
            bitmapCache = new HashMap<String, Bitmap[]>();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public final int getCount() {
            // allPicks keeps the first top pick, so this count includes exactly one row for the
            // whole header.
            return allPicks.size();
        }
        
        @Override
        public final Object getItem(int position) {
            if (topPicks.size()>0 && position == 0) {
                // Row 0 returns the whole topPicks list rather than a single PicksItem.
                return topPicks;
            } else {
                return allPicks.get(position);
            }
        }
        
        @Override
        public final long getItemId(int position) {
            return position;
        }
        
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            if (topPicks.size() > 0 && position == 0) {
                // A new header is built each time row 0 is requested, and topView is pointed at it
                // so the receiver drives the view that is visible now.
                topView = new PicksFirstView(PicksShowAllActivity.this, parent, topPicks, topIndex % topPicks.size(), screenWidth, screenHeight, switchType);
                rowView = topView;
            } else {
                currentItem = allPicks.get(position);
                // convertView is not reused, so each call inflates a fresh row and any icon task
                // keeps its own view.
                rowView = inflater.inflate(R.layout.pick_listview_row, parent, false);
                ImageView imageView = (ImageView) rowView.findViewById(R.id.iconId);
                if (null != imageView) {
                    PicksItem item = currentItem;
                    try {
                        // Icon sources are tried in order: the cached file, an async download from
                        // iconUrl, then the placeholder. A cached file that fails to decode is
                        // deleted.
                        if (StorageUtils.exists(item.iconPath)) {
                            try {
                                Bitmap bitmap = this.loadBitmap(item.packageName, item.iconPath);
                                if (null == bitmap) {
                                    imageView.setImageResource(R.mipmap.ic_launcher_application);
                                    StorageUtils.delete(item.iconPath);
                                } else {
                                    imageView.setImageBitmap(bitmap);
                                }
                            } catch (OutOfMemoryError e) {
                                // After an OutOfMemoryError a collection is requested and the
                                // placeholder is shown, so the row still appears.
                                System.gc();
                                imageView.setImageResource(R.mipmap.ic_launcher_application);
                            }
                        } else if (null != item.iconUrl) {
                            IconLoadTask task = new IconLoadTask();
                            task.setImageView(imageView);
                            // iconChanged travels as the string "true" or "false" and is turned
                            // back into a boolean in doInBackground.
                            task.execute(new String[] {item.iconUrl,
                                        item.packageName, String.valueOf(item.iconChanged)});
                        } else {
                            imageView.setImageResource(R.mipmap.ic_launcher_application);
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        imageView.setImageResource(R.mipmap.ic_launcher_application);
                    } catch (Exception e) {
                        imageView.setImageResource(R.mipmap.ic_launcher_application);
                    }
                }
                TextView titleView = (TextView) rowView.findViewById(R.id.titleId);
                TextView summaryView = (TextView) rowView.findViewById(R.id.summaryId);
                titleView.setText(currentItem.title);
                summaryView.setText(currentItem.summary);
                // Register events
                rowView.setTag(currentItem);
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PicksItem item = (PicksItem) v.getTag();
                        openPickLink(PicksShowAllActivity.this, item);
                        // For 101 the analytics event "KKPlay" is logged with type
                        // "appPicks:<title>"; for any other value the click goes to
                        // LauncherSetting.logEvent.
                        switch (switchType) {
                            case 101:
                                Map<String , String> params = new HashMap<String, String>();
                                params.put("type", "appPicks:" + item.title);
                                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "KKPlay", params);
                                break;
                            default:
                                LauncherSetting.logEvent("clickInsideItem", item.title, getApplicationContext());
                                break;
                        }
                    }
                });
            }
            return rowView;
        }
        
        /**
         * Decodes lazily and only once per key; a file that cannot be decoded is deleted and the
         * slot stays null, so null is returned.
         */
        private Bitmap loadBitmap(String key, String path) {
            Bitmap[] array = bitmapCache.get(key);
            if (array == null) {
                array = new Bitmap[1];
                bitmapCache.put(key, array);
            }
            if (array[0] == null) {
                array[0] = BitmapUtils.loadBitmap(path);
                if (array[0] == null) {
                    try {
                        new File(path).delete();
                    } catch (Exception e) {}
                }
            }
            return array[0];
        }
        
        public final class IconLoadTask extends AsyncTask<Object, Object, Object> {
            private ImageView imageView;
        
            @Override
            protected final Object doInBackground(Object... params) {
                // The String[] given to execute is passed through as the varargs array itself, so
                // the cast back to String[] holds.
                String[] args = (String[]) params;
                return AppPicksConfigService.downloadIcon(args[0], args[1], TextUtils.equals(args[2], "true"));
            }
        
            @Override
            protected final void onPostExecute(Object params) {
                Bitmap bitmap = (Bitmap) params;
                // Rows are never recycled, so the view still belongs to the same pick when the
                // download finishes.
                if (null != imageView) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        
            public final void setImageView(ImageView imageView) {
                this.imageView = imageView;
            }
        }
    }
}
