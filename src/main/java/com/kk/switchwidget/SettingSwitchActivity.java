/*
 * Lets the user reorder one widget's switches, chosen by the WidgetId extra, in a draggable grid.
 * The order loaded into switchOrder is both read and mutated by the grid adapter. A checkbox
 * toggles edit mode on the grid and scroll view, and unchecking it writes switchOrder to shared
 * preferences and broadcasts an update so the matching widget rebuilds. Switch views and seek bars
 * stay bound while the screen lives and are released in onDestroy.
 */
package com.kk.switchwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.kk.switchwidget.util.AlarmsSeekBar;
import com.kk.switchwidget.util.DraggableGridView;
import com.kk.switchwidget.util.ItemAdapter;
import com.kk.switchwidget.util.MediaSeekBar;
import com.kk.switchwidget.util.MyScrollView;
import com.kk.switchwidget.util.RingtoneSeekBar;
import com.kk.switchwidget.util.SwitchFactory;
import com.kk.switchwidget.util.SwitchOrderStore;

import java.util.Collections;
import java.util.List;

public class SettingSwitchActivity extends Activity {
	/**
	 * Stays 0 when the extra is missing, in which case onCreate only sets the layout and every
	 * view field stays null.
	 */
	int widgetId = 0;
	List<String> switchOrder;
	DraggableGridView gridView = null;
	private RingtoneSeekBar ringtoneSeekBar;
	private MediaSeekBar mediaSeekBar;
	private AlarmsSeekBar alarmsSeekBar;
	MyScrollView scrollView;
	TextView titleView;
	View progressView;
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_switchwidget_settings);
		widgetId = getIntent().getIntExtra("WidgetId", 0);
		if(widgetId != 0) {
			density = getResources().getDisplayMetrics().density;
			progressView = findViewById(R.id.progree);
			titleView = (TextView) findViewById(R.id.title);
			TextView settingsTitle = (TextView) findViewById(R.id.settings_title);
			Typeface typeface = FontDbSetup.getTypeface(this);
			if (typeface != null) {
				int type = FontDbSetup.getTypefaceStyle(this);
				settingsTitle.setTypeface(typeface, type);
				titleView.setTypeface(typeface, type);
			}
			
			// prepare switch order
			switchOrder = SwitchOrderStore.loadSwitchOrder(this, widgetId);
			
			ringtoneSeekBar = (RingtoneSeekBar) findViewById(R.id.ringtone);
			mediaSeekBar = (MediaSeekBar) findViewById(R.id.media);
			alarmsSeekBar = (AlarmsSeekBar) findViewById(R.id.alarms);
			
			// draggable grid of switches
			gridView = (DraggableGridView) findViewById(R.id.switch_draggable);
			
			final CheckBox switchSet = (CheckBox)findViewById(R.id.switch_set);
			
			scrollView = (MyScrollView) findViewById(R.id.scroll);
			
			switchSet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					gridView.setEditing(isChecked);
					scrollView.setEditing(isChecked);
					if (!isChecked) {
						// save switch order as a comma separated list keyed by widget id
						SharedPreferences prefs = getSharedPreferences("switch_order", Context.MODE_MULTI_PROCESS);
						// Appends a comma after every name, the last included: [wifi, gps] becomes
						// "wifi,gps,". Reading get(0) first requires switchOrder to hold at least
						// one name.
						StringBuffer buffer = new StringBuffer();
						buffer.append(switchOrder.get(0) + ",");
						for (int i = 1; i < switchOrder.size(); i ++) {
							buffer.append(switchOrder.get(i) + ",");
						}
						// Stored under the widget id as a string key; commit writes synchronously,
						// before the update broadcast below goes out.
						prefs.edit().putString(String.valueOf(widgetId), buffer.toString()).commit();
						// update widget for position change.
						Intent update = new Intent("com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE");
						// The widget view compares this id with its own and rebuilds only on a
						// match.
						update.putExtra("WidgetId", widgetId);
						sendBroadcast(update);
						
						for (int i = 0; i < gridView.getChildCount(); i ++) {
							// A fully transparent color clears the edit-mode highlight from each
							// grid cell.
							gridView.getChildAt(i).setBackgroundColor(Color.parseColor("#00ffffff"));
						}
						titleView.setVisibility(View.INVISIBLE);
						progressView.setVisibility(View.VISIBLE);
					} else {
						for (int i = 0; i < gridView.getChildCount(); i ++) {
							gridView.getChildAt(i).setBackgroundColor(Color.parseColor("#55aaaaaa"));
						}
						titleView.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.INVISIBLE);
					}
				}
			});
			// The listener is already registered, so this fires it only if the box was checked,
			// which would save and broadcast the order; the next two lines force non-editing
			// either way.
			switchSet.setChecked(false);
			gridView.setEditing(false);
			scrollView.setEditing(false);
			
			gridView.init();
			// Spacing of 3 density-independent pixels: at density 2.0 this gives 6 px.
			gridView.setHorizontalSpacing((int) (density * 3f));
			gridView.setVerticalSpacing((int) (density * 3f));
			gridView.setAdapter(new ItemAdapter() {
				
				@Override
				public final void moveItem(int from, int to) {
					// Swaps the two entries rather than shifting the ones between: moving 0 to 2
					// in [a, b, c] gives [c, b, a]. This edits the same list that is saved when
					// editing ends.
					Collections.swap(switchOrder, from, to);
				}
				
				@Override
				public final View getView(int position) {
					// Each call inflates a fresh cell and creates a new SwitchItem for the name at
					// this position; onDestroy releases the items of the grid's children by
					// unbinding them.
					View item = View.inflate(SettingSwitchActivity.this, R.layout.kk_switchwidget_item, null);
					SwitchViewImageView switchView = (SwitchViewImageView) item.findViewById(R.id.switchview);
					SwitchItem switchItem = SwitchFactory.createSwitch(SettingSwitchActivity.this, switchOrder.get(position));
					switchView.bind(switchItem);
					
					TextView title = (TextView) item.findViewById(R.id.title);
					title.setText(switchItem.getTitle());
					Typeface typeface = FontDbSetup.getTypeface(SettingSwitchActivity.this);
					if (typeface != null) {
						int type = FontDbSetup.getTypefaceStyle(SettingSwitchActivity.this);
						title.setTypeface(typeface, type);
					}
					
					return item;
				}
				
				@Override
				public final Object getItem(int position) {
					// Returns the position itself; the switch name lives in switchOrder.
					return position;
				}
				
				@Override
				public final int getCount() {
					return switchOrder.size();
				}
			});
			
		}
	}
	
	@Override
	protected void onDestroy() {
		// gridView is set only when a non-zero widget id was given, so the guard skips cleanup of
		// views that were never looked up.
		if (gridView != null) {
		for (int i = 0; i < gridView.getChildCount(); i ++) {
			final View item = gridView.getChildAt (i);
			
			final SwitchViewImageView switchView = (SwitchViewImageView) item.findViewById(R.id.switchview);
			switchView.unbind();
		}
		ringtoneSeekBar.unregister();
		mediaSeekBar.unregister();
		alarmsSeekBar.unregister();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent; onPause reports the matching pause.
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
