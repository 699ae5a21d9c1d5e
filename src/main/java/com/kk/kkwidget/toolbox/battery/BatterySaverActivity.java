/*
 * Shows a battery saver screen with two circular gauges, one for battery level and one for used
 * memory, plus tiles that open other tools. onCreate reads memory figures once, starts a task that
 * steps the memory gauge up to the used-memory percentage, and registers a battery broadcast
 * receiver. The first battery broadcast starts a second task that steps the battery gauge up to
 * the charge level. Both tasks re-post themselves on their bar view and keep their state in the
 * activity's progress and direction fields. Tile clicks log an analytics event and open the
 * matching activity, and onDestroy unregisters the receiver.
 */
package com.kk.kkwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class BatterySaverActivity extends Activity implements View.OnClickListener {
    private CircularBar     batteryBar;
    /**
     * Holds 100 minus the reported battery level, so a level of 70 gives 30 and the battery gauge
     * animates up to 70.
     */
    private int             batteryUsed;
    private boolean         batteryCountingDown = false;
    private int             batteryProgress     = 0;
    private CircularBar     memoryBar;
    /**
     * Integer percentage of memory that is free, set once in onCreate; the memory gauge animates
     * up to 100 minus this value.
     */
    private int             freeMemoryPercent;
    private int             memoryProgress;
    private TextView        memorySizeView;
    private String          memoryText;
    private boolean         firstBatteryUpdate  = true;
    /**
     * Starts true, so the first memory step takes progress from 0 to -1 and then straight back to
     * 0 before counting up.
     */
    private boolean         memoryCountingDown  = true;
    private BatteryReceiver batteryReceiver;
    private RelativeLayout kkbsAppManager;
    private RelativeLayout kkbsHibernate;
    private RelativeLayout kkbsCpu;
    private RelativeLayout kkbsSwicther;

    // Available memory in kB
    private static long getFreeMemory(Context context) {
        ActivityManager            activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryinfo      = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryinfo);

        return memoryinfo.availMem / 1024L;
    }

    // Total memory in kB, read from the first line of /proc/meminfo
    private static long getTotalMemory() {
        // Stays null if the file cannot be opened or is empty, and the parse at the end then
        // throws a NullPointerException.
        String s = null;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = reader.readLine();
            if (line != null) {
                s = line;
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Takes the text between the first-line separator and the first 'k', for example
        // "MemTotal:  3881364 kB" yields 3881364; a value outside int range throws
        // NumberFormatException.
        return Integer.parseInt(s.substring(s.indexOf('\072') + 1, s.indexOf('k')).trim());
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BatterySaverActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Animates the memory bar up to the used memory percentage
    final class MemoryProgressTask implements Runnable {
        @Override
        public final void run() {
            // Spreads about half a second over the whole sweep, for example 40% free gives a
            // target of 60 and 500 / 60 = 8 ms per step.
            long delay = 500 / (100 - freeMemoryPercent);
            try {
                // This runs on the thread that handles the view's posted tasks, so the sleep
                // delays each step on that thread.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if ((memoryProgress == 100) || (memoryCountingDown)) {
                memoryCountingDown = true;
                memoryProgress = (memoryProgress - 1);
            }
            // After the first pass this branch alone runs, adding one per step until progress
            // passes the target.
            if ((memoryProgress == -1) || (!memoryCountingDown)) {
                memoryCountingDown = false;
                memoryProgress = (memoryProgress + 1);
            }
            if (memoryProgress <= 100 - freeMemoryPercent) {
                memoryBar.setProgress(memoryProgress);
                memoryBar.post(this);
            } else {
                memoryCountingDown = true;
                memoryProgress = 0;
            }
        }
    }

    // Animates the battery bar up to the current battery level
    final class BatteryProgressTask implements Runnable {
        @Override
        public final void run() {
            // A level of 0 makes 100 - batteryUsed zero, so this case sets the gauge to 0 and
            // stops before the division below.
            if (batteryUsed == 100) {
                batteryBar.setProgress(100 - batteryUsed);
                return;
            } else {
                try {
                    Thread.sleep(500 / (100 - batteryUsed));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // batteryCountingDown starts false, so each run adds one; with level 70 the gauge
                // shows 1 through 70 and the task stops re-posting at 71.
                if (batteryProgress == -1 || !batteryCountingDown) {
                    batteryCountingDown = false;
                    batteryProgress = batteryProgress + 1;
                }

                if (batteryProgress <= 100 - batteryUsed) {
                    batteryBar.setProgress(batteryProgress);

                    batteryBar.post(this);
                }
                return;
            }

        }
    }

    final class BatteryReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context ctx, Intent intent) {
            // The "level" extra defaults to 0 when absent, which takes the no-animation branch of
            // the battery task.
            final int    i = intent.getIntExtra("level", 0);
            // Only the first broadcast runs the stepped animation; later broadcasts set the gauge
            // straight to the new level one second later.
            if (firstBatteryUpdate) {
                batteryBar.setProgress(0);
                batteryUsed = 100 - i;
                batteryBar.postDelayed(new BatteryProgressTask(), 200L);
                firstBatteryUpdate = false;
            } else {
                batteryBar.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        batteryBar.setProgress(i);
                    }
                },  1000L);
            }
        }
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> only1item = new HashMap<>();
        String eventId    = null;
        Intent intent     = null;

        // Each of the four tiles logs the same "clickBSave" event with a different "type" value
        // before opening its activity.
        if (v.getId() == R.id.battery_hibernate) {
            only1item.put("type", "Hiber");
            eventId = "clickBSave";
            com.umeng.analytics.MobclickAgent.onEvent(this.getApplicationContext(), eventId, only1item);
            intent  = new Intent(this. getApplicationContext(), HibernateActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_swicther) {
            only1item.put("type", "Switcher");
            eventId = "clickBSave";
            com.umeng.analytics.MobclickAgent.onEvent(this.getApplicationContext(), eventId, only1item);
            intent  = new Intent(this. getApplicationContext(), SwitcherActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_cpu) {
            only1item.put("type", "CPU");
            eventId = "clickBSave";
            com.umeng.analytics.MobclickAgent.onEvent(this.getApplicationContext(), eventId, only1item);
            intent  = new Intent(this. getApplicationContext(), CPUMonitorActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_appmanager) {
            only1item.put("type", "StartupMgr");
            eventId = "clickBSave";
            com.umeng.analytics.MobclickAgent.onEvent(this.getApplicationContext(), eventId, only1item);
            intent  = new Intent(this. getApplicationContext(), AppManagerActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.battery_power) {
            AppUtils.showBatteryInfo(this.getApplicationContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(this.getString(R.string.battery_saver));
        }
        setContentView(R.layout.battery_saver);
        batteryBar = ((CircularBar)findViewById(R.id.battery_power));
        memoryBar = ((CircularBar)findViewById(R.id.memory_status));
        memorySizeView           = ((TextView)findViewById(R.id.memory_size));
        kkbsHibernate                 = (RelativeLayout)findViewById(R.id.battery_hibernate);
        kkbsSwicther                  = (RelativeLayout)findViewById(R.id.battery_swicther);
        kkbsCpu                       = (RelativeLayout)findViewById(R.id.battery_cpu);
        kkbsAppManager                = (RelativeLayout)findViewById(R.id.battery_appmanager);
        kkbsHibernate.setOnClickListener(this);
        kkbsCpu.setOnClickListener(this);
        kkbsSwicther.setOnClickListener(this);
        kkbsAppManager.setOnClickListener(this);
        batteryBar.setOnClickListener(this);
        batteryReceiver           = new BatteryReceiver();
        // Registering for the sticky battery broadcast normally delivers the current state at
        // once, which makes the first onReceive call start the gauge animation.
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // For example 1,500,000 kB free of 3,000,000 kB gives 0.5 * 100 = 50, truncated to an int.
        freeMemoryPercent = ((int)(((float)getFreeMemory(getApplicationContext()) / (float)getTotalMemory()) * 100.0F));
        // Used and total are converted from kB to MB with integer division, for example (3,000,000
        // - 1,500,000) / 1024 = 1464 and 3,000,000 / 1024 = 2929 give "1464MB/2929MB";
        // /proc/meminfo is read again for each call.
        memoryText = new StringBuilder().append((getTotalMemory() - getFreeMemory(getApplicationContext())) / 1024L).append("MB/").append((int)getTotalMemory() / 1024).append("MB").toString();
        memorySizeView.setText(memoryText);
        memoryBar.post(new MemoryProgressTask());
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
    protected void onResume() {
        super.onResume();
        // The analytics session opened here is closed by the matching call in onPause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the null check covers the case where onCreate
        // stopped before creating the receiver.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button closes this screen, and the item is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
