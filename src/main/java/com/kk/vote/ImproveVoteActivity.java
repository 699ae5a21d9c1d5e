/*
 * Hosts three survey tabs in a pager. Each tab's page is built from its own bundled JSON resource.
 * A page is created only when its resource reads non-empty, and a message is then queued to show
 * it in its tab view. The handler is created without a looper argument, so it runs on the thread
 * that calls onCreate. The queued show calls therefore run only after onCreate returns and the
 * content view is set. The same handler is passed to every page, and message 1000 closes the
 * activity.
 */
package com.kk.vote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.gesture.TabPagerHelper;
import com.umeng.analytics.MobclickAgent;

public class ImproveVoteActivity extends Activity {

    private Handler handler;

    private volatile Looper looper;

    View vote1View;
    VotePage vote1Adapter;
    View vote2View;
    VotePage vote2Adapter;
    View vote3View;
    VotePage vote3Adapter;

    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        View view = LayoutInflater.from(context).inflate(
                R.layout.improve_vote_layout, null);
        // find views
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a density of 2.0 that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                        .getDisplayMetrics()));

        ViewGroup tabs = (ViewGroup) view.findViewById(R.id.dialog_tabs);
        TabPagerHelper helper = new TabPagerHelper(context, tabs, pager);
        helper.addTab(R.string.tab_vote1, R.id.include_vote1);
        helper.addTab(R.string.tab_vote2, R.id.include_vote2);
        helper.addTab(R.string.tab_vote3, R.id.include_vote3);

        vote1View = view.findViewById(R.id.include_vote1);
        vote2View = view.findViewById(R.id.include_vote2);
        vote3View = view.findViewById(R.id.include_vote3);

        HandlerThread thread = new HandlerThread("KK_ImproveVoteActivity");
        thread.start();
        this.looper = thread.getLooper();
        // Codes 1001 to 1003 show pages one to three; 1000 finishes the activity.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1001) {
                    vote1Adapter.show(vote1View);
                } else if (msg.what == 1002) {
                    vote2Adapter.show(vote2View);
                } else if (msg.what == 1003) {
                    vote3Adapter.show(vote3View);
                } else if (msg.what == 1000) {
                    ImproveVoteActivity.this.finish();
                }
            }
        };

        String vote1Json = null;
        try {
            vote1Json = VoteActivity.readRawResource(this, R.raw.vote1);
        } catch (Exception ex) {
        }
        // A page whose resource is missing or empty leaves its adapter null, its tab view
        // unfilled, and no message is queued for it.
        if (vote1Json != null && !vote1Json.isEmpty()) {
            vote1Adapter = new VotePage(this, vote1Json, getString(R.string.tab_vote1), handler);
            Message message = handler.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
        
        String vote2Json = null;
        try {
            vote2Json = VoteActivity.readRawResource(this, R.raw.vote2);
        } catch (Exception ex) {
        }
        if (vote2Json != null && !vote2Json.isEmpty()) {
            vote2Adapter = new VotePage(this, vote2Json, getString(R.string.tab_vote2), handler);
            Message message = handler.obtainMessage();
            message.what = 1002;
            message.sendToTarget();
        }
        
        String vote3Json = null;
        try {
            vote3Json = VoteActivity.readRawResource(this, R.raw.vote3);
        } catch (Exception ex) {
        }
        if (vote3Json != null && !vote3Json.isEmpty()) {
            vote3Adapter = new VotePage(this, vote3Json, getString(R.string.tab_vote3), handler);
            Message message = handler.obtainMessage();
            message.what = 1003;
            message.sendToTarget();
        }
        
        setContentView(view);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // onCreate always assigns looper, so quitting it here stops the background thread it
        // started.
        this.looper.quit();
    }

    /**
     * No new-task flag is added, so callers should pass an Activity context.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ImproveVoteActivity.class);
        context.startActivity(intent);
    }

}
