package com.pelvozo.launcher.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings store's rules: one value under several names, and the defaults of a new install. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void oneValueUnderSeveralNames() {
        // The custom drawer order written by the sorting screen is the mode the settings show.
        LauncherSettings.setSortStyle(context, 3);
        assertEquals(3, LauncherSettings.getAppsSortMode(context));
        // Folder writes cover folders; FolderIcon reads them under another name.
        SettingsHelper.setCoverIds(context, ":12;");
        assertEquals(":12;", LauncherSettings.getCoverFolderIds(context));
        // The app chooser stores a gesture's action; the gesture screen reads it as a number.
        LauncherSettings.setGestureAction(context, "pref_guesture_swipe_up", "11");
        assertEquals(11, LauncherSettings.getSwipeUpAction(context));
    }

    @Test
    public void newInstallDefaultsKeepTheUsersChoice() {
        LauncherSettings.setGestureAction(context, "pref_guesture_swipe_down", "9");
        SettingsHelper.initGestureSettings(context);
        assertEquals(8, LauncherSettings.getSwipeUpAction(context));
        assertEquals(9, LauncherSettings.getSwipeDownAction(context));
    }

    @Test
    public void sortedFolderIdsAreACopy() {
        SettingsHelper.setSortedFolderIds(context, Set.of("5"));
        SettingsHelper.getSortedFolderIds(context).add("6");
        assertFalse(SettingsHelper.getSortedFolderIds(context).contains("6"));
    }
}
