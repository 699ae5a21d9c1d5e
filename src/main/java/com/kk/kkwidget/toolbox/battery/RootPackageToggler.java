/*
 * Enables or disables one app component by piping a short script into a su shell that runs pm
 * enable or pm disable on package/class. Returns true only when that shell exits with status 0.
 */
package com.kk.kkwidget.toolbox.battery;

import android.content.Context;
import android.widget.Toast;

import com.pelvozo.launcher.R;

import java.io.DataOutputStream;

public final class RootPackageToggler{
    public static boolean setComponentEnabled(Context context, boolean enable, String packageName, String className) {
        Process process = null;
        boolean flag = false;
        DataOutputStream os = null;
        String action = enable ? "enable" : "disable";
        try {
            // Each line ends with a newline so the shell runs it. The final exit makes su
            // terminate, which the waitFor below needs in order to return.
            String command =  String.format("export LD_LIBRARY_PATH=/vendor/lib:/system/lib\npm %s %s/%s\nexit\n",new Object[] { action, packageName, className});
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(command);
            os.flush();
            if(process.waitFor() != 0) {
                throw new Exception();
            }
            flag = true;
        } catch(Exception e){
            Toast.makeText(context, R.string.root_only, Toast.LENGTH_SHORT).show();
        } finally {
            // Errors while closing are ignored, so the flag computed above is still returned.
            try {
                if(os != null) {
                    os.close();
                }
                if(process != null) {
                    process.destroy();
                }
            } catch(Exception e) {
            }
        }
        return flag;
    }
}
