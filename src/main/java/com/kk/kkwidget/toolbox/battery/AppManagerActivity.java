/*
 * Hosts the StartupFragment in the activity's content area, lets the up button close the screen,
 * and reports resume and pause to the analytics agent.
 */
package com.kk.kkwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelvozo.launcher.R;

/**
 * The battery saver's app manager ("StartupMgr"): shows the StartupFragment, where apps that
 * start at boot can be turned off.
 */
public class AppManagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.app_manager_string));
        }
        // After recreation the fragment manager restores the existing StartupFragment, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new StartupFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library sees when this screen is in
        // front.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just closes the screen, returning to whatever started it rather than to a parent
            // screen.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
