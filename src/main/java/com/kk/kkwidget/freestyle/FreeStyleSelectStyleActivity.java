/*
 * Lets the user pick a ring or heart shape for a free-style widget id. A click opens
 * FreeStyleSettingActivity for a result, with the widget id as request code. When that screen
 * returns OK, this one broadcasts the widget-create action with the id and the new-widget flag as
 * the drop flag, then closes.
 */
package com.kk.kkwidget.freestyle;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvozo.launcher.R;
import com.kk.kkwidget.freestyle.util.FreeStylePrefs;
import com.umeng.analytics.MobclickAgent;

public class FreeStyleSelectStyleActivity extends Activity {

	/**
	 * -1 when the intent carries no widget id.
	 */
	private int widgetId = -1;
	private boolean isNewWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		isNewWidget = getIntent().getBooleanExtra(FreeStylePrefs.EXTRA_IS_NEW_WIDGET, false);
		setContentView(R.layout.kk_freestyle_widget_select_style);
		View ringStyle = findViewById(R.id.ring_style);
		View heartStyle = findViewById(R.id.heart_style);
		ringStyle.setOnClickListener(styleClickListener);
		heartStyle.setOnClickListener(styleClickListener);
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

	private View.OnClickListener styleClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			// The clicked view's id picks the style inside launchWithStyle.
			FreeStyleSettingActivity.launchWithStyle(FreeStyleSelectStyleActivity.this, widgetId, v.getId());
		}
	};

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only the result for this widget's request code counts; a cancelled result leaves this
		// screen open.
		if (requestCode == widgetId) {
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent("com.kk.kkwidget.ACTION_FREE_STYLE_WIDGET_CREATE");
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				intent.putExtra(FreeStylePrefs.EXTRA_IS_DROP_WIDGET, isNewWidget);
				sendBroadcast(intent);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public static void launch(Context context, int widgetId, boolean isNewWidget) {
		Intent intent = new Intent(context, FreeStyleSelectStyleActivity.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		intent.putExtra(FreeStylePrefs.EXTRA_IS_NEW_WIDGET, isNewWidget);
		context.startActivity(intent);
	}
}
