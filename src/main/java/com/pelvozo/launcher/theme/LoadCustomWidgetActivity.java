/*
 * Declares an activity that adds nothing to the platform Activity's default behaviour.
 */
package com.pelvozo.launcher.theme;

import android.app.Activity;

public class LoadCustomWidgetActivity extends Activity {
}
