/*
 * Shows a single-choice survey in a list with a free-text reason footer. The survey comes from an
 * intent extra or a bundled JSON resource. The OK button reports the chosen option, the typed
 * reason and device facts as analytics events, then closes. Those facts are screen pixels, total
 * and free memory, SDK level and installed home apps, and they are gathered at the end of
 * onCreate. Options are shuffled on load. The list adapter is attached through handler message 20,
 * which runs on the UI thread after onCreate returns.
 */
package com.kk.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.kk.cleanupwidget.MemoryFormatter;
import com.kk.cleanupwidget.MemoryManager;
import com.kk.stats.PackageKeys;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteActivity extends Activity {

    /**
     * compareTo reports every pair as equal, so option order comes only from the shuffle in
     * loadVoteOptions.
     */
    final class Option implements Comparable {
        public String text;

        /**
         * Drives the row's radio state; selectPosition keeps it true for at most one option.
         */
        public boolean checked;

        public Option(String text) {
            this.text = text;
            this.checked = false;
        }

        public int compareTo(Object o) {
            return 0;
        }
    }

    EditText reasonInput;

    List<Option> options;

    ListView listView;

    private Handler handler;

    OptionAdapter adapter;

    private LayoutInflater inflater;

    private Button okButton;

    private Button cancelButton;

    private String title;

    /**
     * Holds at most one option index, because selectPosition clears it before adding.
     */
    List<Integer> selected;

    String screenSize;

    /**
     * Memory fields stay empty when the memory lookup in onCreate fails.
     */
    String memory = "";

    String freeMemory = "";

    String androidVersion;

    ArrayList<String> launcherPackages = new ArrayList<String>();

    private volatile Looper looper;

    boolean surveyEnabled = true;

    private int version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote);
        HandlerThread thread = new HandlerThread("kk_VoteActivity");
        thread.start();
        this.looper = thread.getLooper();
        // Has no looper argument, so it runs on the UI thread; message 20 is handled after
        // onCreate returns, when listView is already assigned.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 20) {
                    adapter = new OptionAdapter();
                    listView.setAdapter(adapter);
                }
            }
        };
        listView = (ListView) findViewById(R.id.list);
        okButton = (Button) findViewById(R.id.ok);
        cancelButton = (Button) findViewById(R.id.cancel);
        options = new ArrayList<Option>();
        selected = new ArrayList<Integer>();
        inflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        reasonInput = new EditText(this);
        reasonInput.setLines(2);
        // Limits the typed reason to 200 characters.
        InputFilter[] filters = { new InputFilter.LengthFilter(200) };
        reasonInput.setFilters(filters);
        reasonInput.setHint(getString(R.string.vote_other_reason));
        reasonInput.setTextSize(16);
        LinearLayout rl = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = getResources().getDimensionPixelOffset(
                R.dimen.vote_edit_margin);
        rl.setPadding(margin, margin, margin, margin);
        rl.addView(reasonInput, lp);
        listView.addFooterView(rl);

        // Must follow creation of options and handler, both of which loadVoteOptions uses.
        loadVoteOptions();

        TextView titleView = (TextView) findViewById(R.id.vote_msg_tag);
        // title is still null if no survey loaded, and TextView then shows empty text.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds one string of option texts and reason. Option "Too slow" with reason
                // "ads" gives "Too slow; ads;". Each selected option also gets its own event.
                StringBuffer str = new StringBuffer();
                for (int i = 0; i < selected.size(); i++) {
                    final int position = selected.get(i);
                    final String content = options.get(position).text;
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("type", content);
                    MobclickAgent.onEvent(getApplicationContext(),
                            "uninstall_survey_param", map);
                    str.append(content).append(";");
                }
                String reason = reasonInput.getText().toString().trim();
                if (!reason.equals("")) {
                    str.append(" ").append(reason).append(";");
                }
                if (surveyEnabled) {
                    if (selected.size() > 0 || !reason.equals("")) {
                        final String order = str.toString();
                    }
                    // The combined string is reported a second time only when a reason was typed.
                    if (!reason.equals("")) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", new String(str));
                        MobclickAgent.onEvent(getApplicationContext(),
                                "uninstall_survey_param", map);
                    }
                }
                // upload screen size
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", screenSize);
                MobclickAgent.onEvent(getApplicationContext(),
                        "uninstall_phone_display_p", map);
                map.clear();

                // upload memory
                map.put("type", freeMemory);
                MobclickAgent.onEvent(getApplicationContext(),
                        "uninstall_phone_free_memory_p", map);
                map.clear();
                map.put("type", memory);
                MobclickAgent.onEvent(getApplicationContext(),
                        "uninstall_phone_memory_p", map);
                
                // upload androidVersion
                map.clear();
                map.put("type", androidVersion);
                MobclickAgent.onEvent(getApplicationContext(),
                        "uninstall_phone_android_version_p", map);
                
                // upload launchers
                map.clear();
                for (int i = 0; i < launcherPackages.size(); i++) {
                    // Only the first ten launcher packages are sent, under keys
                    // PackageKeys.keys[0] to [9].
                    if (i <= 9) {
                        map.put(PackageKeys.keys[i], launcherPackages.get(i));
                    }
                }
                MobclickAgent.onEvent(getApplicationContext(),
                        "uninstall_phone_launcher_p", map);

                VoteActivity.this.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteActivity.this.finish();
            }
        });

        DisplayMetrics dm = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);
        // pixels
        screenSize = dm.widthPixels + " * " + dm.heightPixels;

        // phone memory
        try {
            long bytesTotal = MemoryManager.getTotalMemory();
            memory = MemoryFormatter.format(bytesTotal);
            bytesTotal = MemoryManager.getFreeMemory(getApplicationContext());
            freeMemory = MemoryFormatter.format(bytesTotal);
        } catch (Exception ex) {
        }

        // Android version
        androidVersion = new StringBuilder(String.valueOf(Build.VERSION.SDK_INT)).toString();
        // installed launchers
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        // Lists every package that has an activity answering the home intent.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(launcherIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            launcherPackages.add(resolveInfo.activityInfo.packageName);
        }
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Expects JSON of the form {"vote_version":n,"vote_title":"...","vote":{"value":[...]}}. The
     * intent extra wins over the raw resource. An empty extra stops loading without falling back
     * to the resource.
     */
    private void loadVoteOptions() {
        String jsonString = null;
        jsonString = getIntent().getStringExtra(
                "extra_vote_show_string");
        if (jsonString == null) {
            try {
                jsonString = readRawResource(this, R.raw.vote_json);
            } catch (Exception e) {
            }
        }
        if (jsonString == null || jsonString.isEmpty()) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonString);
            version = json.optInt("vote_version");
            title = json.optString("vote_title");
            // A missing "vote" object makes this throw NullPointerException. The catch below then
            // returns with no options and no adapter posted.
            JSONArray array = json.optJSONObject("vote").optJSONArray("value");
            for (int i = 0; i < array.length(); i++) {
                options.add(new Option(array.optString(i)));
            }
            Collections.shuffle(options);
            Message message = handler.obtainMessage();
            message.what = 20;
            message.sendToTarget();
        } catch (Exception e) {
            return;
        }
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
        // Stops the background thread started in onCreate.
        looper.quit();
        super.onDestroy();
    }

    /**
     * Decodes the resource as GBK and appends "\n" after every line, so two lines "a" and "b" give
     * "a\nb\n". Read or close errors are swallowed, and whatever was read so far, possibly "", is
     * returned.
     */
    public static String readRawResource(Context context, int resId) {
        InputStream is = null;
        BufferedReader br = null;
        Resources res = context.getResources();
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            is = res.openRawResource(resId);
            br = new BufferedReader(new InputStreamReader(is, "GBK"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                br.close();
            } catch (Exception e2) {
            }
        }
        return sb.toString();
    }

    public final class OptionAdapter extends BaseAdapter {
        public int getCount() {
            return options.size();
        }

        public Object getItem(int position) {
            return options.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rebinds text, check state and both click listeners on every call, so recycled rows
         * select the option they now show.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(
                        com.pelvozo.launcher.R.layout.vote_list_item, null,
                        false);
            }

            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setText(options.get(position).text);

            RadioButton radio = (RadioButton) view.findViewById(R.id.check);
            radio.setChecked(options.get(position).checked);
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(pos);
                }
            });
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(pos);
                }
            });

            radio.setTag(position);
            return view;
        }

        /**
         * Makes pos the only selection. With pos 2 of four options, checked becomes false, false,
         * true, false. The list is then redrawn so the radio buttons match.
         */
        protected void selectPosition(int pos) {
            selected.clear();
            selected.add(pos);
            for (int i = 0; i < options.size(); i++) {
                options.get(i).checked = pos == i ? true : false;
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Errors from startActivity, such as a missing activity, are swallowed.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VoteActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
