package com.kk.switchwidget.util;

import android.content.Context;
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

/**
 * Volume bar for one audio stream, in the layout of RingtoneSeekBar. Moving it sets the stream
 * volume; a settings observer keeps it in step with changes made elsewhere. The observer is
 * registered on construction, so callers must call unregister() when done.
 */
abstract class StreamVolumeSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    private final int stream;
    private final AudioManager audioManager;
    private final SeekBar volumeSeekBar;

    private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            volumeSeekBar.setProgress(audioManager.getStreamVolume(stream));
        }
    };

    StreamVolumeSeekBar(Context context, AttributeSet attrs, int stream, int titleRes, String volumeSetting) {
        super(context, attrs);
        this.stream = stream;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        View view = LayoutInflater.from(context).inflate(R.layout.kk_switchwidget_ringtoneseekbar, this, true);
        ((ImageView) view.findViewById(R.id.icon_lowl)).setImageResource(R.drawable.switcher_volumn_ring_min);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleRes);
        Typeface typeface = FontDbSetup.getTypeface(context);
        if (typeface != null) {
            title.setTypeface(typeface, FontDbSetup.getTypefaceStyle(context));
        }
        title.setTextColor(context.getResources().getColor(android.R.color.white));
        volumeSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(stream));
        volumeSeekBar.setProgress(audioManager.getStreamVolume(stream));
        volumeSeekBar.setOnSeekBarChangeListener(this);
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(volumeSetting), true,
                volumeObserver);
    }

    /** Call once per instance, when the screen showing the bar goes away. */
    public final void unregister() {
        getContext().getContentResolver().unregisterContentObserver(volumeObserver);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            audioManager.setStreamVolume(stream, progress, 0);
            // snaps to the volume the system accepted
            seekBar.setProgress(audioManager.getStreamVolume(stream));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
