/*
 * Shows which installed apps are using CPU by sampling the shell `top` command and listing the
 * results. onCreate maps installed packages by name and starts a ten-second countdown and a
 * bouncing progress animation on the UI thread. It then starts a worker thread that runs top up to
 * three times and matches each output PID against running app processes, building ProcessEntry
 * objects into entries and entriesByPackage. When sampling ends, the worker sends message 2 to
 * MonitorHandler, which stops the animation, sorts entries by CPU rate, attaches CpuListAdapter
 * and hides the progress views. Tapping a row or its stop view opens the system app details screen
 * for that package.
 */
package com.kk.kkwidget.toolbox.battery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvozo.launcher.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CPUMonitorActivity extends Activity {
    
    private ListView cpuList;
    private CpuListAdapter adapter;
    private MonitorHandler monitorHandler;
    /**
     * The `-n 1` option makes top print one snapshot and exit; the parsing below relies on top's
     * fixed-width columns.
     */
    private String command = "top -n 1 -m 60" ;
    /**
     * Holds the raw stdout lines of the latest top run and is cleared at the start of each sample.
     */
    private ArrayList<String> outputLines = new ArrayList<String>();
    private PackageManager packageManager;
    private ActivityManager activityManager;
    private Process shellProcess;
    /**
     * Holds the same ProcessEntry objects as entriesByPackage: this list gives order for sorting
     * and the adapter, and the map lets later samples find an app already seen, so each package
     * gets only one row.
     */
    private List<ProcessEntry> entries = new ArrayList<ProcessEntry>();
    private HashMap<String,ProcessEntry> entriesByPackage = new HashMap<String, CPUMonitorActivity.ProcessEntry>();
    private List<ApplicationInfo> installedApps;
    /**
     * Maps installed apps by package name, without this launcher's own package, so its processes
     * never produce a row.
     */
    private Map<String,ApplicationInfo> appInfoByPackage;
    private TextView countdownView;
    private TextView infoView;
    /**
     * Holds the seconds left on screen; the worker loop also stops resampling once this reaches 0.
     */
    private int countdown;
    /**
     * Holds the ClipDrawable level, kept between 0 and 10000; rising gives the current direction
     * of the sweep.
     */
    private int animLevel = 0;
    private boolean rising;
    private ImageView progressImage;
    private ClipDrawable progressDrawable;
    private boolean loading;
    /**
     * Counts finished top runs; the worker loop stops at three.
     */
    private int sampleCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cpu_monitor);
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getResources().getString(R.string.battery_cpu));
        }
        loading = true;
        countdownView = (TextView) findViewById(R.id.progressbar_textview);
        infoView = (TextView) findViewById(R.id.info);
        cpuList = (ListView) findViewById(R.id.cpu_list);
        progressImage = (ImageView) findViewById(R.id.progressbar);
        progressDrawable = (ClipDrawable)(progressImage.getDrawable());
        packageManager = this.getPackageManager() ;
        activityManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
        appInfoByPackage = new HashMap<String, ApplicationInfo>();
        List<String> packages = new ArrayList<String>();
        for(ApplicationInfo packageInfo: installedApps){
            appInfoByPackage.put(packageInfo.packageName, packageInfo);
            packages.add(packageInfo.packageName);
        }
        packages.remove("com.pelvozo.launcher");
        appInfoByPackage.remove("com.pelvozo.launcher");
        // Created here on the UI thread, so its messages are handled on the main looper and may
        // change views.
        monitorHandler = new MonitorHandler();
        adapter = new CpuListAdapter(getApplicationContext());
        OnItemClickListener clickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final ProcessEntry item = (ProcessEntry) parent.getItemAtPosition(position);
                Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package",
                        item.packageName, null));
                detailsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Any exception from the launch, such as no activity handling the settings action,
                // is swallowed, and the analytics event is then skipped.
                try {
                    startActivity(detailsIntent);
                    HashMap<String, String> Params = new HashMap<String, String>();
                    Params.put("type", "CpuRefresh");
                    com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "clickBSave", Params);
                } catch (Exception e) {
                }                       
            }
        };
        cpuList.setOnItemClickListener(clickListener);
        sampleCount = 0;
        // Countdown shows 10 down to 1, one tick per second, while the animation starts after half
        // a second.
        countdown = 10;
        countdownView.post(countdownTask);
        progressImage.postDelayed(animationTask, 500);
        adapter.notifyDataSetChanged();
        // Sample "top" output up to three times and match its PIDs to running app packages
        new Thread(new Runnable() {
            
            @Override
            public void run() {
            	
            	do {
            		// Fetched again for every sample, so processes that started between runs can
            		// still be matched.
            		List<RunningAppProcessInfo> runningApps = activityManager.getRunningAppProcesses();
                    outputLines.clear();
                    BufferedReader error = null;
                    BufferedReader reader = null;
                    DataOutputStream dos = null;
                    StringBuilder builder = null ;
                    try {
                        // The command and then "exit" are written to sh's stdin; waitFor blocks
                        // until the shell ends, and only then are stdout and stderr read.
                        shellProcess = Runtime.getRuntime().exec("sh");
                        dos = new DataOutputStream(shellProcess.getOutputStream());
                        dos.write(command.getBytes());
                        dos.writeBytes("\n");
                        dos.flush();
                        dos.writeBytes("exit\n");
                        dos.flush();
                        shellProcess.waitFor();
                        String line = null;
                        builder = new StringBuilder();
                        StringBuilder errorInfo = new StringBuilder();
                        reader = new BufferedReader(new InputStreamReader(
                                shellProcess.getInputStream()));
                        error = new BufferedReader(new InputStreamReader(
                                shellProcess.getErrorStream()));
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                            outputLines.add(line);
                        }
                        while ((line = error.readLine()) != null) {
                            errorInfo.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (dos != null) {
                                dos.close();
                            }
                            if (reader != null) {
                                reader.close();
                            }
                            if (error != null) {
                                error.close();
                            }
                            if (shellProcess != null) {
                                // The field is cleared so that each sample starts its own shell.
                                shellProcess.destroy();
                                shellProcess = null;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // builder is set only after waitFor returns, so if exec or the writes fail,
                    // the thread returns here before message 2 is sent and the progress views stay
                    // on screen.
                    if (builder == null) {
                        return ;
                    }
                    
                    int i,j ;
                    // Reset for each sample, so the 0.1% substitution below can happen at most
                    // once per sample.
                    boolean hasSystemInfo = true;
                    for(i=0;i < outputLines.size();i++){
                        String output = outputLines.get(i);
                        // The length check keeps substring(0, 13) in range and skips short header
                        // lines. The PID is taken from columns 0–5 and the rate from columns
                        // 9–12.
                        if(output.length() > 30){
                            String pid = output.substring(0, 6).trim();
                            String rate = output.substring(9,13).trim();
                            // Header and summary lines fail this digit check and are skipped.
                            if(pid.matches("\\d+")){
                                int targetPid = Integer.parseInt(pid);
                                for (RunningAppProcessInfo info: runningApps) {
                                    if(info.pid == targetPid){
                                        // One process can host several packages; each one found in
                                        // appInfoByPackage gets or updates its own entry.
                                        for (j = 0; j < info.pkgList.length; j++) {
                                            ApplicationInfo app = appInfoByPackage.get(info.pkgList[j]);
                                            if(app != null && !app.processName.equals("system")){
                                                // Entries build up across samples and processes.
                                                // Here rateText and cpuRate rise together, and
                                                // both sorting and the red
                                                // highlight read cpuRate.
                                                if(entriesByPackage.containsKey(app.packageName)){
                                                    ProcessEntry e = entriesByPackage.get(app.packageName);
                                                    try{
                                                        // A rate like "12%" loses its last character and
                                                        // parses as the integer 12, while a decimal or
                                                        // malformed value throws and leaves the entry
                                                        // unchanged. For example, a stored 5 and a new 12
                                                        // give rateText "12.0%" and cpuRate 12.
                                                        int cpu = Integer.parseInt((String) rate.subSequence(0, rate.length() - 1));
                                                        if(cpu > e.cpuRate){
                                                            e.rateText = String.format("%.1f", (float) cpu) + "%";
                                                            e.cpuRate = cpu;
                                                        }
                                                    }catch(Exception ex){}
                                                }else{
                                                    ProcessEntry entry = new ProcessEntry(app,rate);
                                                    // The first new entry with a 0% rate is shown as 0.1%
                                                    if(hasSystemInfo){
                                                        if(entry.cpuRate == 0){
                                                            try{
                                                                int cpu = Integer.parseInt(rate.substring(0,rate.length() - 1).trim());
                                                                if(cpu == 0){
                                                                    entry.rateText = "0.1%";
                                                                    entry.cpuRate = 0.1f;
                                                                }
                                                            }catch(Exception ex){}
                                                        }
                                                        hasSystemInfo = false;
                                                    }
                                                    entries.add(entry);
                                                    entriesByPackage.put(app.packageName,entry);
                                                }
                                            }
                                        }
                                        // Scanning stops at the first running process with this
                                        // PID.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    sampleCount += 1;
            	} while(sampleCount < 3 && countdown > 0);
                Message msg = monitorHandler.obtainMessage();
                msg.what = 2;
                monitorHandler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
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
    protected void onDestroy() {
        // Both tasks repost themselves, so without these removals they would keep running after
        // the activity is destroyed.
        countdownView.removeCallbacks(countdownTask);
        countdownView.removeCallbacks(animationTask);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case android.R.id.home:
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
    Runnable countdownTask = new Runnable() {
        
        @Override
        public void run() {
            // Shows the current value, then reposts itself one second later; once countdown
            // reaches 0 it stops posting.
            if(countdown > 0){
                countdownView.setText(countdown+"");
                countdown = countdown - 1;
                countdownView.postDelayed(countdownTask, 1000);
            }
        }
    };
    
    Runnable animationTask = new Runnable() {
        
        @Override
        public void run() {
            // The level bounces between 0 and 10000 in steps of 100, so one sweep takes 100 runs.
            // The task reposts itself with no delay until MonitorHandler removes it.
            if(animLevel <= 0){
                rising = true;
            }
            if(animLevel >= 10000){
                rising = false;
            }
            if(rising){
                animLevel = animLevel + 100;
                progressDrawable.setLevel(animLevel);
                countdownView.post(animationTask);
            }else{
                animLevel = animLevel - 100;
                progressDrawable.setLevel(animLevel);
                countdownView.post(animationTask);
            }
        }
    };
    

    final class MonitorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                countdownView.removeCallbacks(animationTask);
                Collections.sort(entries, new Comparator<ProcessEntry>() {
                    @Override
                    public int compare(ProcessEntry e1, ProcessEntry e2){
                        // Sorts by cpuRate, highest first; for example, rates 0.1, 12 and 3 end up
                        // ordered 12, 3, 0.1.
                        return e2.cpuRate > e1.cpuRate ? 1 : e2.cpuRate == e1.cpuRate ? 0 : -1;
                    }
                });
                // The adapter is attached only now, after the worker has finished filling entries.
                cpuList.setAdapter(adapter);
                countdownView.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                progressImage.setVisibility(View.GONE);
                loading = false;
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    }
    
    final class ProcessEntry {

        String label;
        float cpuRate;
        String rateText;
        String processName;
        String packageName;
        Drawable icon;

        /**
         * rate is the trimmed top column, such as "12%". Its last character is dropped and the
         * rest is parsed as a float; if parsing fails, cpuRate stays 0 and rateText becomes
         * "0.0%".
         */
        public ProcessEntry(ApplicationInfo info,String rate) {
            label = info.loadLabel(packageManager).toString();
            packageName = info.packageName;
            processName = info.processName;
            icon = info.loadIcon(packageManager);
            
            String rateStr = (String) rate.subSequence(0, rate.length() - 1);
            rateStr = rateStr.trim();
            try{
                cpuRate = Float.parseFloat(rateStr);
            }catch(Exception e){}
            rateText = String.format("%.1f",cpuRate) + "%";
        }

    }
    
    final class CpuListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public CpuListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return CPUMonitorActivity.this.entries.size();
        }

        @Override
        public Object getItem(int position) {
            return CPUMonitorActivity.this.entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; both click handlers work from the position or the captured
            // entry instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every text, the icon and the background are set again below on
            // each call.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.cpu_monitor_list_item, null);
            }
            final ProcessEntry entry = CPUMonitorActivity.this.entries.get(position);
            TextView label = (TextView) convertView.findViewById(R.id.app_name);
            TextView processName = (TextView) convertView.findViewById(R.id.app_process_name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
            TextView rate = (TextView) convertView.findViewById(R.id.app_rate);
            // Falls back to the process name when the label is null.
            label.setText(entry.label != null ? entry.label : entry.processName);
            icon.setImageDrawable(entry.icon);
            processName.setText(entry.processName);
            rate.setText(entry.rateText);
            TextView stop = (TextView) convertView.findViewById(R.id.app_stop);
            // Rows at 2% or more are tinted red, and the rest are set back to white because the
            // view may be a reused red row.
            if(entry.cpuRate >= 2){
                convertView.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
            }else{
                convertView.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            // A new listener is made on each bind so that it captures this row's entry rather than
            // an earlier one.
            stop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package",
                            entry.packageName, null));
                    detailsIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(detailsIntent);
                        HashMap<String, String> Params = new HashMap<String, String>();
                        Params.put("type", "CpuRefresh");
                        com.umeng.analytics.MobclickAgent.onEvent(getApplicationContext(), "clickBSave", Params);
                    } catch (Exception e) {
                    }                       
                }
            });
            return convertView;
        }

    }
}
