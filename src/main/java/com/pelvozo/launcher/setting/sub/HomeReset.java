/*
 * Activity subclass with no members; all behavior comes from Activity.
 */
package com.pelvozo.launcher.setting.sub;

import android.app.Activity;

public class HomeReset extends Activity {
}
