/*
 * Lets the user reorder the app drawer by dragging icons, and stores the order as DrawerStore
 * items keyed by flattened component name. onCreate copies the model's app list. With nothing
 * stored, it sorts the list by the default comparator and queues every app for insertion;
 * otherwise it orders the list by stored index, queuing apps that have no stored item and writing
 * them at once. Each drag renumbers the affected cached items in place and records them in
 * movedItems. Done writes the queued inserts and moved items and flags the custom sort, while
 * Cancel closes without further writes.
 */
package com.kk.draggablegridviewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvozo.launcher.AppInfo;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherApp;
import com.pelvozo.launcher.LauncherModel;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.DrawerStore;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 应用拖拽排序界面，使用DraggableGridViewPager控件实现。
 */
public class DraggableGridViewPagerTestActivity extends Activity {

    private DraggableGridViewPager pager;

    private GridAdapter adapter;

    /**
     * Working copy of the drawer apps in display order; GridAdapter reads and edits this list
     * directly, so pager positions are indexes into it.
     */
    ArrayList<AppInfo> apps;

    Drawable defaultIcon;

    DrawerStore database;
    /**
     * On first run these queued items are written only by saveChanges; otherwise persistNewItems
     * writes them during onCreate.
     */
    List<DrawerStore.DrawerItem> pendingInserts;
    /**
     * Holds cached items whose index a drag changed; the same item can appear more than once, and
     * each entry goes to updateItem at save time.
     */
    List<DrawerStore.DrawerItem> movedItems;
    List<DrawerStore.DrawerItem> pendingRemovals;
    boolean firstRun = false;
    /**
     * Both values are found by indexLoadedItems and stay 0 when the store is empty.
     */
    private int maxSortId = 0;
    int maxPosition = 0;

    /**
     * Stored items keyed by flattened component name.
     */
    HashMap<String, DrawerStore.DrawerItem> mImmutableCached;

    LauncherModel model;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draggable_grid_view_pager_test);

        getActionBar().setTitle(R.string.sort_style_custom);

        LauncherApp app = LauncherApp.getInstance();

        model = app.getModel();
        // ArrayList.clone copies the list but shares the AppInfo objects, so reordering here
        // leaves the order of the model's own list untouched.
        apps = (ArrayList<AppInfo>) model.allApps.data.clone();
        Launcher.prepareAppList(this, apps);
        Launcher.adjustAppList(apps);

        pendingInserts = new ArrayList<DrawerStore.DrawerItem>();
        pendingRemovals = new ArrayList<DrawerStore.DrawerItem>();
        // Items whose position has changed.
        movedItems = new ArrayList<DrawerStore.DrawerItem>();
        // For querying against app component names
        mImmutableCached = new HashMap<String, DrawerStore.DrawerItem>();

        defaultIcon = app.getIconCache().getDefaultIcon();

        // Get the instance of the local database.
        database = DrawerStore.getInstance(this);

        List<DrawerStore.DrawerItem> items = null;
        // Any exception from loading, sorting or persisting ends this block early, and the pager
        // below is still built with apps in whatever order it has reached.
        try {
            // Load the stored items.
            items = database.loadItems();

            // Nothing stored yet: use the default order and queue all apps.
            if (items.size() == 0) {
                firstRun = true;
                Collections.sort(apps, LauncherModel.getAppComparator());
                // items is empty here; with firstRun set, persistNewItems only fills the cache and
                // the insert queue from the sorted order.
                persistNewItems(items);
            } else {

                firstRun = false;

                // Index our loaded items first.
                indexLoadedItems(items);

                // Stored apps are ordered by their stored index. An app with no stored item
                // sorts after stored apps and is queued for insertion once per component name.
                Collections.sort(apps, new Comparator<Object>() {

                    public int compare(Object o1, Object o2) {
                        return compareItems((AppInfo) o1, (AppInfo) o2);
                    }

                    // Orders apps by stored index and puts an app with no cached item after every
                    // cached one. A new item's index is maxPosition plus the queue length plus
                    // one, so with maxPosition 20 and two queued items it gets 23, assigned in the
                    // order the sort first meets the app rather than by its final place. An
                    // exception leaves result at 0, so the pair counts as equal.
                    private int compareItems(AppInfo a1, AppInfo a2) {
                        int result = 0;
                        try {
                            DrawerStore.DrawerItem item1 = mImmutableCached.get(a1.componentName.flattenToString());
                            DrawerStore.DrawerItem item2 = mImmutableCached.get(a2.componentName.flattenToString());
                            // An app without a stored item gets a new one.
                            if (item1 == null) {
                                DrawerStore.DrawerItem newItem = new DrawerStore.DrawerItem();
                                newItem.appName = a1.title.toString();
                                newItem.componentName = a1.componentName.flattenToString();
                                newItem.index = maxPosition + pendingInserts.size() + 1;
                                boolean inList = false;
                                for (DrawerStore.DrawerItem item : pendingInserts) {
                                    // Skip it if it is already queued.
                                    if (item.componentName.equals(newItem.componentName)) {
                                        inList = true;
                                        break;
                                    }
                                }
                                // The sort compares each uncached app many times; without this
                                // check the app would be queued once per comparison.
                                if (!inList) {
                                    pendingInserts.add(newItem);
                                }
                                // a2 is examined below as well.
                            }

                            // An app without a stored item gets a new one.
                            if (item2 == null) {
                                DrawerStore.DrawerItem newItem = new DrawerStore.DrawerItem();
                                newItem.appName = a2.title.toString();
                                newItem.componentName = a2.componentName.flattenToString();
                                newItem.index = maxPosition + pendingInserts.size() + 1;
                                boolean inList = false;
                                for (DrawerStore.DrawerItem item : pendingInserts) {
                                    // Skip it if it is already queued.
                                    if (item.componentName.equals(newItem.componentName)) {
                                        inList = true;
                                        break;
                                    }
                                }
                                if (!inList) {
                                    pendingInserts.add(newItem);
                                }
                            }

                            if (item1 == null || item2 == null) {
                                // A missing item1 gives 1, sorting a1 after a2, or 0 if item2 is
                                // missing too; a missing item2 alone gives -1.
                                return item1 == null ? (item2 == null ? 0 : 1) : -1;
                            }

                            result = item1.index > item2.index ? 1 : (item1.index < item2.index ? -1 : 0);

                        } catch (Exception ex) {
                        }
                        return result;
                    }
                });

                // Writes the newly queued apps to the store right away, so they stay stored even
                // if the user later presses Cancel.
                persistNewItems(items);
            }
        } catch (Exception ex) {
        }

        // Locate the pager in the layout.
        pager = (DraggableGridViewPager) findViewById(R.id.draggable_grid_view_pager);
        adapter = new GridAdapter(this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new DraggableGridViewPager.OnPageChangeListener() {
        });
        pager.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 点击无反应
            }
        });
        pager.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 长按什么反应都不处理
                return true;
            }
        });
        pager.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener() {
            @Override
            public void onRearrange(int fromPosition, int toPosition) {
                // The dragged item takes toPosition as its index, and every item in between shifts
                // one place toward fromPosition. Moving from 5 to 2 sets the dragged item to 2 and
                // the items at 4, 3 and 2 to 5, 4 and 3; moving from 2 to 5 sets the items at 3, 4
                // and 5 to 2, 3 and 4. Indices become list positions, and apps with no cached item
                // are skipped.
                if (adapter != null) {
                    AppInfo item = adapter.getItemAt(fromPosition);

                    // Adjust this item's absolute position.
                    final String componentName = item.componentName.flattenToString();
                    DrawerStore.DrawerItem aPApp = mImmutableCached.get(componentName);
                    if (aPApp != null) {
                        aPApp.index = toPosition;
                        movedItems.add(aPApp);
                    }

                    if (fromPosition > toPosition) {
                        // Move the items in between down one position
                        // to reflect changes.
                        for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                            String str = adapter.getItemAt(i).componentName.flattenToString();
                            DrawerStore.DrawerItem app = mImmutableCached.get(str);
                            if (app != null) {
                                app.index = i + 1;
                                movedItems.add(app);
                            }
                        }
                    } else {
                        // Move the items in between up one position
                        // to reflect changes.
                        for (int i = fromPosition + 1; i < toPosition + 1; i++) {
                            String str = adapter.getItemAt(i).componentName.flattenToString();
                            DrawerStore.DrawerItem app = mImmutableCached.get(str);
                            if (app != null) {
                                app.index = i - 1;
                                movedItems.add(app);
                            }
                        }
                    }

                    // The list is edited only after renumbering, because the loops read positions
                    // from before the move. Removing first and then inserting leaves the item
                    // exactly at toPosition, and notifyDataSetChanged redraws the grid once.
                    adapter.setNotifyOnChange(false);
                    adapter.removeItem(item);
                    adapter.addItem(item, toPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // 点击取消按钮，退出界面，不修改上个界面的数据
        final Button cancel = (Button)findViewById(R.id.cancel);

        final Button done = (Button) findViewById(R.id.done);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes without calling saveChanges, so drag changes are not written and the
                // caller gets the default cancelled result.
                finish();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                // Inserts are written before updates; the settings then record that a custom sort
                // was chosen, and RESULT_OK reaches the caller that used start.
                saveChanges();
                LauncherSettings.markSortChanged(DraggableGridViewPagerTestActivity.this);
                LauncherSettings.setSortStyle(DraggableGridViewPagerTestActivity.this, 3);

                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Reports the screen's resume to the analytics agent, paired with the pause call in
        // onPause.
        super.onResume();
        // umeng
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Pairs with the resume report in onResume.
        super.onPause();
        // umeng
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Writes queued new items with addItem, then each moved item with updateItem, and clears both
     * lists so that a repeated call writes nothing more. On first run the queued items are the
     * same objects that drags renumber, so they are inserted with their final index.
     */
    protected final void saveChanges() {
        if (database == null) {
            database = DrawerStore.getInstance(this);
        }
        if (this.pendingInserts.size() > 0) {
            for (DrawerStore.DrawerItem item : pendingInserts) {
                // Saves a new item to the database.
                database.addItem(item);
            }
            // Clear the list.
            pendingInserts.clear();
        }
        if (movedItems.size() > 0) {
            for (DrawerStore.DrawerItem item : movedItems) {
                database.updateItem(item);
            }
            // Clear the list.
            movedItems.clear();
        }
    }

    /**
     * On first run, caches and queues every app with its position in the sorted list as its index,
     * and writes nothing yet. Otherwise it writes each queued item with addItemWithId, passing i +
     * maxSortId + 1 (with maxSortId 40 the third item gets 43), and caches the item with its
     * returned id. A result of -1 leaves the item out of the cache, so drags will not renumber it.
     */
    private void persistNewItems(List<DrawerStore.DrawerItem> persisted) {
        int appSize = apps.size();
        if (this.firstRun) {
            // On first run, queue every app with its current position.
            for (int i = 0; i < appSize; i++) {
                AppInfo app = apps.get(i);
                DrawerStore.DrawerItem data = new DrawerStore.DrawerItem();
                data.appName = app.title.toString();
                data.componentName = app.componentName.flattenToString();
                data.index = i;
                mImmutableCached.put(data.componentName, data);
                pendingInserts.add(data);
            }
        } else {
            int persistedSize = persisted.size();
            if (!pendingInserts.isEmpty()) {
                // Store the queued items and keep their new row ids.
                if (database == null) {
                    database = DrawerStore.getInstance(this);
                }
                if (pendingInserts.size() > 0) {
                    for (int i = 0; i < pendingInserts.size(); i++) {
                        DrawerStore.DrawerItem item = pendingInserts.get(i);
                        long index = database.addItemWithId(
                                item, i + maxSortId + 1);
                        if (index != -1) {
                            item.id = (int) index;
                            mImmutableCached.put(
                                    item.componentName, item);
                        }
                    }
                    pendingInserts.clear();
                }
            }
        }
    }

    /**
     * Rebuilds the component-name cache from the loaded items while tracking the largest index and
     * id; when component names repeat, the later item replaces the earlier one in the cache.
     */
    private void indexLoadedItems(List<DrawerStore.DrawerItem> items) {
        mImmutableCached.clear();

        for (DrawerStore.DrawerItem item : items) {
            mImmutableCached.put(item.componentName, item);

            maxPosition = item.index > maxPosition ? item.index : maxPosition;
            maxSortId = item.id > maxSortId ? item.id : maxSortId;
        }
    }

    /**
     * Backed by the activity's apps list instead of ArrayAdapter's own storage, which is given
     * null; getCount, getItem, insert and remove are redirected so the pager and the drag handling
     * see the same list.
     */
    final class GridAdapter extends ArrayAdapter {

        private int itemLayout = R.layout.draggable_grid_item;

        public GridAdapter(final Context context) {
            super(context, R.layout.draggable_grid_item, (List) null);
        }

        public void addItem(AppInfo item, int position) {
            apps.add(position, item);
        }

        public void removeItem(AppInfo item) {
            apps.remove(item);
        }

        public AppInfo getItemAt(int index) {
            return apps.get(index);
        }

        @Override
        public int getCount() {
            return apps != null ? apps.size() : 0;
        }

        public Object getItem(int position) {
            return getItemAt(position);
        }

        public void insert(Object object, int index) {
            addItem((AppInfo) object, index);
        }

        @Override
        public void remove(Object object) {
            removeItem((AppInfo) object);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Inflates a fresh cell only when no recycled view is passed in.
                view = getLayoutInflater().inflate(itemLayout, viewGroup, false);
            }

            if (apps != null) {
                AppInfo item = apps.get(position);

                ImageView image = (ImageView) view.findViewById(R.id.drag_image);
                TextView text = (TextView) view.findViewById(R.id.drag_text);

                text.setText(item.title);
                // A missing or recycled bitmap falls back to the shared default icon, since
                // drawing a recycled bitmap throws.
                if (item.iconBitmap != null && !item.iconBitmap.isRecycled()) {
                    image.setImageBitmap(item.iconBitmap);
                } else {
                    image.setImageDrawable(defaultIcon);
                }
                // The tag carries the AppInfo shown in this cell.
                view.setTag(item);
            }
            return view;
        }

    }

    @Override
    protected void onDestroy() {
        // Empties the cache and all three queues, so anything not written by now is dropped.
        mImmutableCached.clear();
        pendingInserts.clear();
        movedItems.clear();
        pendingRemovals.clear();
        super.onDestroy();
    }

    /**
     * ctx must be an Activity, since it is cast in order to start this screen for a result; the
     * caller receives request code 301, with RESULT_OK only when Done was pressed.
     */
    public static void start(Context ctx) {
        Intent i = new Intent(ctx, DraggableGridViewPagerTestActivity.class);
        ((Activity) ctx).startActivityForResult(i, 301);
    }

}
