/*
 * Lists installed apps that are either user-installed or updated system apps, split into a section
 * of apps that have a running process and a section of apps that do not, and opens the system
 * app-details page for each running app the user ticks. Each onResume reloads on a background
 * thread, builds fresh running, idle and display lists, hands them to the main thread through the
 * handler, and then sends message 1 so the progress bar hides and the adapter is attached. The
 * adapter renders displayItems, whose order is: running title, running apps, idle title, idle
 * apps. The save button picks its path from the SDK level and whether
 * NotificationAccessibilityService reports itself connected, and raises the static hibernating
 * flag before launching any details page.
 */
package com.kk.kkwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.R;
import com.kk.accessibility.NotificationAccessibilityService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** 
 * <p>休眠应用 界面 列出正在运行和未运行的可休眠应用</p>
 */
public class HibernateActivity extends Activity {
    /**
     * Checkable running apps; the save button scans only this list for ticked entries. The loader
     * swaps in a new list rather than filling this one.
     */
    private List<ListItem> runningItems = new ArrayList<>();
    /**
     * Apps with no running process; they are shown but the adapter hides their checkbox, so they
     * can never be ticked.
     */
    private List<ListItem> idleItems = new ArrayList<>();
    /**
     * Rows the adapter renders, indexed directly by list position in getView, getCount and
     * getItemViewType.
     */
    private List<ListItem> displayItems = new ArrayList<>();
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private AppListAdapter adapter;
    private PinnedSectionListView appList;
    private Button hibernateButton;
    /**
     * Created on the main thread in onCreate, so runnables and messages sent from the loader
     * thread run on the UI thread.
     */
    private Handler handler;
    private ProgressBar progressBar;
    /**
     * Both titles are read once in onCreate so the loader thread can build title rows without
     * touching resources.
     */
    private String runningTitle;
    private String hibernateTitle;
    //该手机 是否 第一次 进入 Starting app hibernate activity
    private boolean firstOpen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.battery_hibernate);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true); 
            actionBar.setDisplayHomeAsUpEnabled(true); 
            actionBar.setTitle(getResources().getString(R.string.battery_hibernate));
        }

        //progressBar 表示 正在加载 程序列表
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        handler = new MessageHandler();
        // Defaults to true when the preference was never written; it is set to false after the
        // pre-4.1 help dialog is first shown.
        firstOpen = getSharedPreferences("com.pelvozo.launcher.prefs", Context.MODE_PRIVATE).getBoolean("first_open_hibernate_key", true);
        appList = (PinnedSectionListView) findViewById(R.id.hibernate_list);
        adapter = new AppListAdapter(this);
        hibernateButton = (Button) findViewById(R.id.hibernate);
        packageManager = getPackageManager();
        activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        appList.init();
        runningTitle = getResources().getString(R.string.running_app);
        hibernateTitle = getResources().getString(R.string.hibernate_app);
        hibernateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "HiberSelectedApp");
                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "clickBSave", map);

                // Only running items can be ticked, so scanning runningItems is enough to know
                // whether anything is selected.
                boolean hasChecked = false;
                for(int i = 0; i < runningItems.size(); ++i) {
                    if(runningItems.get(i).checked) {
                        hasChecked = true;
                    }
                }

                //如果 没有 选中任何应用则 让用户选择以后 再点 保存
                if(!hasChecked) {
                    Toast.makeText(getApplicationContext(), getString(R.string.please_select), Toast.LENGTH_SHORT).show();
                } else {
                    // Below Android 4.1 the first save shows a help dialog whose OK opens the
                    // details pages; later saves open them straight away.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { //如果 Android版本号 小于 4.1
                        if(firstOpen) {
                            new AlertDialog.Builder(HibernateActivity.this)
                            .setTitle(getString(R.string.start_hibernate_help)) 
                            .setMessage(getString(R.string.start_hibernate_details_bellow_android4_2))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The flag is raised before the details pages start, so it is
                                    // already set when they open.
                                    hibernating = true;
                                    for(int i = 0; i < runningItems.size(); ++i) {
                                        ListItem item = runningItems.get(i);
                                        if(item.checked) {
                                            // Each ticked app gets its own details activity,
                                            // addressed by a package: URI; with three ticked apps
                                            // three activities start in turn and the last one ends
                                            // up on top.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", item.packageName, null));
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            }).create().show();

                            // Written as soon as the dialog is shown, not in its OK handler, so a
                            // dismissed dialog still counts as seen.
                            getSharedPreferences("com.pelvozo.launcher.prefs", Context.MODE_PRIVATE).edit().putBoolean("first_open_hibernate_key", false).commit();
                            firstOpen = false;
                        } else {
                            hibernating = true;
                            for(int i = 0; i < runningItems.size(); ++i) {
                                ListItem item = runningItems.get(i);
                                if(item.checked) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", item.packageName, null));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }
                        }
                    } else if(NotificationAccessibilityService.connected) { //如果 Android版本号 >= 4.1 且 NotificationAccessibility已经开始
                        hibernating = true;
                        for(int i = 0; i < runningItems.size(); ++i) {
                            ListItem item = runningItems.get(i);
                            if(item.checked) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", item.packageName, null));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }
                    } else {//如果 Android版本号 >= 4.1 且 NotificationAccessibility未开始
                        // Without the service, Auto only opens accessibility settings and leaves
                        // the flag and details pages alone, so the user must come back and save
                        // again; Manual opens the details pages as on the other paths.
                        new AlertDialog.Builder(HibernateActivity.this)
                        .setTitle(getString(R.string.start_service)) 
                        .setMessage(getString(R.string.start_service_details))
                        .setPositiveButton(getString(R.string.auto), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "HiberAuto");
                                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "clickBSave", map);
                                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                            }
                        }).setNegativeButton(getString(R.string.manually), new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("type", "HiberManual");
                                com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "clickBSave", map);
                                hibernating = true;
                                for(int i = 0; i < runningItems.size(); ++i) {
                                    ListItem item = runningItems.get(i);
                                    if(item.checked) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", item.packageName, null));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                    }
                                }
                            }
                        }).create().show();
                    }

                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Raised just before details pages are launched and cleared in onResume and onDestroy.
     */
    public static boolean hibernating = false;
    @Override
    protected void onDestroy() {
        hibernating = false;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Lists are emptied and the adapter notified first so stale rows vanish while the reload
        // runs; reloading on every resume makes the list current again after returning from a
        // settings page.
        runningItems.clear();
        displayItems.clear();
        idleItems.clear();
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // GET_UNINSTALLED_PACKAGES also returns packages that were uninstalled but kept
                // their data directory.
                List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
                Map<String, ApplicationInfo> appInfoMap = new HashMap<String, ApplicationInfo>();
                // Starts with every installed package name; each name seen in a running process is
                // removed, so what is left is the idle apps.
                List<String> oldNonHibernateAppNameList = new ArrayList<String>();
                for(ApplicationInfo appInfo : installedApps) {
                    appInfoMap.put(appInfo.packageName, appInfo);
                    oldNonHibernateAppNameList.add(appInfo.packageName);
                }
                // The launcher's own package is dropped from both collections, so it can appear in
                // neither section.
                oldNonHibernateAppNameList.remove("com.pelvozo.launcher");
                appInfoMap.remove("com.pelvozo.launcher");

                List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
                List<String> nonIdleAppNameList = new ArrayList<String>();
                Map<String, List<ActivityManager.RunningAppProcessInfo>> nonIdleProcessInfoMap = new HashMap<String, List<ActivityManager.RunningAppProcessInfo>>();

                // A process can host several packages through pkgList, so each package gets that
                // process appended and is marked non-idle.
                for(ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    String[] packageList = processInfo.pkgList;
                    for(int i = 0; i < packageList.length; ++i) {
                        //如果进程是 此应用自己的 就不添加进去
                        try {
                            // The own package name is looked up again for every package entry; if
                            // the lookup throws, that entry is skipped and only a stack trace is
                            // printed.
                            PackageInfo pi = packageManager.getPackageInfo(getPackageName(), 0);
                            String selfPackageName = pi.packageName;
                            if(!packageList[i].equals(selfPackageName)) {
                                if(!nonIdleProcessInfoMap.containsKey(packageList[i])) {
                                    List<RunningAppProcessInfo> l = new ArrayList<ActivityManager.RunningAppProcessInfo>();
                                    l.add(processInfo);
                                    nonIdleProcessInfoMap.put(packageList[i], l);
                                } else {
                                    nonIdleProcessInfoMap.get(packageList[i]).add(processInfo);
                                }

                                nonIdleAppNameList.add(packageList[i]);

                                // Each installed name occurs once in this list, so removing its
                                // first occurrence removes it entirely; a second process for the
                                // same package removes nothing.
                                oldNonHibernateAppNameList.remove(packageList[i]);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Duplicates come from packages running in several processes; the HashSet removes
                // them, and the running section then follows the set's iteration order rather than
                // process order.
                Set<String> set = new HashSet<String>(nonIdleAppNameList);
                nonIdleAppNameList.clear();
                nonIdleAppNameList.addAll(set);

                final List<ListItem> newRunningItems = new ArrayList<>();
                final List<ListItem> newIdleItems = new ArrayList<>();
                final List<ListItem> newDisplayItems = new ArrayList<>();
                // Names with no entry in appInfoMap, such as the launcher itself, are skipped; the
                // rest need isHibernatable to pass.
                for(String appName : nonIdleAppNameList) {
                    ApplicationInfo appInfo = appInfoMap.get(appName);
                    if(appInfo != null) {
                        boolean hibernatable = isHibernatable(appInfo);
                        List<RunningAppProcessInfo> pl = nonIdleProcessInfoMap.get(appName);
                        if(hibernatable && !pl.isEmpty()) {
                            newRunningItems.add(new ListItem(appInfo, 0));
                        }
                    }
                }

                for(String appName : oldNonHibernateAppNameList) {
                    ApplicationInfo appInfo = appInfoMap.get(appName);
                    if(appInfo != null && isHibernatable(appInfo)) {
                        newIdleItems.add(new ListItem(appInfo, 1));
                    }
                }

                // Section numbers 0 and 1 match the running and idle rows; the adapter uses them
                // to choose the notice text and background colour of each title.
                newDisplayItems.add(new ListItem(runningTitle, 0));
                newDisplayItems.addAll(newRunningItems);
                newDisplayItems.add(new ListItem(hibernateTitle, 1));
                newDisplayItems.addAll(newIdleItems);
                // The runnable swaps all three lists on the UI thread, so the adapter never sees a
                // half-built list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runningItems = newRunningItems;
                        idleItems = newIdleItems;
                        displayItems = newDisplayItems;
                        adapter.notifyDataSetChanged();
                    }
                });
                // Queued on the same handler after the runnable, so the lists are already swapped
                // when the progress bar hides and the adapter is attached.
                handler.sendEmptyMessage(1);
            }
        }).start();
        // Clears the flag set before details pages were opened, now that the activity is in front
        // again.
        hibernating = false;
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; the item is still passed on to the superclass afterwards.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
        default:
            break;

        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Row model: section 0 is running and 1 is idle; itemType 0 is an app row and 1 a title row.
     * checked persists the tick so it survives view recycling.
     */
    final class ListItem { 
        String packageName; 
        String label;
        int section;
        int itemType; //0 app,1 title

        boolean checked;
        Drawable icon;
        /**
         * Label and icon are loaded eagerly through packageManager; this constructor runs on the
         * loader thread, off the UI thread.
         */
        public ListItem(ApplicationInfo appInfo, int section) {
            packageName = appInfo.packageName;
            label = appInfo.loadLabel(packageManager).toString();
            icon = appInfo.loadIcon(packageManager);
            itemType = 0;
            this.section = section;
        }

        /**
         * Title rows carry no package name or icon, and checked stays false.
         */
        public ListItem(String label, int section) {
            this.section = section;
            this.label = label;
            itemType = 1;
        }
    }

    /**
     * Only what == 1 acts: it hides the progress bar and attaches the adapter; every other message
     * is ignored.
     */
    final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    progressBar.setVisibility(View.INVISIBLE);
                    // Called after every load; the same adapter instance is set each time.
                    appList.setAdapter(adapter);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    final class AppListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

        //分组标题的背景色
        public final int[] sectionColors = {R.color.orange_light, R.color.green_light, R.color.blue_light, R.color.red_light};

        private LayoutInflater inflater;
        public AppListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Both row kinds inflate the same layout; because getViewTypeCount and getItemViewType
            // keep titles and apps in separate recycling pools, an app row never receives a view
            // whose icon a title row hid.
            if (convertView == null) {  
                convertView = inflater.inflate(R.layout.hibernate_list_item, null);
            }  
            final ListItem item = displayItems.get(position);
            ImageView appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView appName = (TextView) convertView.findViewById(R.id.app_name);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_check);
            RelativeLayout checkBoxLayout = (RelativeLayout) convertView.findViewById(R.id.item_check_layout);
            ImageView hibernateNotice =  (ImageView) convertView.findViewById(R.id.hibernate_notice);
            appName.setText(item.label);
            if(item.itemType == 1) {
                // For title rows the check area opens a notice dialog whose message depends on the
                // section; its button only closes it.
                final AlertDialog.Builder noticeDialogBuilder = new AlertDialog.Builder(HibernateActivity.this);
                appIcon.setVisibility(View.INVISIBLE);
                hibernateNotice.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.INVISIBLE);
                noticeDialogBuilder.setTitle(getString(R.string.hibernate_notice));

                noticeDialogBuilder.setPositiveButton(getString(R.string.hibernate_notice_get), null);
                if(item.section == 0) {
                    noticeDialogBuilder.setMessage(getString(R.string.hibernate_running_notice));
                } else if(item.section == 1) {
                    noticeDialogBuilder.setMessage(getString(R.string.hibernate_no_running_notice));
                }
                checkBoxLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        noticeDialogBuilder.create().show();
                    }
                });

                // Example: the idle title has section 1, and 1 % 4 = 1, so it gets green_light.
                convertView.setBackgroundColor(getResources().getColor(sectionColors[item.section % sectionColors.length]));
            } else {
                appIcon.setImageDrawable(item.icon);
                hibernateNotice.setVisibility(View.INVISIBLE);
                // Idle apps get no visible checkbox, which is what keeps them out of the save
                // button's selection.
                if(item.section == 1) {
                    checkBox.setVisibility(View.INVISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    // The stored state is applied before the listener is attached; a click then
                    // writes the new state back into the item.
                    checkBox.setChecked(item.checked);
                    checkBox.setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            item.checked = ((CheckBox)v).isChecked();
                        }
                    });
                }
                // Tapping the area around the checkbox toggles it too, but only when the checkbox
                // is visible, which holds only for running apps.
                checkBoxLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(checkBox.getVisibility() == View.VISIBLE) {
                            checkBox.toggle();
                            item.checked = checkBox.isChecked();
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, app and title, matching the itemType values 0 and 1.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return displayItems.get(position).itemType;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Title rows (type 1) are reported to PinnedSectionListView as the pinned type.
            return viewType == 1;
        }

    }


    /**
     * True for user-installed apps and for system apps that received an update. Example: a
     * preinstalled app never updated has FLAG_SYSTEM set and FLAG_UPDATED_SYSTEM_APP clear, so it
     * is excluded; a downloaded app has FLAG_SYSTEM clear, so it is included.
     */
    private static boolean isHibernatable(ApplicationInfo appInfo) {
        return  ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) || ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0);
    } 
}
