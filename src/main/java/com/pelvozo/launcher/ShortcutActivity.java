package com.pelvozo.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvozo.launcher.setting.SettingsHelper;
import com.pelvozo.launcher.util.AppUtils;
import com.kk.searchwidget.GoogleSearchWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面快捷方式选择界面
 *
 */
public class ShortcutActivity extends ListActivity {

    /**
     * True when the key package is installed; when false, the turn-off-screen item is marked
     * premium.
     */
    boolean premiumUnlocked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ListView listView = new ListView(this);
        listView.setId(android.R.id.list);
        // The list must carry android.R.id.list so that ListActivity can find it through
        // getListView.
        setContentView(listView);

        premiumUnlocked = AppUtils.isKeyInstalled(this, "com.pelvozo.launcher.prokey",
                "com.pelvozo.launcher.PREMIUN_KEY");

        items = new ArrayList<ShortcutActivity.ShortcutItem>();
        items.add(new ShortcutItem(this, R.drawable.all_apps_button_icon, "kk_launcher_custompageview",
                R.string.shortcut_appdrawer));
        items.add(new ShortcutItem(this, R.drawable.kk_action_system_setting, "kk_launcher_system_settings",
                R.string.shortcut_system_settings));
        items.add(new ShortcutItem(this, R.drawable.kk_action_edit_mode, "kk_launcher_edit_mode",
                R.string.shortcut_edit_mode));
        items.add(new ShortcutItem(this, R.drawable.kk_action_toggle_notification_bar,
                "kk_launcher_toggle_notificationbar", R.string.shortcut_toggle_notificationbar));
        items.add(new ShortcutItem(this, R.drawable.kk_action_expand_notification_bar,
                "kk_launcher_expand_otificationbar", R.string.shortcut_expand_notificationbar));
        items.add(new ShortcutItem(this, R.drawable.kk_action_recent_apps, "kk_launcher_recent_apps",
                R.string.shortcut_recent_apps));
        items.add(new ShortcutItem(this, R.drawable.kk_action_default_screen, "kk_launcher_default_page",
                R.string.shortcut_default_page));
        items.add(new ShortcutItem(this, R.drawable.kk_action_search, "kk_launcher_search", R.string.shortcut_search));
        items.add(new ShortcutItem(this, R.drawable.kk_action_voice, "kk_launcher_voice", R.string.shortcut_voice));
        items.add(new ShortcutItem(this, R.drawable.kk_action_menu, "kk_menu", R.string.shortcut_kk_menu));
        items.add(new ShortcutItem(this, "kk_turn_off_screen", premiumUnlocked ? false : true));
        items.add(new ShortcutItem(this, R.drawable.kk_action_gesture, "kk_gestures",
                R.string.setting_guesture_and_buttons));
        items.add(new ShortcutItem(this, LauncherSetting.class, R.drawable.kk_action_kk_setting, "kk_setting",
                R.string.shortcut_settings));

        ListAdapter adapter = new ShortcutAdapter();

        setListAdapter(adapter);

        /** Defining the ListView Listener */
        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int pos, final long id) {
                /** Getting the selected item from the list */
                ShortcutItem item = items.get(pos);
                // An item whose intent failed to build is never returned.
                boolean closeActivity = item.intent != null;
                if (closeActivity) { // handling search and voice here
                    // Search and voice are returned only when the search widget provider can build
                    // their intents; a null intent keeps the activity open and shows a toast
                    // below.
                    if (item.labelRes == R.string.shortcut_search) {
                        Intent search = GoogleSearchWidgetProvider.getSearchIntent(ShortcutActivity.this);
                        if (search == null) {
                            closeActivity = false;
                        }
                    } else if (item.labelRes == R.string.shortcut_voice) {
                        Intent search = GoogleSearchWidgetProvider.getVoiceSearchIntent(ShortcutActivity.this);
                        if (search == null) {
                            closeActivity = false;
                        }
                    } else if (item.labelRes == R.string.shortcut_turn_off_screen) {
                        if (item.premium) {
                            AppUtils.openAppPage(ShortcutActivity.this, "com.pelvozo.launcher.prokey");
                        } else {
                            // With the setting already enabled the shortcut is returned at once;
                            // otherwise the device-admin dialog is shown and the result waits for
                            // onActivityResult.
                            if (SettingsHelper.LauncherSettings.isTurnOffScreenEnabled(ShortcutActivity.this)) {
                                closeActivity = true;
                            } else {
                                ShortcutActivity.showDeviceAdminDialog(ShortcutActivity.this);
                                closeActivity = false;
                            }
                        }
                    }
                }

                if (closeActivity) {
                    setResult(RESULT_OK, item.intent);
                    finish();
                } else {
                    // Only search and voice get a toast when nothing is returned; the
                    // turn-off-screen case relies on its dialog instead.
                    if (item.labelRes == R.string.shortcut_search || item.labelRes == R.string.shortcut_voice) {
                        Toast.makeText(ShortcutActivity.this, R.string.kk_search_widget_no_search_and_voice,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Filled in onCreate before the adapter is set; both the adapter and the click listener index
     * it by list position.
     */
    private List<ShortcutItem> items;

    /**
     * Rows reuse convertView when one is given. Any exception while filling a row is swallowed,
     * and the row is returned as it stands.
     */
    private final class ShortcutAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ShortcutActivity.this).inflate(R.layout.activity_shortcut_one, null);
            }

            try {
                ShortcutItem item = items.get(position);

                TextView shortcutText = (TextView) view.findViewById(R.id.shortcutText);
                shortcutText.setText(item.labelRes);

                ImageView shortcutIcon = (ImageView) view.findViewById(R.id.shortcutIcon);
                shortcutIcon.setImageResource(item.iconRes);

                ImageView prime = (ImageView) view.findViewById(R.id.list_prime);
                if (item.premium) {
                    prime.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space, so the rows line up.
                    prime.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {

            }
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /**
     * Every constructor ends in the private six-argument one. The four-argument form targets
     * Launcher and is not premium, the three-argument form is the fixed turn-off-screen item, and
     * the five-argument form names its own target class.
     */
    private final class ShortcutItem {
        private Context context;
        private int iconRes;
        private int labelRes;
        private Intent intent;
        private boolean premium;

        public ShortcutItem(Context context, int iconRes, String action, int labelRes) {
            this(context, Launcher.class, iconRes, action, labelRes);
        }

        public ShortcutItem(Context context, String action, boolean premium) {
            this(context, Launcher.class, R.drawable.kk_action_turn_off_screen, action,
                    R.string.shortcut_turn_off_screen, premium);
        }

        public ShortcutItem(Context context, Class<?> ClassName, int iconRes, String action, int labelRes) {
            this(context, ClassName, iconRes, action, labelRes, false);
        }

        private ShortcutItem(Context context, Class<?> ClassName, int iconRes, String action, int labelRes,
                boolean premium) {
            super();
            // context must be set before buildIntent, which reads it.
            this.context = context;
            this.iconRes = iconRes;
            this.labelRes = labelRes;
            this.intent = buildIntent(ClassName, iconRes, action, labelRes);
            this.premium = premium;
        }

        private Intent buildIntent(Class<?> ClassName, int iconRes, String action, int labelRes) {
            Intent shortcutIntent = null;
            try {
                Intent intent = new Intent(this.context, ClassName);
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this.context,
                        iconRes);

                shortcutIntent = new Intent();
                if (action != null) {
                    intent.setData(Uri.parse("com.pelvozo.launcher" + "://" + action));
                }

                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.context.getString(labelRes));
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            } catch (Exception e) {
            }
            return shortcutIntent;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the start and end of the screen's session to the analytics library.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Static so other activities can reuse it. The dialog's button asks the system to make
     * DeviceAdminHomeButtonReceiver a device admin, and the answer goes to the given activity's
     * onActivityResult under code 3103. Any exception while starting that request is swallowed.
     */
    public static void showDeviceAdminDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.HoloLightAlertDialog);
        builder.setTitle(R.string.notice);
        builder.setMessage(R.string.pref_guesture_home_button_to_turn_off_screen_dialog_msg);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    ComponentName mAdminName = new ComponentName(activity.getApplicationContext(),
                            DeviceAdminHomeButtonReceiver.class);
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
                    activity.startActivityForResult(intent, 3103);
                } catch (Exception e) {
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 3103:
                if (resultCode == RESULT_OK) {
                    // On a granted request, the turn-off-screen setting is switched on and that
                    // item's shortcut is returned; only one item has this label, so finish runs
                    // once.
                    for (ShortcutItem item : items) {
                        if (item.labelRes == R.string.shortcut_turn_off_screen) {
                            SettingsHelper.LauncherSettings.setTurnOffScreenEnabled(ShortcutActivity.this, true);
                            setResult(RESULT_OK, item.intent);
                            finish();
                        }
                    }
                }
                break;
        }
    }
}
