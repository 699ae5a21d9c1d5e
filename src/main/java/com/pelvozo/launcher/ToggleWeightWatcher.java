/*
 * An Activity subclass that declares no members and adds no behavior.
 */
package com.pelvozo.launcher;

import android.app.Activity;

public class ToggleWeightWatcher extends Activity {

}
