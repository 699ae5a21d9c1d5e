/*
 * Shows the color-theme preference screen and decides, when it closes, whether the color theme
 * becomes the launcher's theme. onCreate saves seven preference values into fields, reads and
 * clears a one-shot premium flag, and wires the random-color checkbox and an icon-scale seekbar
 * dialog. Only after that does it register this activity as a listener, so any later write to one
 * of those keys sets prefChanged. OK broadcasts that flag and, if it or the premium flag is set,
 * records the color theme's package and name and returns RESULT_OK. Cancel and Back instead write
 * the saved values back.
 */
package com.pelvozo.launcher.theme;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ColorThemeConfigActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * These fields hold the values read in onCreate. savePreferences writes exactly these back, so
     * they are the state restored on Cancel or Back.
     */
    private boolean randomColor;
    private int color;
    private String themeBelow, themeMask, themeUpon, themeFilter;
    private float iconScale;
    /**
     * Set by onSharedPreferenceChanged when any of the seven theme keys is written after
     * registration. It is never cleared, so one change during the activity's life is enough for OK
     * to apply the theme.
     */
    boolean prefChanged;
    /**
     * Ten ARGB colors, each with alpha 0xFF.
     */
    public static final int colorPalette[] = {
        0xFF009688,
        0xFF5677FC,
        0xFF9C27B0,
        0xFFE91E63,
        0xFF259B24,
        0xFFFF9800,
        0xFFFFEB3B,
        0xFF673AB7,
        0xFF607D8B,
        0xFF03A9F4
    };
    private View buttonPanel;
    
    /**
     * Keeps red, green and blue and scales only alpha by 0.95, truncating. For example, an opaque
     * color with alpha 255 comes back with alpha 242 (255 * 0.95 = 242.25).
     */
    public static int dimColor(int color) {
        return Color.argb(
                (int) (Color.alpha(color) * 0.95),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        // The findPreference calls below look up keys defined in this XML resource.
        addPreferencesFromResource(R.xml.color_theme_config);
        
        // The OK/Cancel panel is inflated without a parent and added as the list footer, so it
        // sits below the last preference.
        buttonPanel = getLayoutInflater().inflate(
                R.layout.buttom_ok_cancel_panel, null);
        setListFooter(buttonPanel);
        buttonPanel.findViewById(R.id.button_ok)
        .setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
                // The broadcast goes out on every OK. EXTRA_PREF_CHANGE tells receivers whether
                // any tracked key was written.
                Intent broadcast = new Intent(
                        "com.pelvozo.launcher.ACTION_COLOR_THEME_SETTING");
                broadcast.putExtra("EXTRA_PREF_CHANGE", prefChanged);
                sendBroadcast(broadcast);
                // The theme package and name are recorded only when a key changed or the premium
                // flag was set at creation. Otherwise the activity closes with no result set.
                if (prefChanged || premium) {
                    LauncherSettings.setThemePackageName(ColorThemeConfigActivity.this,
                    		"com.pelvozo.launcher.colortheme");
                    LauncherSettings.setThemeName(ColorThemeConfigActivity.this,
                    		getResources().getString(R.string.android_color_theme));
                    setResult(RESULT_OK);
                }
                finish();
			}
		});
        
        // Cancel overwrites the seven keys with the values saved in onCreate, which undoes edits
        // made on this screen, and closes without a result.
        buttonPanel.findViewById(R.id.button_cancel)
        .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				savePreferences();
				finish();
			}
		});
        
        final SharedPreferences prefs =
        		PreferenceManager.getDefaultSharedPreferences(this);
        
        // Defaults used when a key is absent: no random color, white, "none" for the three layers,
        // "0" for the filter and 0.85 for icon scale.
        randomColor = prefs.getBoolean("pref_color_theme_color_random", false);
        color = prefs.getInt("pref_color_theme_color", Color.WHITE);
        
        themeBelow = prefs.getString("pref_color_theme_below", "none");
        themeMask = prefs.getString("pref_color_theme_mask", "none");
        themeUpon = prefs.getString("pref_color_theme_upon", "none");
        themeFilter = prefs.getString("pref_color_theme_filter", "0");
        iconScale = prefs.getFloat("pref_color_app_icon_scale", 0.85f);

        // The premium flag is consumed here. It is read once and reset, so it counts only for this
        // instance's OK.
        premium = LauncherSettings.getColorThemeFlag(this);
        if(premium){
        	LauncherSettings.resetColorThemeFlag(this);
        }
        
        // a random color disables the manual color choice
        Preference pref = findPreference("pref_color_theme_color_random");
        final Preference preference1 = findPreference("pref_color_theme_color");
        // Initial state: the manual color entry is disabled while the random checkbox is checked.
        // The cast needs the XML entry to be a CheckBoxPreference.
        preference1.setEnabled(!((CheckBoxPreference)pref).isChecked());
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public final boolean onPreferenceClick(final Preference preference) {
				// The checkbox has already toggled when the click listener runs, so isChecked
				// gives the new value.
				final boolean selected = ((CheckBoxPreference)preference).isChecked();
                preference1.setEnabled(!selected);

				return true;
			}
		});

        // icon scale pref opens a seekbar dialog
        pref = findPreference("pref_color_app_icon_scale");
        // The scale entry may be absent from the XML, so it is set up only when found.
        if (pref != null) {
            // The summary shows the saved scale as a whole percent, cast down, so 0.85 gives 85%.
            int percent = (int) (iconScale * 100);
            pref.setSummary("" + percent + "%");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(final Preference preference) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ColorThemeConfigActivity.this);
                    final View view = getLayoutInflater().inflate(
                            R.layout.preference_seekbar_drawericonsize, null);
                    final TextView textView = (TextView) view.findViewById(R.id.drawerIconSizetextView);
                    final SeekBar drawerIconSizeseekBar = (SeekBar) view.findViewById(R.id.drawerIconSizeseekBar);
                    final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ColorThemeConfigActivity.this);
                    // The dialog rereads the stored scale rather than the field, so it shows the
                    // value last confirmed in this dialog.
                    int progress = (int) ((defaultSharedPreferences.getFloat("pref_color_app_icon_scale", 0.85f)) * 100);
                    textView.setText(progress + "%");
                    // The seekbar counts half-percent steps above 60%, with progress = (percent -
                    // 60) * 2, so 85% becomes 50. The reverse is progress / 2 + 60 with integer
                    // division, so 50 and 51 both read as 85%.
                    drawerIconSizeseekBar.setProgress((progress - 60) * 2);
                    drawerIconSizeseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public final void onStopTrackingTouch(final SeekBar seekBar) {
                        }

                        @Override
                        public final void onStartTrackingTouch(final SeekBar seekBar) {

                        }

                        @Override
                        public final void onProgressChanged(final SeekBar seekBar, final int value, final boolean fromUser) {
                            textView.setText((value / 2 + 60) + "%");
                        }
                    });
                    builder.setTitle(R.string.pref_icon_scale_title).setView(view)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    // Confirm stores the seekbar value as a fraction, e.g.
                                    // progress 50 -> 85 -> 0.85. A changed value reaches
                                    // onSharedPreferenceChanged through the listener registered in
                                    // onCreate, which sets prefChanged.
                                    defaultSharedPreferences.edit().putFloat("pref_color_app_icon_scale", (float)((drawerIconSizeseekBar.getProgress() / 2 + 60) / 100.0)).commit();
                                    preference.setSummary("" + (drawerIconSizeseekBar.getProgress()/2 + 60) + "%");
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).create();
                    builder.show();
                    return true;
                }
            });
        }


        // Registration comes last, after the fields are read, so only writes made after creation
        // mark prefChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking: this call pairs with the one in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start, including a return from another screen, logs one analytics event with a
        // fixed type value.
        Map<String, String> value = new HashMap<String, String>();
        value.put("type", "ColorThemeConfigActivity onStart");
        MobclickAgent.onEvent(getApplicationContext(), "ColorThemeConfigActivity", value);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public void onBackPressed() {
        // Back behaves like Cancel: the saved values are written back before closing.
        savePreferences();
        finish();
        super.onBackPressed();
    }
	
	/**
	 * Writes all seven fields back in one synchronous commit. The values are those read in
	 * onCreate, since nothing on this screen assigns the fields again.
	 */
	final void savePreferences() {
		final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("pref_color_theme_color_random", randomColor);
		editor.putInt("pref_color_theme_color", color);
		
		editor.putString("pref_color_theme_below", themeBelow);
		editor.putString("pref_color_theme_mask", themeMask);
		editor.putString("pref_color_theme_upon", themeUpon);
		editor.putString("pref_color_theme_filter", themeFilter);
		editor.putFloat("pref_color_app_icon_scale", iconScale);
		
		editor.commit();
	}
	
	/**
	 * Opens this screen with an explicit intent that carries no extras.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, ColorThemeConfigActivity.class);
        context.startActivity(intent);
	}
	
    /**
     * Premium flag found at creation. It is declared here, set in onCreate and read by the OK
     * handler.
     */
    boolean premium = false;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // Each of the seven keys sets prefChanged, and other keys are ignored. Only the
        // lower-layer key also logs its new value as the analytics event type, with "" when it has
        // no value.
        if (key.equals("pref_color_theme_below")) {
        	prefChanged = true;
        	String themeName = prefs.getString(key, "");
            Map<String, String> value = new HashMap<String, String>();
            value.put("type", themeName);
            MobclickAgent.onEvent(getApplicationContext(), "ColorThemeConfigActivity", value);
        } else if (key.equals("pref_color_theme_color")) {
        	prefChanged = true;
        } else if (key.equals("pref_color_theme_color_random")) {

        	prefChanged = true;
        } else if (key.equals("pref_color_theme_mask")) {

        	prefChanged = true;
        } else if (key.equals("pref_color_theme_upon")) {

        	prefChanged = true;
        } else if (key.equals("pref_color_theme_filter")) {

        	prefChanged = true;
        } else if (key.equals("pref_color_app_icon_scale")) {

            prefChanged = true;
        }
    }
}
