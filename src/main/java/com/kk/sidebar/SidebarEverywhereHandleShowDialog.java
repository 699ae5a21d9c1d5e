/*
 * Declares an activity that adds nothing to the platform Activity.
 */
package com.kk.sidebar;

import android.app.Activity;

public class SidebarEverywhereHandleShowDialog extends Activity{
}
