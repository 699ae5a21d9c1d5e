/*
 * Lets the user choose which apps belong to one drawer group. start opens it for a result with the
 * group's extras; onCreate reads the key, titles the screen with the label and ticks the apps
 * GroupStore already holds for that key. OK rewrites the group's entries from the ticked apps and
 * answers RESULT_OK, while Cancel answers RESULT_CANCELED without writing anything.
 */
package com.pelvozo.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvozo.launcher.database.GroupStore;

import java.util.ArrayList;

/**
 * Picks the apps of a drawer group (a row of AppsDrawerGroupsActivity): the grid of all apps
 * with the group's apps ticked (GroupStore). OK stores the ticked apps as the group's and
 * answers RESULT_OK (request 1001), which makes the list reload.
 */
public class AppsDrawerGroupSelectAppsActivity extends Activity {

    /**
     * The request code the calling activity sees in onActivityResult.
     */
    static final int REQUEST_SELECT_APPS = 1001;
    private static final String EXTRA_KEY = "group_key";
    private static final String EXTRA_LABEL = "group_label";
    private static final String EXTRA_SHOWN = "group_shown";
    private static final String EXTRA_COLUMN = "group_column";

    private SimpleAllAppsView appsView;
    private String key;

    public static void start(Activity activity, AppsDrawerGroupsActivity.GroupItem item) {
        Intent intent = new Intent(activity, AppsDrawerGroupSelectAppsActivity.class)
                .putExtra(EXTRA_KEY, item.key)
                .putExtra(EXTRA_LABEL, item.label)
                .putExtra(EXTRA_SHOWN, item.shown)
                .putExtra(EXTRA_COLUMN, item.column);
        activity.startActivityForResult(intent, REQUEST_SELECT_APPS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apps_selected_activity);
        key = getIntent().getStringExtra(EXTRA_KEY);
        setTitle(getIntent().getStringExtra(EXTRA_LABEL));
        appsView = (SimpleAllAppsView) findViewById(R.id.apps_content);
        // Pre-ticking the stored apps makes the grid edit the group's current membership rather
        // than start from nothing.
        appsView.setSelectedApps(GroupStore.getInstance(this).getComponents(key));
        findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveGroup();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored group stays as it was.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void saveGroup() {
        GroupStore store = GroupStore.getInstance(this);
        // Removing the group's entries first makes the save a full replacement: unticked apps drop
        // out, and ticking nothing leaves the group empty.
        store.removeGroup(key);
        ArrayList<ComponentName> apps = appsView.getSelectedApps();
        for (ComponentName cn : apps) {
            // Each app is stored under the group's key by its flattened component name.
            store.addEntry(new GroupStore.GroupEntry(key, cn.flattenToString()));
        }
        setResult(RESULT_OK);
        finish();
    }
}
