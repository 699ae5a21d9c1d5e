/*
 * Holds one key per list row in the keys list, in the same order as the adapter's labels, so a
 * ListView position is also an index into keys. onCreate fills both lists, builds the list and the
 * OK button, and then re-ticks the saved keys. Every tap passes through onItemClick, which
 * enforces the cap. OK calls save and then finish.
 */
package com.kk.notificationtoolbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvozo.launcher.LauncherService;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification toolbar's "More" screen: the user ticks up to five tools (all apps, Wi-Fi,
 * mobile data, flashlight, boost) or apps for the toolbar's slots. OK saves them, as a
 * ";"-separated list of tool ids and flattened components, to the setting that LauncherService
 * reads, and redraws the toolbar when it is on.
 */
public class NotificationToolbarMoreActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String TOOL_ALL_APPS = "tool_all_apps";
    public static final String TOOL_WIFI = "tool_wifi";
    public static final String TOOL_MOBILE_DATA = "tool_mobile_data";
    public static final String TOOL_FLASHLIGHT = "tool_flashlight";
    public static final String TOOL_BOOST = "tool_boost";

    /** Slots of the toolbar besides "More". */
    static final int MAX_TOOLS = 5;
    /**
     * Written by save; the keys it holds are read back in onCreate through SettingsHelper.
     */
    static final String KEY_TOOLS = "pref_notification_toolbar_tools";
    static final String KEY_TOOLBAR_ON = "pref_notification_toolbar";

    /**
     * Parallel to the adapter's labels: keys.get(i) is the saved id of row i.
     */
    private final ArrayList<String> keys = new ArrayList<String>();
    private ListView listView;

    public static void start(Context context) {
        // NEW_TASK lets callers that are not activities, such as a service, start this screen.
        context.startActivity(new Intent(context, NotificationToolbarMoreActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.notification_toolbar_tools_title);

        ArrayList<String> labels = new ArrayList<String>();
        addEntry(TOOL_ALL_APPS, getString(R.string.kk_switch_all_apps), labels);
        addEntry(TOOL_WIFI, getString(R.string.switcher_wifi), labels);
        addEntry(TOOL_MOBILE_DATA, getString(R.string.kk_switch_apnswitch), labels);
        addEntry(TOOL_FLASHLIGHT, getString(R.string.kk_switch_torch), labels);
        addEntry(TOOL_BOOST, getString(R.string.kk_switch_boost), labels);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = AppUtils.getLauncherAppsByLabel(pm);
        for (ResolveInfo app : apps) {
            // The key is the flattened component "package/activity", for example
            // "com.example/com.example.Main".
            addEntry(app.activityInfo.packageName + "/" + app.activityInfo.name,
                    app.loadLabel(pm).toString(), labels);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setId(android.R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice, labels));
        listView.setOnItemClickListener(this);
        // With a height of 0 and a weight of 1, the list fills the space left above the button, so
        // the button stays on screen however long the list grows.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
                finish();
            }
        });
        root.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        // This runs after keys is complete, because indexOf needs every row. A saved key with no
        // row, such as an app that has since been uninstalled, gets -1 and is skipped.
        for (String key : AppUtils.parseAppKeys(
                SettingsHelper.LauncherSettings.getNotificationToolbarTools(this))) {
            int position = keys.indexOf(key);
            if (position >= 0) {
                listView.setItemChecked(position, true);
            }
        }
    }

    private void addEntry(String key, String label, ArrayList<String> labels) {
        keys.add(key);
        labels.add(label);
    }

    /** Takes back a tick past the fifth. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has already toggled the row when this runs. With five rows ticked, a sixth tap
        // brings the count to 6 and the new tick is removed again.
        if (listView.isItemChecked(position) && listView.getCheckedItemCount() > MAX_TOOLS) {
            listView.setItemChecked(position, false);
            Toast.makeText(this, R.string.notification_toolbar_tools_limit, Toast.LENGTH_SHORT).show();
        }
    }

    /** Saves the ticked entries in list order and redraws a showing toolbar. */
    private void save() {
        StringBuilder tools = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Keys are written in list order, meaning the tools first and then the apps by label, not
        // in the order they were ticked. Each key is followed by ';', so ticking Wi-Fi and one app
        // gives "tool_wifi;com.example/com.example.Main;", and ticking nothing gives an empty
        // string.
        for (int i = 0; i < keys.size(); i++) {
            if (checked.get(i)) {
                tools.append(keys.get(i)).append(';');
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the service started below reads the new list.
        prefs.edit().putString(KEY_TOOLS, tools.toString()).commit();
        // The service is started only when the toolbar setting is on.
        if (prefs.getBoolean(KEY_TOOLBAR_ON, false)) {
            startService(new Intent("com.pelvozo.launcher.ACTION_NOTIFICATION_TOOLBAR")
                    .setClass(this, LauncherService.class)
                    .putExtra("extra_tools_notify_operation", 100));
        }
    }
}
