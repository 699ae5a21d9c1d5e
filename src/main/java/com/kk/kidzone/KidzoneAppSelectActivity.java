package com.kk.kidzone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pelvozo.launcher.ChoseAppsActivity;

import java.util.ArrayList;

/**
 * The "Apps" page of KidzoneSettingActivity: the apps allowed in the kid zone, and an "add" cell
 * that opens the app chooser (request 70, which caps the choice at five apps without the premium
 * key). The chooser's answer replaces the list.
 */
public class KidzoneAppSelectActivity extends Activity implements AdapterView.OnItemClickListener {

    static final int REQUEST_CHOOSE_APPS = 70;

    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setOnItemClickListener(this);
        setContentView(grid);
        showApps();
    }

    private void showApps() {
        grid.setAdapter(new AppGridAdapter(this, KidZoneActivity.loadApps(this), true));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getItemAtPosition(position) != null) {
            return;
        }
        ArrayList<ComponentName> chosen = new ArrayList<ComponentName>();
        for (AppInfo app : KidZoneActivity.loadApps(this)) {
            chosen.add(new ComponentName(app.packageName, app.className));
        }
        ChoseAppsActivity.startWithFilter(this, chosen, getPackageName() + ";", "Kids Zone",
                REQUEST_CHOOSE_APPS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_APPS && resultCode == RESULT_OK && data != null) {
            KidZoneActivity.setApps(this, data.getStringExtra("intent_key_apps"));
            showApps();
        }
    }
}
