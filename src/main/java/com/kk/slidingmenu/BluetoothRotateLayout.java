/*
 * Shows a two-tile strip for Bluetooth and screen auto-rotation, using each tile's selected state
 * as its on/off display. The constructor inflates the layout, applies the stored font, reads the
 * current states and wires clicks to onClick. It also registers a Bluetooth state receiver and a
 * rotation-setting observer so that changes made elsewhere repaint the tiles. onClick changes the
 * system setting and flips the tile at once; release must be called when the view is discarded, to
 * unregister both listeners.
 */
package com.kk.slidingmenu;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙，旋转布局
 * 以同样的方式提供广播接收器  用于刷新布局
 */
public final class BluetoothRotateLayout extends LinearLayout implements View.OnClickListener {
	private Context context;
	private View rootView;
	private LinearLayout bluetoothLayout;
	private LinearLayout autoRotateLayout;
	private ImageView autoRotateImage;
	private TextView bluetoothText;
	private TextView autoRotateText;
	private LocationManager locationManager;
	private Handler handler;
	 /**
	  * Both listeners are registered against the passed context, so release must later run with
	  * that same context still valid.
	  */
	 public BluetoothRotateLayout(Context context,Handler handler) {
		    super(context);
		    this.context = context;
		    this.handler = handler;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.sliding_bar_shortcut_viewpager_fragment2,this);
		    this.bluetoothLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_bluetooth);
		    this.autoRotateLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_autorotate);
		    autoRotateImage = (ImageView) rootView.findViewById(R.id.shortcut_img_autorotate);
		    bluetoothText = (TextView) rootView.findViewById(R.id.shortcut_text_bluetooth);
		    autoRotateText = (TextView) rootView.findViewById(R.id.shortcut_text_autorotate);
		    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    // The font is applied only when one is stored; otherwise the text keeps the typeface
		    // from the inflated layout.
		    Typeface font = FontDbSetup.getTypeface(this.context);
			if (font != null) {
				int textStyle = FontDbSetup.getTypefaceStyle(this.context);
				bluetoothText.setTypeface(font, textStyle);
				autoRotateText.setTypeface(font, textStyle);
			}
		    // If reading the adapter state throws, the exception is swallowed and the tile keeps
		    // the selection it was inflated with.
		    try {
				boolean bluetoothStatus = AppUtils.isBluetoothEnabled();
				bluetoothLayout.setSelected(bluetoothStatus);
			} catch(Exception e) {
			}
		    try {
		    	// Auto-rotation counts as on only when the setting reads exactly 1; any other
		    	// value leaves the tile unselected.
		    	autoRotateLayout.setSelected(AppUtils.getAutoRotation(this.context) == 1);
			} catch(Exception e) {
			}
		    bluetoothLayout.setOnClickListener(this);
		    autoRotateLayout.setOnClickListener(this);
		    // Registration comes after the initial reads, so the receiver and observer only track
		    // later changes; each new instance adds its own registrations.
		    context.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		    context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, 
					rotationObserver);
	    }
	 
	 /**
	  * Each listener is unregistered only while its field is non-null, and the observer field is
	  * cleared so a second call skips it.
	  */
	 public final void release() {
	        if (bluetoothReceiver != null) {
	            context.unregisterReceiver(bluetoothReceiver);
	        }
	        if (rotationObserver!=null ) {
	        	context.getContentResolver().unregisterContentObserver(rotationObserver);
	        	rotationObserver = null;
			}
	    }
	 @Override
		public final void onClick(View v) {
			boolean currentStatus;
			if (v == bluetoothLayout) {
				currentStatus = bluetoothLayout.isSelected();
				// The tile flips from its own selected state without waiting; the later
				// ACTION_STATE_CHANGED broadcast re-reads the real state and corrects the tile if
				// the change did not take.
				AppUtils.setBluetoothEnabled(!currentStatus);
				bluetoothLayout.setSelected(!currentStatus);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "blueTooth");
				com.umeng.analytics.MobclickAgent.onEvent(context, "Sidebar", map);
			}
			if (v == autoRotateLayout) {
				currentStatus = autoRotateLayout.isSelected();
				// The new setting is derived from the live setting value, while the tile flips its
				// own selected flag; rotationObserver then resyncs the tile from the stored
				// setting.
				AppUtils.toggleAutoRotation(this.context, AppUtils.getAutoRotation(this.context));
				autoRotateLayout.setSelected(!currentStatus);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "autoRotate");
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
		}
	 
	 
	 /**
	  * Built with a Handler on the constructing thread's looper, so onChange runs there and may
	  * touch views; it fires for the rotation setting and its descendants.
	  */
	 private ContentObserver rotationObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				autoRotateLayout.setSelected(AppUtils.getAutoRotation(context) == 1);
			}
		};
		
		
		/**
		 * On every state-change broadcast, the intent extras are ignored and the adapter is
		 * queried again, so intermediate broadcasts show whatever isBluetoothEnabled reports at
		 * that moment.
		 */
		private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				try {
					boolean currentStatus = AppUtils.isBluetoothEnabled();
					bluetoothLayout.setSelected(currentStatus);
				} catch (Exception e) {

				}
			}
		};
	    
	}
