/*
 * Shows a five-tile quick-settings strip for Wi-Fi, mobile data, ringer, brightness and airplane
 * mode. The constructor inflates the layout, seeds each tile from the current system state, and
 * wires clicks plus a Wi-Fi long-click. It then registers three broadcast receivers and one
 * settings observer, which release must later unregister. On/off tiles use the view's selected
 * flag, while the ringer and brightness tiles keep a cycling index into parallel icon and value
 * arrays. Brightness changes go out as broadcasts, and the static helpers apply a level to an
 * Activity window and to the stored setting.
 */
package com.kk.slidingmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;
import com.pelvozo.launcher.util.AppUtils;
import com.pelvozo.launcher.util.Slog;

import java.util.HashMap;
import java.util.Map;

public final class QuickToggleLayout extends LinearLayout  implements View.OnClickListener,
        View.OnLongClickListener{
	private Context context;
	private View rootView;
	private LinearLayout wifiLayout;
	private LinearLayout dataLayout;
	private LinearLayout ringerLayout;
	private LinearLayout moonLayout;
	private LinearLayout airplaneLayout;
	private ImageView ringerImage;
	private ImageView moonImage;
	private TextView wifiText;
	private TextView dataText;
	private TextView ringerText;
	private TextView moonText;
	private TextView airplaneText;
	private Handler handler;
	 /**
	  * handler only receives the refresh message from sendUpdateMessage; a null handler simply
	  * means no message is sent.
	  */
	 public QuickToggleLayout(Context context,Handler handler) {
		    super(context);
		    this.context = context;
		    this.handler = handler;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(R.layout.sliding_bar_shortcut_viewpager_fragment1,this);
		    this.wifiLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_wifi);
		    this.dataLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_data);
		    this.ringerLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_ringer);
		    this.moonLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_moon);
		    this.airplaneLayout = (LinearLayout) rootView.findViewById(R.id.shortcut_layout_airplane);
		    ringerImage = (ImageView) rootView.findViewById(R.id.shortcut_img_ringer);
		    moonImage = (ImageView) rootView.findViewById(R.id.shortcut_img_moon);
		    wifiText = (TextView) rootView.findViewById(R.id.shortcut_text_wifi);
		    dataText = (TextView) rootView.findViewById(R.id.shortcut_text_data);
		    ringerText = (TextView) rootView.findViewById(R.id.shortcut_text_ringer);
		    moonText = (TextView) rootView.findViewById(R.id.shortcut_text_moon);
		    airplaneText = (TextView) rootView.findViewById(R.id.shortcut_text_airplane);
		    Typeface font = FontDbSetup.getTypeface(this.context);
			if (font != null) {
				int textStyle = FontDbSetup.getTypefaceStyle(this.context);
				wifiText.setTypeface(font, textStyle);
				dataText.setTypeface(font, textStyle);
				ringerText.setTypeface(font, textStyle);
				moonText.setTypeface(font, textStyle);
				airplaneText.setTypeface(font, textStyle);
			}
		    // Each state read has its own try, so one failing query does not stop the remaining
		    // tiles from being set up.
		    try {
				boolean dataStatus = AppUtils.isMobileDataEnabled(context);
				dataLayout.setSelected(dataStatus);
			} catch(Exception e) {
			}
		    try {
				boolean wifiStatus = AppUtils.isWifiEnabled(context);
				wifiLayout.setSelected(wifiStatus);
			} catch(Exception e) {
			}
		    try {
				// ringerIndex indexes the parallel ringerIcons and ringerLabels arrays; passing
				// false only repaints the tile and leaves the system ringer alone.
				ringerIndex = AppUtils.getRingerIndex(context);
				setRingerMode(ringerIndex, false);
			} catch(Exception e) {

			}
		    try {
			    // The current brightness is mapped to brightnessIndex and broadcast; the moon
			    // label is marked selected whatever the level is.
			    setBrightnessProgress(AppUtils.getScreenBrightness(context));
				moonText.setSelected(true);
			} catch(Exception e) {

			}
		    try {
				boolean airplaneStatus = AppUtils.isAirplaneModeOn(context);
				airplaneLayout.setSelected(airplaneStatus);
			} catch (Exception e) {
			}
		    wifiLayout.setOnClickListener(this);
		    ringerLayout.setOnClickListener(this);
		    moonLayout.setOnClickListener(this);
		    airplaneLayout.setOnClickListener(this);
		    dataLayout.setOnClickListener(this);
		    // Only the Wi-Fi tile has a long-click handler, which opens the Wi-Fi settings.
		    wifiLayout.setOnLongClickListener(this);
		    context.registerReceiver(ringerModeReceiver, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
			context.registerReceiver(airplaneModeReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
		    // The same observer watches both brightness level and brightness mode, so switching
		    // auto mode on or off also repaints the icon.
		    context.getContentResolver().registerContentObserver(
							Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, 
							brightnessObserver);
		    context.getContentResolver().registerContentObserver(
					Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), true, 
					brightnessObserver);
		    // Connectivity broadcasts keep the Wi-Fi and data tiles in step with changes made
		    // outside this view.
		    context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	 }
	 
	    /**
	     * Unregisters every listener registered in the constructor; only brightnessObserver is
	     * nulled afterwards.
	     */
	    public final void release() {
	        if (ringerModeReceiver != null) {
	            context.unregisterReceiver(ringerModeReceiver);
	        }
	        if(airplaneModeReceiver != null) {
				context.unregisterReceiver(airplaneModeReceiver);
			}
	        if (brightnessObserver!=null ) {
				context.getContentResolver().unregisterContentObserver(brightnessObserver);
				brightnessObserver = null;
			}
	        if (connectivityReceiver != null) {
				context.unregisterReceiver(connectivityReceiver);
			}
	    }
	    @Override
		public final void onClick(View v) {
			boolean currentStatus;
			if (v == airplaneLayout) {
				// Below API 17 the mode is written directly and the tile flipped at once. From 17
				// on, toggleAirplaneMode is used and the tile is left for airplaneModeReceiver to
				// update, with a refresh message posted to the handler.
				if(Build.VERSION.SDK_INT < 17) {
					currentStatus = airplaneLayout.isSelected();
					AppUtils.setAirplaneMode(this.context, !currentStatus);
					airplaneLayout.setSelected(!currentStatus);
				} else {
					AppUtils.toggleAirplaneMode(this.context);
					sendUpdateMessage();
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "airPlant");
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
			if (v == wifiLayout) {
				// If setWifiEnabled throws, the tile flip is skipped as well, so the tile keeps
				// showing the old state; the analytics event is sent either way.
				try {
					currentStatus = wifiLayout.isSelected();
					AppUtils.setWifiEnabled(this.context, !currentStatus);
					wifiLayout.setSelected(!currentStatus);
				} catch(Exception e) {

				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "wifi");
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
			if (v == ringerLayout) {
				// Cycles 0, 1, 2, then back to 0: at index 2 (ringerIcons.length - 1) the index is
				// reset to -1 so the increment lands on 0. The event type carries the new index,
				// for example setRingerChange0.
				if (ringerIndex >= ringerIcons.length - 1) {
					ringerIndex = -1;
				}
				ringerIndex++;
				setRingerMode(ringerIndex, true);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "setRingerChange" + ringerIndex);
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
			if (v == moonLayout) {
				// Wraps the same way over four entries, so index 3 goes back to 0; the new index
				// is pushed out through setBrightnessMode with changeBrightness true.
				if (brightnessIndex >= brightnessIcons.length - 1) {
					brightnessIndex = -1;
				}
				brightnessIndex++;
				setBrightnessMode(brightnessIndex, true);
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "brightness" + brightnessIndex);
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
			if (v == dataLayout) {
				TelephonyManager tmg = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				String name = tmg.getNetworkOperatorName();
				// With a null or empty network operator name the toggle is skipped, and only the
				// analytics event is sent.
				if(name == null || name.length() == 0) {
					
				} else {
					currentStatus = dataLayout.isSelected();
					AppUtils.setMobileDataEnabled(this.context, !currentStatus);
					dataLayout.setSelected(!currentStatus);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "data");
				com.umeng.analytics.MobclickAgent.onEvent(this.context, "Sidebar", map);
			}
		}
		/**
	     * 通知handler刷新开关状态
	     */
	    private void sendUpdateMessage() {
			// Message code 4097 goes to whichever handler the creator passed; nothing is sent when
			// that handler is null.
			if (this.handler != null) {
				this.handler.obtainMessage(4097).sendToTarget();
			}
	    }
	    	//Brightness
	    int brightnessIndex = 0;
		/**
		 * brightnessIcons and brightnessLevels share indices: 0 to 2 are fixed levels on a 0 to
		 * 255 scale, and 3 is the auto icon paired with -1.
		 */
		private int[] brightnessIcons = {
				R.drawable.switch_brightness_low,
				R.drawable.switch_brightness_middle, 
				R.drawable.switch_brightness_high, 
				R.drawable.switch_brightness_auto };
		private int[] brightnessLevels = { 64, 128, 192, -1 };
		/**
		 * Maps a raw brightness to an index: negative gives 3, up to 96 gives 0, 97 to 160 gives 1
		 * and above 160 gives 2; for example, 100 lands on 1 and shows the middle icon. The raw
		 * value is broadcast before mapping, so every call, including those from the observer,
		 * re-broadcasts it.
		 */
		private void setBrightnessProgress(int progress) {
			Slog.log("brightness", "brightness2_1: "+ progress);
			Intent intent = new Intent("com.pelvozo.launcher.ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS");
			intent.putExtra("extra_change_brightness_progress",	progress);
			context.sendBroadcast(intent);
			if (progress < 0) {
				brightnessIndex = 3;
			} else if (progress <= 96) {
				brightnessIndex = 0;
			} else if (progress <= 160) {
				brightnessIndex = 1;
			} else if (progress > 160) {
				brightnessIndex = 2;
			}
			Slog.log("brightness", "brightness2_3: "+ brightnessIndex);
			setBrightnessMode(brightnessIndex, false);
		}
		
		/**
		 * Always updates the icon; only a click (changeBrightness true) broadcasts the preset
		 * level, so index 2 sends 192 and index 3 sends -1.
		 */
		private void setBrightnessMode(int index, boolean changeBrightness) {
			Slog.log("brightness", "brightness3_1: "+index + "brightness3_2: " + changeBrightness);
			moonImage.setImageResource(brightnessIcons[index]);
			//点一下切换即做处理
			if (changeBrightness) {
				Slog.log("brightness", "brightness3_2");
				Intent intent = new Intent("com.pelvozo.launcher.ACTION_TOUCHER_CHANGE_BRIGHTNESS");
				intent.putExtra("extra_change_brightness_progress", brightnessLevels[index]);
	            context.sendBroadcast(intent);
			}
		}
		/**
		 * context must be an Activity, since it is cast for its window. A level other than -1 sets
		 * the window brightness to level/255 (128 gives about 0.50) unless window brightness is
		 * disabled, then saves it with the flag false. -1 only saves, with the flag true.
		 */
		public static void setScreenBrightness(int brightness, Context context) {
			Slog.log("brightness", "brightness4_1: "+brightness);
			if (brightness!=-1) {
				if (!AppUtils.isWindowBrightnessDisabled()) {
					WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
					lp.screenBrightness = (float) (brightness / 255.0);
					((Activity)context).getWindow().setAttributes(lp);
				}
				try {
					Slog.log("brightness", "brightness4_2");
					AppUtils.saveScreenBrightness(context.getContentResolver(), brightness, false);
				} catch (Exception e) {
					Slog.log("brightness", "brightness4_3");
				}
				
			}else{
				try {
					Slog.log("brightness", "brightness4_4");
					AppUtils.saveScreenBrightness(context.getContentResolver(), brightness, true);
				} catch (Exception e) {
					Slog.log("brightness", "brightness4_5");
				}
			}
			
		}
		/**
		 * Applies level/255 to the Activity window only and leaves the stored setting untouched;
		 * for example, 192 gives about 0.75.
		 */
		public static void setWindowBrightness(int brightness,  Context context) {
			if (!AppUtils.isWindowBrightnessDisabled()) {
				Window window = ((Activity)context).getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.screenBrightness = (float) (brightness / 255.0f);
				Slog.log("brightness", "brightness2_2: "+lp.screenBrightness);
				window.setAttributes(lp);
			}
		}
		/**
		 * 监视屏幕亮度及亮度模式的变化，实时刷新亮度状态
		 */
		private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
			// Any change re-reads the stored brightness and reruns setBrightnessProgress, which
			// repaints the icon and broadcasts the value again; read failures are only logged.
			public void onChange(boolean selfChange) {
				try {
					Slog.log("brightness", "brightness6_1: "+AppUtils.getScreenBrightness(context));
					setBrightnessProgress(AppUtils.getScreenBrightness(context));
				} catch (Exception e) {
					Slog.log("brightness", "brightness6_2");
				}
			}
		};

		@Override
		public final boolean onLongClick(View v) {
			if (v == wifiLayout) {
				AppUtils.openWifiSettings(this.context);
				sendUpdateMessage();
			}
			// Returning true consumes the long-press for every view, so no click follows it.
			return true;
		}
		//Brightness
		
		//Ringer
		private int[] ringerIcons = { R.drawable.switch_ringer_off_vibrate_off,
				R.drawable.switch_ringer_on_vibrate_off,
				R.drawable.switch_ringer_off_vibrate_on };

		/**
		 * Holds three labels, parallel to ringerIcons, so both arrays must stay the same length as
		 * the ringer cycle.
		 */
		private int[] ringerLabels = { R.string.ringer_mute,
				R.string.ringer_sound, R.string.ringer_vibrate };
	    private int ringerIndex = 0;
		/**
		 * Negative indices are ignored. Index 0 unselects the label and 1 or 2 select it; with
		 * changeRingerMode true, the index is converted by toRingerMode and applied to the system.
		 */
		private void setRingerMode(int index, boolean changeRingerMode) {
			if (index >= 0) {
				ringerImage.setImageResource(ringerIcons[index]);
				ringerText.setText(ringerLabels[index]);
				if (index == 0) {
					ringerText.setSelected(false);
				} else {
					ringerText.setSelected(true);
				}
				if (changeRingerMode) {
					int nextRingerMode = AppUtils.toRingerMode(index);
					AppUtils.setRingerMode(context, nextRingerMode);
				}
			}
		}
		/**
		 * Receiver to process the changing of image icon
		 */
		private BroadcastReceiver ringerModeReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				// ringerIndex is re-read from the system, so the click cycle continues from the
				// real mode after changes made elsewhere.
				ringerIndex = AppUtils.getRingerIndex(context);
				setRingerMode(ringerIndex, false);
			}
		};
		//Ringer
		
		// airplane
		private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {
			@Override
			public final void onReceive(Context context, Intent intent) {
				try {
					// Reads the state through the outer view's context rather than the receiver's
					// context argument.
					boolean currentStatus = AppUtils.isAirplaneModeOn(QuickToggleLayout.this.context);
					airplaneLayout.setSelected(currentStatus);
				} catch (Exception e) {

				}
			}
		};
		
			
		private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Broadcasts with no intent or no action are ignored.
				if(intent == null || intent.getAction() == null) {
		    		return;
		    	}
	        	try {
	        		ConnectivityManager manager = (ConnectivityManager)QuickToggleLayout.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        		NetworkInfo mobileNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        		NetworkInfo wifiNetworkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					// Data counts as on while connecting, but Wi-Fi only once connected; any
					// exception leaves both tiles as they were.
					dataLayout.setSelected(mobileNetworkInfo.isConnectedOrConnecting());
					wifiLayout.setSelected(wifiNetworkInfo.isConnected());
				} catch(Exception e) {

				}
			
			}
		};

	
	//airplane
}
