/*
 * Shows one drawer page as a single scrolling list of apps and folders, chosen by the page's
 * filter tag. refreshItems builds the rows from the owning AppsCustomizePagedView's apps and
 * groups and sorts them by title. It hands them to an AppListAdapter, whose rows are wired to that
 * paged view's click, long-click, touch and key listeners. The scroll listener keeps listAtTop
 * current. While dragging is enabled, dispatchTouchEvent reads listAtTop to swallow downward moves
 * at the top of the list.
 */
package com.pelvozo.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.PinyinHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public final class AppDrawerPage extends PageLayout
{
    private final class AppListAdapter extends BaseAdapter{
        
        /**
         * Row metrics are read once in the constructor and applied only to newly inflated app
         * rows.
         */
        float textSize = 0.0F;
        private ArrayList items;
        int paddingHorizontal;
        int paddingVertical;
        int textMarginLeft;

        public final int getCount()
        {
            return items.size();
        }

        public final Object getItem(int i)
        {
            return getItemAt(i);
        }

        private ItemInfo getItemAt(int i)
        {
            return (ItemInfo)items.get(i);
        }

        public final long getItemId(int i)
        {
            return getItemAt(i).id;
        }

        /**
         * Item type 0 maps to view type 0 (app row), item type 2 to view type 1 (folder row), and
         * every other value to view type 2.
         */
        public final int getItemViewType(int i)
        {
            int type = 2;
            ItemInfo iteminfo = getItemAt(i);
            if(iteminfo.itemType == 0)
                type = 0;
            else if(iteminfo.itemType == 2)
                type = 1;
            return type;
        }
        

        public final int getViewTypeCount()
        {
            return 3;
        }

        /**
         * App rows reuse a recycled PagedViewIcon and only rebind its data, since styling and
         * listeners are set once at inflation. Folder rows are inflated anew on every call and
         * ignore the recycled view.
         */
        public final View getView(int i, View view, ViewGroup viewgroup)
        {
            ItemInfo iteminfo = getItemAt(i);
            View itemView;
            if(iteminfo.itemType == 0) {
                PagedViewIcon icon;
                if(view != null && view instanceof PagedViewIcon) {
                    icon = (PagedViewIcon)view;
                } else {
                    icon = (PagedViewIcon)inflater.inflate(R.layout.apps_customize_application, listView, false);
                    icon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    icon.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
                    icon.setCompoundDrawablePadding(textMarginLeft);
                    icon.setTextSize(textSize);
                    icon.setOnClickListener(pagedView2);
                    // Rows on a NEWWIDGETS page get no long-click handler, while their click,
                    // touch and key listeners are still attached.
                    if(!TextUtils.equals(filterTag, "NEWWIDGETS"))
                        icon.setOnLongClickListener(pagedView2);
                    icon.setOnTouchListener(pagedView2);
                    icon.setOnKeyListener(pagedView2);
                }
                // Runs for reused and new icons alike, so a recycled row always shows the app at
                // position i.
                icon.applyFromAppInfo((AppInfo)iteminfo, pagedView2);
                itemView = icon;
            } else if(iteminfo.itemType == 2) {
                FolderIcon folderIcon = FolderIcon.inflateWithResId(R.layout.folder_icon_list, launcher, listView,
                        (FolderInfo)iteminfo);
                folderIcon.setLabelOption(SettingsHelper.LauncherSettings.getDrawerLabelOption(launcher));
                folderIcon.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                FolderIcon.refreshListStyle();
                folderIcon.setPreviewVisible(false);
                if(!TextUtils.equals(filterTag, "NEWWIDGETS"))
                    folderIcon.setOnLongClickListener(pagedView2);
                folderIcon.setOnTouchListener(pagedView2);
                folderIcon.setOnKeyListener(pagedView2);
                itemView = folderIcon;
            } else {
                itemView = null;
            }
            return itemView;
        }

            
        /**
         * The list is kept by reference. refreshItems builds a fresh list and a fresh adapter on
         * each call.
         */
        public AppListAdapter(ArrayList arraylist)
        {
            items = arraylist;
            Resources resources = AppDrawerPage.this.launcher.getResources();
            paddingHorizontal = resources.getDimensionPixelOffset(R.dimen.drawer_list_padding_left_right);
            paddingVertical = resources.getDimensionPixelOffset(R.dimen.drawer_list_padding_top_bottom);
            textMarginLeft = resources.getDimensionPixelOffset(R.dimen.drawer_list_text_margin_left);
            textSize = resources.getDimensionPixelSize(R.dimen.drawer_list_text_size);
        }

         /**
          * Ids come from ItemInfo.id, which every app leaves at NO_ID, so they are not stable.
          */
         public final boolean hasStableIds()
        {
            return false;
        }

    }
    
    final class AppListView extends ListView
    {

        public AppListView(Context context)
        {
            super(context);
        }
    }

    /**
     * Supplies the app data read by refreshItems and serves as the listener for every row.
     */
    private AppsCustomizePagedView pagedView2;
    /**
     * Written by the scroll listener and read by dispatchTouchEvent; it stays false until the
     * first onScroll.
     */
    private boolean listAtTop;
    private AppListView listView;
    /**
     * Y of the last ACTION_DOWN, the baseline for deciding whether a later move goes downward.
     */
    private float lastTouchY;
    private Launcher launcher;
    private LayoutInflater inflater;

    public AppDrawerPage(Launcher launcher1, AppsCustomizePagedView appscustomizepagedview, String s)
    {
        super(launcher1, appscustomizepagedview, s);
        launcher = launcher1;
        pagedView2 = appscustomizepagedview;
        inflater = launcher1.getInflater();
        // Drops whatever the superclass constructor added, leaving the list as the page's only
        // child.
        removeAllViews();
        listView = new AppListView(launcher);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            public final void onScrollStateChanged(AbsListView abslistview, int i)
            {
            }

            // i is the first visible position. The list counts as at top only when row 0 shows
            // and is not scrolled partway.
            public final void onScroll(AbsListView abslistview, int i, int j, int k)
            {
                if(i == 0 && (abslistview.getChildCount() == 0
                        || abslistview.getChildAt(0).getTop() >= abslistview.getPaddingTop()))
                    listAtTop = true;
                else
                    listAtTop = false;
            }

        });
        listAtTop = false;
        addView(listView);
    }

    public final boolean isListAtTop()
    {
        return listAtTop;
    }

    public final boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        if(PagedViewWithDraggableItems.dragEnabled) {
            // Masked action 0 is ACTION_DOWN and 2 is ACTION_MOVE. Example: down at y=200 with the
            // list at top, then a move to y=230, gives +30, so the event is returned as handled
            // without reaching the list. A move to y=180, or any move while the list is scrolled,
            // goes to super as usual.
            switch(motionevent.getAction() & 0xff) {
            case 0:
                lastTouchY = motionevent.getY();
                break;
            case 2:
                // a downward drag while the list is at its top is consumed here
                if(!listAtTop || motionevent.getY() - lastTouchY <= 0.0F)
                    break;
                return true;
            }
        }
        return super.dispatchTouchEvent(motionevent); 
                
    }

    /**
     * removeAllViewsInLayout drops only the list's row views, without requesting a layout. The
     * adapter stays until refreshItems replaces it. Layer type 0 turns layering off.
     */
    public final void clearContents()
    {
        listView.removeAllViewsInLayout();
        if(Build.VERSION.SDK_INT >= 16)
            setLayerType(0, null);
    }

    /**
     * The whole list counts as one item, however many rows it holds.
     */
    public final int getItemCount()
    {
        return 1;
    }

    public final void clearKeyListeners()
    {
        com.pelvozo.launcher.ItemContainer k = getItemContainer();
        int j = k.getChildCount();
        for(int i = 0; i < j; i++)
        {
            k.getChildAt(i).setOnKeyListener(null);
        }

    }

    /**
     * Does nothing while listView is unset. A page tagged APPS, or one whose tag matches no
     * AppGroup, lists all apps plus the folder-matched apps from collectAppsForTag. A page whose
     * tag matches a group lists only that group's items, and the first matching group wins.
     */
    public final void refreshItems()
    {
        if(listView == null)
            return;
        clearContents();
        AppsCustomizePagedView customizeView = pagedView2;
        ArrayList apps = new ArrayList();
        ArrayList appGroup = new ArrayList();
        if(TextUtils.equals(filterTag, "APPS"))
        {
            apps.addAll(customizeView.apps);
            appGroup = collectAppsForTag();
        } else
        {
            boolean found = false;
            Iterator iterator = customizeView.appGroups.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                AppGroup available = (AppGroup)iterator.next();
                if(!TextUtils.equals(filterTag, available.tag))
                    continue;
                apps.addAll(available.items);
                // A matched group contributes no folder-matched apps.
                appGroup.clear();
                found = true;
                break;
            } while(true);
            // no group matches the tag: show all apps
            if(!found)
            {
                apps.addAll(customizeView.apps);
                appGroup = collectAppsForTag();
            }
        }
        ArrayList arraylist = new ArrayList();
        arraylist.addAll(appGroup);
        arraylist.addAll(apps);        
        // One Collator for the whole sort; getInstance uses the default locale.
        final Collator collator = Collator.getInstance();
        Collections.sort(arraylist, new Comparator() {

            public final int compare(Object obj1, Object obj2)
            {
                ItemInfo first = (ItemInfo)obj1;
                ItemInfo second = (ItemInfo)obj2;
                // titles not starting with a Latin letter are compared by their pinyin form
                String firstTitle = first.title.toString().trim();
                String firstKey = "";
                if(firstTitle.length() != 0)
                {
                    firstKey = firstTitle;
                    // Only the first character decides. "Maps" keeps its title as key, while "3D
                    // Viewer" starts with "3" and so is keyed by toPinyin of the whole title.
                    if(!firstTitle.substring(0, 1).matches("[a-zA-Z]+"))
                        firstKey = PinyinHelper.getInstance().toPinyin(firstTitle);
                }
                String secondTitle = second.title.toString().trim();
                String secondKey = "";
                if(secondTitle.length() != 0)
                {
                    secondKey = secondTitle;
                    if(!secondTitle.substring(0, 1).matches("[a-zA-Z]+"))
                        secondKey = PinyinHelper.getInstance().toPinyin(secondTitle);
                }
                // Equal keys of two apps fall back to the component name, so their order does not
                // depend on input order. An empty title sorts ahead of any non-empty one.
                int result = collator.compare(firstKey, secondKey);
                if(result == 0 && first instanceof AppInfo && second instanceof AppInfo)
                    result = ((AppInfo)first).componentName.compareTo(((AppInfo)second).componentName);
                return result;
            }

        });
        // A new adapter on every refresh, so the list shows only the freshly sorted rows.
        AppListAdapter adapter = new AppListAdapter(arraylist);
        listView.setAdapter(adapter);
        return;
        
    }

    /**
     * For every folder in LauncherModel.folders, each content item's component is compared with
     * every app in the model's full list, and each match is added. The page tag is not consulted.
     * An app found in two folders is added once per match. Items matching no app add nothing.
     */
    private ArrayList collectAppsForTag()
    {
        ArrayList arraylist = new ArrayList();
        FolderInfo folderInfo;
        for(Iterator iterator = LauncherModel.folders.values().iterator(); iterator.hasNext(); )
        {
            folderInfo = (FolderInfo)iterator.next();
            Iterator iteratorInnter = folderInfo.contents.iterator();
            while(iteratorInnter.hasNext()) { 
                ComponentItemInfo componentInfo = (ComponentItemInfo)iteratorInnter.next();
                Iterator iteratorInnter2 = launcher.getModel().allAppsList.data.iterator();
                while(iteratorInnter2.hasNext()) {
                    AppInfo appInfo = (AppInfo)iteratorInnter2.next();
                    if((componentInfo.intent.getComponent().compareTo(appInfo.componentName))==0){
                        arraylist.add(appInfo);
                    }
                }

            }

        }
        return arraylist;
    }

    /**
     * i is a row position in the sorted list, and setSelection moves the list to that row.
     */
    public final void setCurrentItem(int i)
    {
        listView.setSelection(i);
    }
}
