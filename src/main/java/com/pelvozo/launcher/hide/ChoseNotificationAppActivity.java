package com.pelvozo.launcher.hide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the app that a sidebar tile (phone, camera, clock, calculator, light) opens. The first
 * row gives the tile its default app back; the others are the launchable apps, the current one
 * ticked. The choice is saved as "pkg;cls" under the tile's preference key (removed for the
 * default) and returned as the result's extra EXTRA_PATH.
 */
public class ChoseNotificationAppActivity extends Activity implements AdapterView.OnItemClickListener {

    static final String EXTRA_PATH = "extra_path";
    static final String EXTRA_PREF_KEY = "extra_pref_key";

    private final ArrayList<String> paths = new ArrayList<String>();
    private String prefKey;

    /**
     * Opens the chooser for the tile saved under prefKey, currentPath being its app ("pkg;cls",
     * null for the default). From an Activity it answers to requestCode.
     */
    public static void startChooser(Context context, String currentPath, String prefKey, int requestCode) {
        Intent intent = new Intent(context, ChoseNotificationAppActivity.class)
                .putExtra(EXTRA_PATH, currentPath)
                .putExtra(EXTRA_PREF_KEY, prefKey);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_common_select_application_title);
        prefKey = getIntent().getStringExtra(EXTRA_PREF_KEY);
        String currentPath = getIntent().getStringExtra(EXTRA_PATH);

        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = AppUtils.getLauncherAppsByLabel(pm);
        ArrayList<String> labels = new ArrayList<String>();
        paths.add(null);
        labels.add(getString(R.string.reset_default));
        for (ResolveInfo app : apps) {
            paths.add(app.activityInfo.packageName + ";" + app.activityInfo.name);
            labels.add(app.loadLabel(pm).toString());
        }

        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, labels));
        list.setItemChecked(Math.max(0, paths.indexOf(currentPath)), true);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = paths.get(position);
        if (prefKey != null) {
            if (path == null) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().remove(prefKey).commit();
            } else {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString(prefKey, path).commit();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_PATH, path).putExtra(EXTRA_PREF_KEY, prefKey));
        finish();
    }
}
