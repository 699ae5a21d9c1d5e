/*
 * Edits one free-style widget's shape, app count, size, column and row span and app-name display,
 * with a live preview. onCreate picks the shape style from saved prefs or the launching intent,
 * restores each control from the prefs for this widget id, and attaches listeners only afterwards
 * so restoring values does not run them. Bar moves change only the preview; OK writes every value
 * to FreeStylePrefs, then returns RESULT_OK to the style picker or broadcasts a change. A
 * broadcast for the same widget reloads its app list while the screen is open.
 */
package com.kk.kkwidget.freestyle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvozo.launcher.R;
import com.kk.kkwidget.freestyle.util.CountLimitedStyle;
import com.kk.kkwidget.freestyle.util.FreeStyleAppInfo;
import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.kk.kkwidget.freestyle.util.ShapeAdapterFactory;
import com.kk.kkwidget.freestyle.util.ShapeView;
import com.umeng.analytics.MobclickAgent;
import com.pelvozo.launcher.util.AppUtils;

import java.util.ArrayList;

public class FreeStyleSettingActivity extends Activity {
	private ArrayList<FreeStyleAppInfo> infos;
	private ShapeView.ShapeStyle shapeStyle;
	private ShapeView shapeView;
	private View widgetView;
	private SeekBar appCountBar;
	private SeekBar widthBar;
	private SeekBar columnBar;
	private SeekBar rowBar;
	private ToggleButton showAppNameToggle;
	/**
	 * Preview scale from 0.30 to 1.00, derived from the size bar.
	 */
	private float widgetScale;
	private int widgetId;
	/**
	 * maxWidth and maxHeight are 65% of the screen size in pixels; the preview frame takes
	 * quarters of the width per column and fifths of the height per row.
	 */
	private int maxWidth;
	private int maxHeight;
	/**
	 * True when opened by the style picker, which waits for RESULT_OK instead of a change
	 * broadcast.
	 */
	private boolean fromStyleSelect;
	private boolean showAppName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_freestyle_widget_setting);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		// Without a valid widget id nothing beyond the layout is set up.
		if (widgetId >= 0) {
			fromStyleSelect = getIntent().getBooleanExtra(FreeStylePrefs.EXTRA_FROM_STYLE_SELECT, false);
			IntentFilter intentFilter = new IntentFilter("com.kk.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE");
			AppUtils.registerReceiver(this, settingReceiver, intentFilter);
			int widgetStyle = FreeStylePrefs.getStyle(this, widgetId);
			// A saved style of 101 or 102 maps to factory index 0 or 1; otherwise the
			// "widget_style" extra from launchWithStyle is used, and if that yields no style the
			// controls stay unset.
			switch (widgetStyle) {
			case 101:
				shapeStyle = ShapeAdapterFactory.create(this, 0);
				break;
			case 102:
				shapeStyle = ShapeAdapterFactory.create(this, 1);
				break;
			default:
				break;
			}
			if (shapeStyle == null) {
				shapeStyle = ShapeAdapterFactory.create(this, getIntent().getIntExtra("widget_style", -1));
			}
			if (shapeStyle != null) {
				shapeStyle.setWidgetId(widgetId);
				infos = FreeStylePrefs.loadAppInfos(this, widgetId, false);
				if (infos == null) {
					infos = new ArrayList<FreeStyleAppInfo>();
				}
				ImageView bg = (ImageView) findViewById(R.id.bg);
				bg.setImageDrawable(getWallpaper());
				shapeView = (ShapeView) findViewById(R.id.shape);
				showAppNameToggle = (ToggleButton) findViewById(R.id.show_applicationname);
				appCountBar = (SeekBar) findViewById(R.id.application_count);
				widthBar = (SeekBar) findViewById(R.id.widget_size);
				columnBar = (SeekBar) findViewById(R.id.column_size);
				rowBar = (SeekBar) findViewById(R.id.row_size);
				widgetView = (View) findViewById(R.id.widget);
				Button ok = (Button) findViewById(R.id.ok);
				Button cancel = (Button) findViewById(R.id.cancel);
				ok.setOnClickListener(buttonListener);
				cancel.setOnClickListener(buttonListener);
				appCountBar.setMax(shapeStyle.getCountStep());
				widthBar.setMax(70);// 100% - 30%
				columnBar.setMax(2);// max 4
				rowBar.setMax(2);// max 4
				TextView min = (TextView) findViewById(R.id.count_min);
				TextView max = (TextView) findViewById(R.id.count_max);
				min.setText(shapeStyle.getMinCount() + "");
				max.setText(shapeStyle.getMaxCount() + "");
				int count = FreeStylePrefs.getAppCount(this, widgetId);
				// The bar's countStep + 1 positions are spread evenly from min to max count; for
				// example with min 4, max 12 and step 4, delta is 2 and a saved count of 8 gives
				// progress 2.
				if (count >= shapeStyle.getMinCount() && count <= shapeStyle.getMaxCount()) {
					int delta = (shapeStyle.getMaxCount() - shapeStyle.getMinCount()) / shapeStyle.getCountStep();
					int progress = (count - shapeStyle.getMinCount()) / delta;
					appCountBar.setProgress(progress);
					shapeStyle.setCount(count);
				} else if (fromStyleSelect && shapeStyle instanceof CountLimitedStyle) {
					appCountBar.setProgress(shapeStyle.getCountStep());
					shapeStyle.setCount(shapeStyle.getMaxCount());
				} else {
					appCountBar.setProgress(0);
					shapeStyle.setCount(shapeStyle.getMinCount());
				}
				int wSize = FreeStylePrefs.getWidgetSize(this, widgetId);
				int scalePercent = wSize;
				// Progress 0..70 stands for 30..100 percent, so a saved 70 gives progress 40 and
				// scale 0.7.
				widthBar.setProgress(scalePercent - 30);
				widgetScale = (float) scalePercent / 100f;
				maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.65);
				maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.65);
				int columnCount = FreeStylePrefs.getColumnCount(this, widgetId);
				columnBar.setProgress(columnCount - 2);
				// Listeners are not attached yet, so the preview frame is sized directly here.
				applyColumnCount(columnCount);
				int rowCount = FreeStylePrefs.getRowCount(this, widgetId);
				rowBar.setProgress(rowCount - 2);
				applyRowCount(rowCount);
				showAppName = FreeStylePrefs.getShowAppName(this, widgetId);
				showAppNameToggle.setChecked(showAppName);
				shapeStyle.setShowAppName(showAppName);
				shapeStyle.setAppInfos(infos);
				showAppNameToggle.setOnCheckedChangeListener(showNameListener);
				appCountBar.setOnSeekBarChangeListener(seekListener);
				widthBar.setOnSeekBarChangeListener(seekListener);
				columnBar.setOnSeekBarChangeListener(seekListener);
				rowBar.setOnSeekBarChangeListener(seekListener);
				shapeView.setShapeStyle(shapeStyle);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(settingReceiver);
		super.onDestroy();
	}

	/**
	 * Rebuilds and redraws the preview; the value is stored only when OK is pressed.
	 */
	private CompoundButton.OnCheckedChangeListener showNameListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			showAppName = isChecked;
			shapeStyle.setShowAppName(showAppName);
			shapeView.refresh();
			shapeView.invalidate();
		}
	};

	public final void saveSettings() {
		// Size is saved as a percent, which is progress + 30; columns and rows as progress + 2.
		FreeStylePrefs.saveAppCount(this, widgetId, shapeStyle.getCount());
		FreeStylePrefs.saveAppInfos(this, widgetId, infos, false);
		FreeStylePrefs.saveStyle(this, widgetId, shapeStyle.getStyle());
		FreeStylePrefs.saveWidgetSize(this, widgetId, widthBar.getProgress() + 30);
		FreeStylePrefs.saveColumnCount(this, widgetId, columnBar.getProgress() + 2);
		FreeStylePrefs.saveRowCount(this, widgetId, rowBar.getProgress() + 2);
		FreeStylePrefs.saveShowAppName(this, widgetId, showAppName);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			int progress_ = progress;
			switch (seekBar.getId()) {
			case R.id.application_count:
				// Maps progress back to a count; with min 4, max 12 and step 4, progress 3 gives 3
				// * 2 + 4 = 10.
				int delta = (shapeStyle.getMaxCount() - shapeStyle.getMinCount()) / shapeStyle.getCountStep();
				int count = progress_ * delta + shapeStyle.getMinCount();
				shapeStyle.setCount(count);
				shapeView.refresh();
				shapeView.invalidate();
				break;
			case R.id.widget_size:
				// Adds the 30 percent floor back, so progress 0 means scale 0.3.
				progress_ = progress + 30;
				widgetScale = (float) progress_ / 100f;
				applyScale();
				shapeView.invalidate();
				break;
			case R.id.column_size:
				applyColumnCount(progress + 2);
				break;
			case R.id.row_size:
				applyRowCount(progress + 2);
				break;
			}
		}

		@Override
		public final void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public final void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Sets the preview's scale and reassigns its unchanged layout params, which requests a new
	 * layout pass.
	 */
	private void applyScale() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shapeView.getLayoutParams();
		shapeView.setScale(widgetScale);
		shapeView.setLayoutParams(params);
	}

	private void applyColumnCount(int columnCount) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetView.getLayoutParams();
		// Division comes first: on a 1080-pixel-wide screen maxWidth is 702, a quarter is 175, and
		// 3 columns give 525.
		params.width = maxWidth / 4 * columnCount;
		widgetView.setLayoutParams(params);
		applyScale();
		widgetView.invalidate();
	}

	private void applyRowCount(int rowCount) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) widgetView.getLayoutParams();
		// On a 1920-pixel-tall screen maxHeight is 1248, a fifth is 249, and 4 rows give 996.
		params.height = maxHeight / 5 * rowCount;
		widgetView.setLayoutParams(params);
		applyScale();
		widgetView.invalidate();
	}

	private Button.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public final void onClick(View view) {
			// Both buttons finish the activity; only OK saves, so cancel leaves the stored prefs
			// as they were.
			switch (view.getId()) {
			case R.id.ok:
				saveSettings();
				// The style picker sends the create broadcast itself once it gets RESULT_OK, so
				// the change broadcast goes out only when an existing widget is edited.
				if (fromStyleSelect) {
					setResult(Activity.RESULT_OK);
				} else {
					Intent intent = new Intent("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CHANGE");
					intent.putExtra("intent_widget_id", widgetId);
					sendBroadcast(intent);
				}
				break;
			case R.id.cancel:
				break;
			}
			finish();
		}
	};

	/**
	 * Reacts only to the setting-change action carrying this widget id, and reloads the app list
	 * with loadAppInfos' flag set to true, unlike onCreate, before refreshing the preview.
	 */
	private BroadcastReceiver settingReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (TextUtils.equals(intent.getAction(), "com.kk.kkwidget.ACTION_FREE_STYLE_SETTING_CHANGE")) {
					int id_ = intent.getIntExtra("intent_widget_id", -1);
					if (id_ == widgetId) {
						infos = FreeStylePrefs.loadAppInfos(FreeStyleSettingActivity.this, widgetId, true);
						shapeStyle.setAppInfos(infos);
						shapeView.refresh();
						shapeView.invalidate();
					}
				}
			}
		}
	};

	/**
	 * Opens the editor for an existing widget with the picker flag false, so OK broadcasts a
	 * change.
	 */
	public static void launch(Context context, int widgetId) {
		Intent intent = new Intent(context, FreeStyleSettingActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(FreeStylePrefs.EXTRA_FROM_STYLE_SELECT, false);
		context.startActivity(intent);
	}

	/**
	 * Maps the ring or heart view to style index 0 or 1 and starts for a result with the widget id
	 * as request code, which FreeStyleSelectStyleActivity matches in onActivityResult; the context
	 * must be an Activity, and any other view id adds no extras.
	 */
	public static void launchWithStyle(Context context, int widgetId, int viewId) {
		Intent intent = new Intent(context, FreeStyleSettingActivity.class);
		switch (viewId) {
		case R.id.ring_style:
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("widget_style", 0);
			intent.putExtra(FreeStylePrefs.EXTRA_FROM_STYLE_SELECT, true);
			break;
		case R.id.heart_style:
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.putExtra("widget_style", 1);
			intent.putExtra(FreeStylePrefs.EXTRA_FROM_STYLE_SELECT, true);
			break;
		}
		((Activity) context).startActivityForResult(intent, widgetId);
	}
}
