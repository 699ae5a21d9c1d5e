/*
 * Shows one widget's first four switches and keeps them in step with the stored order. refresh
 * builds a new group view from SwitchOrderStore, binds four SwitchItems into it, releases the
 * items of the group it replaces and swaps it in; the constructor, window attachment and a
 * matching update broadcast all call it. itemsBound records whether a group currently holds live
 * items, and detaching releases them and unregisters the receiver.
 */
package com.kk.switchwidget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.WidgetFrameLayout;
import com.kk.switchwidget.util.SwitchFactory;
import com.kk.switchwidget.util.SwitchOrderStore;
import com.pelvozo.launcher.util.AppUtils;

import java.util.List;

public final class SwitchWidgetView extends WidgetFrameLayout  {
	private int widgetId = 0;
	private List<String> switchNames;
	private boolean itemsBound = false;
	
	public SwitchWidgetView(Context context, int widgetId) {
		super(context);
		this.widgetId = widgetId;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to this view and returns that root, so
		// container is this view itself.
		container = (ViewGroup) inflater.inflate (R.layout.kk_switchwidget_groupview, this);
		
		refresh();
	}
	
	private ViewGroup container;
	
	private void refresh() {
		final Context context = getContext();
		
		switchNames = SwitchOrderStore.loadSwitchOrder(context, widgetId);
		
		View inflater = View.inflate(context, R.layout.kk_switchwidget_switchgroup, null);
		// The group takes the widget id as its view id so the next refresh and
		// onDetachedFromWindow can find it again.
		inflater.setId(widgetId);
		
		// create switch items
   		SwitchItem item1 = SwitchFactory.createSwitch((Activity) context, switchNames.get(0));
   		// Only the first four stored names are used, so the order must hold at least four; the
   		// context is cast to Activity, so it must be one.
   		SwitchItem item2 = SwitchFactory.createSwitch((Activity) context, switchNames.get(1));
   		SwitchItem item3 = SwitchFactory.createSwitch((Activity) context, switchNames.get(2));
   		SwitchItem item4 = SwitchFactory.createSwitch((Activity) context, switchNames.get(3));
   			
   		SwitchViewImageView switchView1 = (SwitchViewImageView) inflater.findViewById(R.id.position_1);
   		SwitchViewImageView switchView2 = (SwitchViewImageView) inflater.findViewById(R.id.position_2);
   		SwitchViewImageView switchView3 = (SwitchViewImageView) inflater.findViewById(R.id.position_3);
   		SwitchViewImageView switchView4 = (SwitchViewImageView) inflater.findViewById(R.id.position_4);
		
		// "more" button opens the switch settings
		inflater.findViewById(R.id.more).setOnClickListener(new OnClickListener() {
			
			@Override
			public final void onClick(View v) {
				// Asks for the launcher view to be hidden, then opens the settings screen for this
				// widget id.
				context.sendBroadcast(new Intent("com.pelvozo.launcher.ACTION_HIDE_LAUNCHER_VIEW"));
				Intent intent = new Intent(context, SettingSwitchActivity.class);
				intent.putExtra("WidgetId", widgetId); 
				context.startActivity(intent);
			}

		});
		
		// bind items
		switchView1.bind(item1);
		switchView2.bind(item2);
		switchView3.bind(item3);
		switchView4.bind(item4);
		
		// release the items of the group that is about to be replaced
		if (itemsBound) {
			// New items are bound before the old group's are released; the old group is still
			// inside container because the new one has not been added yet.
			final View oldGroupView = container.findViewById(widgetId);
			if (oldGroupView != null) {
				((SwitchViewImageView) oldGroupView.findViewById(R.id.position_1)).unbind();
				((SwitchViewImageView) oldGroupView.findViewById(R.id.position_2)).unbind();
				((SwitchViewImageView) oldGroupView.findViewById(R.id.position_3)).unbind();
				((SwitchViewImageView) oldGroupView.findViewById(R.id.position_4)).unbind();
			}
		}
		// Set on every refresh, including the one in the constructor, so the first attach skips a
		// second build.
		itemsBound = true;
		
		container.removeAllViews();
		container.addView(inflater);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(intent != null) {
				int updateId = intent.getIntExtra("WidgetId", 0);
				// Every instance receives the broadcast; only the one whose id matches rebuilds,
				// and an intent without the extra reads as 0.
				if(widgetId == updateId) {
					String action = intent.getAction();
					if (TextUtils.equals(action, "com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE")) {
						refresh();
					}
				}
			}
		}
	};
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebuild only when detaching released the items; the first attach reuses the group the
		// constructor built.
		if (!itemsBound) {
			refresh();
		}
		AppUtils.registerReceiver(getContext(), updateReceiver, new IntentFilter("com.kk.switchwidget.ACTION_SWITCH_WIDGET_UPDATE"));
	}
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		final Context context = getContext();
		// release items
		final View switchGroupView = findViewById (widgetId);
   			
		// Releasing all four items leaves the group in place but inert; itemsBound false makes the
		// next attach rebuild it.
		final SwitchViewImageView switchView1 = (SwitchViewImageView) switchGroupView.findViewById(R.id.position_1);
   		final SwitchViewImageView switchView2 = (SwitchViewImageView) switchGroupView.findViewById(R.id.position_2);
   		final SwitchViewImageView switchView3 = (SwitchViewImageView) switchGroupView.findViewById(R.id.position_3);
   		final SwitchViewImageView switchView4 = (SwitchViewImageView) switchGroupView.findViewById(R.id.position_4);
   		switchView1.unbind();
   		switchView2.unbind();
   		switchView3.unbind();
   		switchView4.unbind();
   		itemsBound = false;
		if (updateReceiver != null) {
			// unregister update receiver
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; any exception here is ignored.
				context.unregisterReceiver(updateReceiver);
			} catch (Exception e) {
			}
		}
	}
}
