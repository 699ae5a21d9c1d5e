/*
 * Inflates a titled seek bar tied to the ring stream volume. initViews sets the bar's range and
 * position from AudioManager. It then registers a ringer-mode broadcast receiver and a content
 * observer on the ring volume setting, so the bar follows changes made elsewhere. User drags are
 * written back to the stream through the seek bar listener. Every constructor registers both
 * listeners, so the owner must call unregister once the view is no longer used.
 */
package com.kk.switchwidget.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.database.FontDbSetup;

public class RingtoneSeekBar extends FrameLayout {

	private SeekBar volumeSeekBar;
	private AudioManager audioManager;
	
	public RingtoneSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public RingtoneSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public RingtoneSeekBar(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * Field initializers run before this constructor-called method, so seekBarListener,
	 * ringerReceiver and volumeObserver are already assigned here. The bar's range is 0 to the
	 * stream maximum; a maximum of 7 gives eight positions, 0 through 7.
	 */
	private void initViews(){
		audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		View view = LayoutInflater.from(getContext()).inflate(R.layout.kk_switchwidget_ringtoneseekbar, this,true);
        ImageView iconLow = (ImageView)view.findViewById(R.id.icon_lowl);
        iconLow.setImageResource(R.drawable.switcher_volumn_ring_min);
        TextView title = (TextView)view.findViewById(R.id.title);
        title.setText(R.string.kk_switch_seekbar_ringtone);
        Typeface typeface = FontDbSetup.getTypeface(getContext());
		// With no stored typeface, the layout's default font and style stay in place.
		if (typeface != null) {
			title.setTypeface(typeface,FontDbSetup.getTypefaceStyle(getContext()));
		}
		title.setTextColor(getContext().getResources().getColor(android.R.color.white));
		volumeSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		volumeSeekBar.setMax(maxVol);
		int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		volumeSeekBar.setProgress(currentVol);
		volumeSeekBar.setOnSeekBarChangeListener(seekBarListener);
		
        //监听铃声模式的更改
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		// The receiver stays registered on the context until unregister runs.
		getContext().registerReceiver(ringerReceiver, filter);
		//监听音量的更改，在应用内部也可更改音量
		getContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.VOLUME_RING),
				true, volumeObserver);
	}
    
	
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only progress set by the user is written to the stream; the receiver and observer
			// merely display it. The volume is read back afterwards so the bar snaps to the value
			// the system accepted.
			if (!fromUser) {
				return;
			}
			audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
			int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			volumeSeekBar.setProgress(currentVol);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
	};
	
	/**
	 * Unregisters both listeners registered in initViews. Calling it a second time makes
	 * unregisterReceiver throw IllegalArgumentException, because the receiver is no longer
	 * registered.
	 */
	public final void unregister(){
		getContext().unregisterReceiver(ringerReceiver);
		getContext().getContentResolver().unregisterContentObserver(volumeObserver);
	}
	
	private int lastVolume = -1;

	/**
	 * A ringer-mode change only re-reads the ring stream volume into the bar; modes other than
	 * normal, vibrate and silent leave the bar as it is.
	 */
	private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int mode = audioManager.getRingerMode();
				if (mode == AudioManager.RINGER_MODE_VIBRATE
						|| mode == AudioManager.RINGER_MODE_SILENT) {
					volumeSeekBar.setProgress(audioManager
							.getStreamVolume(AudioManager.STREAM_RING));
				} else if (mode == AudioManager.RINGER_MODE_NORMAL) {
					volumeSeekBar.setProgress(audioManager
							.getStreamVolume(AudioManager.STREAM_RING));
				}
			}
		}
	};
	
	/**
	 * new Handler() binds to the looper of the thread building the view, so onChange runs there;
	 * that must be the UI thread for setProgress to be allowed. The observer also fires for
	 * descendant URIs of the ring volume setting.
	 */
	private ContentObserver volumeObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			int currentVol = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			// setProgress from code reaches the listener with fromUser false, so this update is
			// not written back to the stream.
			volumeSeekBar.setProgress(currentVol);
		}
	};
}
