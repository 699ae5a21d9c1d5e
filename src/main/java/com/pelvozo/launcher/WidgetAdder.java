/*
 * An empty Activity subclass with no code of its own.
 */
package com.pelvozo.launcher;

import android.app.Activity;

public class WidgetAdder extends Activity {
}
