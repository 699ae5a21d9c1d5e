/*
 * Shows the sidebar's tools panel: a grid of tool tiles whose ids come from a semicolon-separated
 * launcher setting. Each id picks an icon in ToolsAdapter and an action in onItemClick. setup
 * reads the setting once; each onShow re-reads it through LoadTask, and when that task finishes it
 * registers a battery receiver that refreshes the battery tile's label and a reset receiver that
 * rebuilds the grid. The pieces share toolIds, the adapter's copy of it, batteryText (set by
 * getView, cleared by loadToolIds) and batteryLevel. Tool actions send message 4097 to the handler
 * given at construction.
 */
package com.kk.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.ad.AdAppRecommendActivity;
import com.kk.ad.DeviceUtils;
import com.kk.kidzone.KidZoneActivity;
import com.kk.kkwidget.toolbox.battery.BatterySaverActivity;
import com.kk.slidingmenu.lib.SlidingMenu;
import com.kk.stats.AdInstallStats;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class KKtoolsContainerView extends BaseContainer implements AdapterView.OnItemClickListener {
    private Context context;
    private LoadTask updateTask;

    /**
     * Last config string read; compared with each fresh read to decide whether toolIds must be
     * rebuilt.
     */
    private String toolsConfig;
    /**
     * Ids parsed from toolsConfig, in order; onItemClick indexes it by grid position, so it must
     * hold the same order as the adapter's copy, which each rebuild refreshes through setToolIds.
     */
    private ArrayList<Integer> toolIds;

    private GridView gridView;
    private ToolsAdapter adapter;
    /**
     * Set by loadToolIds and used by ToolsAdapter.getView, so loadToolIds has to run before the
     * grid binds any tile.
     */
    private LayoutInflater inflater;

    private Handler handler;
    /**
     * Label of the most recently bound battery tile; null until getView binds tool 102, and reset
     * to null by each loadToolIds so batteryReceiver stops writing to a view the grid is
     * replacing.
     */
    private TextView batteryText;
    /**
     * Only the handler constructor sets it; while false, setup indents the title.
     */
    private boolean fullScreen;

    /**
     * handler and fullScreen are assigned before setup because setup reads fullScreen for the
     * title padding and the tool actions later use handler.
     */
    public KKtoolsContainerView(Context context, Handler handler, boolean isFullScreen) {
        super(context);
        this.handler = handler;
        this.fullScreen = isFullScreen;
        setup(context);
    }

    /**
     * Built from layout XML, so handler stays null (requestClose then sends nothing) and
     * fullScreen stays false, which gives the indented title.
     */
    public KKtoolsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    @Override
    public void onShow() {
        // Binds the tools again: the guest mode tool shows Launcher.isGuestMode, which the
        // Launcher switches while the sidebar is closed.
        adapter.notifyDataSetChanged();
        // The task's onPostExecute registers both receivers, so they only become active once the
        // config has been re-read.
        updateTask = new LoadTask();
        updateTask.execute();
        super.onShow();
        // Also registers the battery receiver at once; BATTERY_CHANGED is a sticky broadcast, so
        // registering delivers the current level straight away, and any error is ignored so
        // showing the panel does not fail here.
        try {
            if (batteryReceiver != null) {
                context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onHide() {
        // cancel(true) keeps onPostExecute from running, so a task cancelled before it finishes
        // registers no receivers.
        if (updateTask != null) {
            updateTask.cancel(true);
            updateTask = null;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when the panel hides before LoadTask finished, hence the empty
        // catches.
        try {
            if (batteryReceiver != null) {
                context.unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
        }
        try {
            if (resetReceiver != null) {
                context.unregisterReceiver(resetReceiver);
            }
        } catch (Exception e) {
        }
        super.onHide();
    }

    private void setup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout directly to this container.
        inflater.inflate(R.layout.sidingmenu_kktools_viewpager, this);

        TextView title = (TextView) findViewById(R.id.text_title);
        title.setText(R.string.kk_tools_title);
        // Outside full-screen mode the title's left padding is replaced by the sidebar margin
        // dimension; the other three paddings are kept.
        if (!fullScreen) {
            if (title != null) {
                title.setPadding((int) this.context.getResources().getDimension(R.dimen.sidebar_menu_margin_not_full_screen), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
            }
        }

        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(this);
        gridView.setVerticalScrollBarEnabled(false);

        // The launcher's custom font is applied only when one is configured.
        Typeface tf = FontDbSetup.getTypeface(this.context);
        if (tf != null) {
            title.setTypeface(tf, FontDbSetup.getTypefaceStyle(this.context));
        }

        // Order matters here: loadToolIds fills toolIds and the inflater before the adapter copies
        // the ids and updateListHeight sizes the grid from their count.
        toolsConfig = SettingsHelper.LauncherSettings.getKKToolsConfig(this.context);
        loadToolIds();

        adapter = new ToolsAdapter();
        adapter.setToolIds(toolIds);
        updateListHeight();


        gridView.setAdapter(adapter);
    }

    /**
     * Rebuilds toolIds by splitting toolsConfig on ';', so "101;102;106" gives [101, 102, 106] and
     * a null or empty config gives an empty grid. Every piece goes through Integer.valueOf, so a
     * non-numeric or empty piece, such as the first one in ";101", throws NumberFormatException to
     * the caller. A trailing ';' is harmless because split drops trailing empty strings.
     */
    private void loadToolIds() {
        toolIds = new ArrayList<Integer>();
        toolIds.clear();
        // The old battery label belongs to tiles the rebuilt grid will replace; getView sets it
        // again when it binds tool 102.
        batteryText = null;
        if (toolsConfig != null && !toolsConfig.isEmpty()) {
            String[] toolsIdsConifgStrings = toolsConfig.split(";");
            if (toolsIdsConifgStrings.length > 0) {
                int size = toolsIdsConifgStrings.length;
                for (int i = 0; i < size; i++) {
                    Integer toolId = Integer.valueOf(toolsIdsConifgStrings[i]);
                    toolIds.add(toolId);
                }
            }
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Picks the grid height from the tool count: more than five tools get the full
     * sidebar_kktools_list_height dimension, five or fewer get half. With a 200 px dimension, six
     * tools give 200 px and five give 100 px; integer division rounds an odd value down, so 201
     * gives 100.
     */
    private void updateListHeight() {
        int dp200 = (int) this.getResources().getDimension(R.dimen.sidebar_kktools_list_height);
        int dp100 = dp200 / 2;

        if (toolIds.size() > 5) {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = dp200;
            gridView.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = dp100;
            gridView.setLayoutParams(params);
        }
    }

    /**
     * Unregisters both receivers and sets them to null, after which the null checks in onShow and
     * onHide skip them; errors from receivers that were never registered are ignored.
     */
    @Override
    public void onReady() {
        if (batteryReceiver != null) {
            try {
                context.unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
            batteryReceiver = null;
        }
        if (resetReceiver != null) {
            try {
                context.unregisterReceiver(resetReceiver);
            } catch (Exception e) {
            }
            resetReceiver = null;
        }
    }

    /**
     * Runs the action for the tapped tile, found by its grid position in toolIds. Nothing happens
     * unless SlidingMenu.a is true, nor for id 0 or an id no case handles. Each handled id sends a
     * "Sidebar" analytics event whose "type" names the tool, and each calls requestClose, some
     * before launching and some after; where that call sits inside a try, an earlier exception
     * skips it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (SlidingMenu.a) {
            int toolId = toolIds.get(position);

            if (toolId != 0) {
                HashMap<String, String> param = new HashMap<String, String>();
                switch (toolId) {
                    // Launches the app with the checked package if it is installed. Otherwise it
                    // records an install stat and opens a download page: a URL preloaded into the
                    // shared preferences if present, else a link chosen by whether the country
                    // code is "us", followed by preloadDuSpeed.
                    case 101:
                        try {
                            if (AppUtils.isAppInstalled(context, "com.dianxinos.optimizer.duplay")) {
                                MobclickAgent.onEvent(context, "click_du_cleaner_after_install");
                                AppUtils.launchApp(context, "com.dianxinos.optimizer.duplay");
                            } else {
                                MobclickAgent.onEvent(context, "click_du_cleaner_before_install");
                                AdInstallStats.getInstance(context).recordStat("com.dianxinos.optimizer.duplay", 5);
                                // MODE_MULTI_PROCESS makes this read pick up values written by
                                // other processes of the app.
                                String duSpeedUrl = context.getSharedPreferences("store_pref_file", Context.MODE_MULTI_PROCESS).getString("du_speed_preload_key", null);
                                if (duSpeedUrl != null) {
                                    AdAppRecommendActivity.openUrl(context, duSpeedUrl, null);
                                } else {
                                    if ("us".equals(DeviceUtils.getCountryCode(context))) {
                                        AdAppRecommendActivity.openUrl(context, "http://api.batmobi.net/call/v3/click?ads_id=25857&aff_id=AFFILIATE_ID_PLACEHOLDER", null);
                                    } else {
                                        AdAppRecommendActivity.openUrl(context, "http://api.batmobi.net/call/v3/click?ads_id=25865&aff_id=AFFILIATE_ID_PLACEHOLDER", null);
                                    }
                                    AdAppRecommendActivity.preloadDuSpeed(context);
                                }
                            }
                            requestClose();
                        } catch (Exception e) {
                        }
                        // The analytics event is sent even when the try block above failed.
                        param.clear();
                        param.put("type", "kkTool");
                        MobclickAgent.onEvent(context, "Sidebar", param);
                        break;

                    case 102:
                        try {
                            // The broadcast and the close follow the activity start, so if the
                            // start throws neither of them happens.
                            BatterySaverActivity.start(this.getContext());
                            this.getContext().sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_ACTIVITY_BATTERY_SAVER"));
                            requestClose();
                        } catch (Exception e) {
                        }
                        param.clear();
                        param.put("type", "Battery");
                        MobclickAgent.onEvent(context, "Sidebar", param);
                        break;

                    case 103:
                        // The sidebar closes first; if starting the screenshot activity by its
                        // action fails, for example with no matching activity, the error is
                        // swallowed after the close.
                        requestClose();
                        try {
                            Intent activity = new Intent("com.kk.kkscreenshot.KKScreenShotActivity");
                            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getContext().startActivity(activity);
                        } catch (Exception e) {
                        }
                        param.clear();
                        param.put("type", "KKScreenShot");
                        MobclickAgent.onEvent(context, "Sidebar", param);
                        break;

                    case 104:
                        requestClose();
                        try {
                            // getFrontCameraId returns -1 when there is no front camera, and a
                            // toast is shown instead of opening the mirror screen.
                            int cameraId = AppUtils.getFrontCameraId();
                            if (cameraId != -1) {
                                Intent intent = new Intent("com.kk.slidingmenu.KKtoolsMirrorActivity");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                            } else {
                                Toast.makeText(getContext(), R.string.no_front_camera, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                        param.clear();
                        param.put("type", "KKtoolsMirror");
                        MobclickAgent.onEvent(context, "Sidebar", param);
                        break;
                    case 105:
                        try {
                            KidZoneActivity.startKidZone(this.getContext());
                            this.getContext().sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_KIDZONE_ACTIVITY"));
                            requestClose();
                            // The event type records whether a Kid Zone password is set, with null
                            // or empty counting as not set; being inside the try, the event is
                            // skipped if an earlier step throws.
                            String pwd = SettingsHelper.LauncherSettings.getKidZonePassword(this
                                    .getContext());
                            if (pwd == null || pwd.isEmpty()) {
                                param.clear();
                                param.put("type", "kidsZoneClickNotSetPassword");
                                MobclickAgent.onEvent(context, "Sidebar", param);
                            } else {
                                param.clear();
                                param.put("type", "kidsZoneClickHasSetPassword");
                                MobclickAgent.onEvent(context, "Sidebar", param);
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 106:
                        requestClose();
                        // Only broadcasts the unlock action; nothing in this view changes
                        // Launcher.isGuestMode itself.
                        Intent intent = new Intent("com.pelvozo.launcher.ACTION_UNLOCK_GUEST_MODE");
                        context.sendBroadcast(intent);
                        param.clear();
                        param.put("type", "GuestMode");
                        MobclickAgent.onEvent(context, "Sidebar", param);
                        break;
                }
            }
        }
    }

    /**
     * Sends message 4097 to the handler given at construction; does nothing when handler is null,
     * as with the XML constructor.
     */
    private void requestClose() {
        if (handler != null) {
            Message message = handler.obtainMessage(4097);
            message.sendToTarget();
        }
    }

    /**
     * Binds one tile per tool id from its own list, so the grid only changes after setToolIds is
     * called.
     */
    private final class ToolsAdapter extends BaseAdapter {
        private ArrayList<Integer> toolIds;

        /**
         * Copies the ids instead of keeping the caller's list; a null argument throws
         * NullPointerException from addAll.
         */
        public void setToolIds(ArrayList<Integer> toolIds) {
            if (this.toolIds == null) {
                this.toolIds = new ArrayList<Integer>();
            } else {
                this.toolIds.clear();
            }
            this.toolIds.addAll(toolIds);
        }

        @Override
        public int getCount() {
            return toolIds != null ? toolIds.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return toolIds != null ? toolIds.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id can point to a different tool after a reload.
            return position;
        }

        /**
         * Inflates a fresh view on every call and ignores convertView, so no recycled tile carries
         * another tool's icon or selected state. Tool 102 gets the battery layout; its label is
         * stored in batteryText for batteryReceiver and filled from batteryLevel, for example "0%"
         * before any battery broadcast. An unknown id gets the plain layout with no icon set.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int thisToolId = toolIds.get(position);
            if (thisToolId == 102) {
                view = inflater.inflate(R.layout.sidebar_kktool_item_battery, parent, false);
            } else {
                view = inflater.inflate(R.layout.sidebar_kktool_item, parent, false);
            }

            if (toolIds != null && view != null) {
                ImageView icon = (ImageView) view.findViewById(R.id.kk_tool_img);
                LinearLayout iconBatteryBG = null;
                if (thisToolId == 102) {
                    iconBatteryBG = (LinearLayout) view.findViewById(R.id.kk_tool_battery_bg);
                    batteryText = (TextView) view.findViewById(R.id.kk_tool_text);
                    batteryText.setText(batteryLevel + "%");
                }

                switch (thisToolId) {
                    case 101:
                        icon.setImageResource(R.drawable.kk_cleaner);
                        break;
                    case 102:
                        if (iconBatteryBG != null) {
                            iconBatteryBG.setBackgroundResource(R.drawable.sidebar_tool_battery_bg);
                        }
                        if (icon != null) {
                            icon.setImageResource(R.drawable.sidebar_tool_battery);
                        }
                        break;
                    case 103:
                        icon.setImageResource(R.drawable.kk_screenshot);
                        break;
                    case 104:
                        icon.setImageResource(R.drawable.kk_mirror);
                        break;
                    case 105:
                        icon.setImageResource(R.drawable.kk_kidzone);
                        break;
                    case 106:
                        icon.setImageResource(R.drawable.kktools_guest_mode_select_img);
                        icon.setSelected(Launcher.isGuestMode);
                        break;
                }
            }
            return view;
        }
    }

    /**
     * Handles the reset broadcast registered in LoadTask. It re-reads the config and rebuilds
     * toolIds only when toolsConfig != the new value. The adapter's copy and the grid height are
     * refreshed either way.
     */
    private BroadcastReceiver resetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String toolsUpdateConfig = SettingsHelper.LauncherSettings.getKKToolsConfig(context);
            if (toolsConfig != toolsUpdateConfig) {
                toolsConfig = toolsUpdateConfig;
                loadToolIds();
            }
            adapter.setToolIds(toolIds);
            updateListHeight();
            // notifyDataSetInvalidated makes the grid drop and rebuild every tile, which binds
            // batteryText again through getView.
            adapter.notifyDataSetInvalidated();
        }
    };

    /**
     * Last level taken from a BATTERY_CHANGED broadcast; it starts at 0, so the battery tile reads
     * "0%" until the first broadcast arrives.
     */
    int batteryLevel = 0;
    /**
     * Ignores broadcasts while no battery tile is bound, leaving batteryLevel unchanged. Otherwise
     * it stores the "level" extra (0 if absent) and shows it, so level 57 gives "57%". The
     * following notifyDataSetChanged rebinds the tiles, writing the same value into the new
     * battery label.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            if (batteryText != null) {
                batteryLevel = i.getIntExtra("level", 0);
                batteryText.setText(String.valueOf(batteryLevel) + "%");
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Re-reads the config off the UI thread and returns it; loadToolIds runs on the UI thread.
     */
    final class LoadTask extends AsyncTask {
        /**
         * Runs on a worker thread, so it only reads the setting and touches no view or field.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return SettingsHelper.LauncherSettings.getKKToolsConfig(context);
        }

        @Override
        protected void onPostExecute(Object result) {
            String toolsUpdateConfig = (String) result;
            // Uses the same != check as resetReceiver to decide on a rebuild.
            boolean needUpdate = toolsConfig != toolsUpdateConfig;
            super.onPostExecute(result);
            if (needUpdate) {
                toolsConfig = toolsUpdateConfig;
                loadToolIds();
                if (adapter != null) {
                    adapter.setToolIds(toolIds);
                    updateListHeight();
                    adapter.notifyDataSetInvalidated();
                }
            }
            // Registration happens only once the config is current; a task cancelled in onHide
            // never gets here.
            context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            // From Android 14 a receiver of the app's own broadcasts must be registered as not exported.
            AppUtils.registerReceiver(context, resetReceiver, new IntentFilter("com.pelvozo.launcher.ACTION_KKTOOL_RESET"));
        }
    }

}
