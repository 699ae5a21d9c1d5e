/*
 * Drives the pattern screens with synthetic touches under Robolectric and checks both what they
 * show and what they save. Each test starts a screen, either through the settings row or a static
 * launch call. It then pulls the started activity out of the host's shadow with startRequested, so
 * host must be the activity that made the request. draw turns dot numbers into touch points, and
 * the saved pattern is a string with one character per dot, whose code is that dot's number.
 */
package com.pelvozo.launcher.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.widget.TextView;
import com.pelvozo.launcher.LauncherSettingTest;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.pref.CommonSecurityAndPrivacyPrefActivity;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting an unlock pattern, then unlocking with it; the encoding the stored pattern rests on. */
@RunWith(RobolectricTestRunner.class)
public class LockPatternTest {
    /**
     * A plain activity that requests the static launches. The first test replaces it with the
     * settings activity, so requests and results are then read from that one.
     */
    private Activity host = Robolectric.setupActivity(Activity.class);

    /** Starts the activity the host was asked to start for a result, laid out. */
    private Activity startRequested(Class<? extends Activity> type, int requestCode) {
        // Pops the oldest pending start-for-result. If none was made, this is null and the next
        // line throws.
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // setup() runs create, start and resume and makes the activity visible, so the pattern
        // view has a size before draw divides it.
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // Runs what the new screen posted to the main looper, so its views are ready before
        // touches arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Drags one finger over the dots, numbered row * 3 + column. */
    private static void draw(Activity activity, int... dots) {
        LockPatternView view = activity.findViewById(R.id.unlockPattern);
        // Each dot owns a third of the view in each direction, and a touch at its cell's middle
        // lands on it. For dot 5: column 5 % 3 = 2 and row 5 / 3 = 1, so x = 2.5 × cellW and y =
        // 1.5 × cellH.
        float cellW = view.getWidth() / 3f;
        float cellH = view.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            float x = (dots[i] % 3 + 0.5f) * cellW;
            float y = (dots[i] / 3 + 0.5f) * cellH;
            // All events share one down time and step one millisecond apart, so the view sees a
            // single gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            // The finger lifts at the last dot, which ends the pattern and lets the screen judge
            // it. A single dot gets just down, then up.
            if (i == dots.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.messageText)).getText().toString();
    }

    @Test
    public void patternSetIsAcceptedAndAWrongOneRefused() {
        // Security and privacy, in the settings the launcher opens, asks for a pattern first.
        host = LauncherSettingTest.openSettings();
        // Opening the row from the advanced screen shows a dialog, and its positive button leads
        // to choosing a pattern.
        LauncherSettingTest.tap((PreferenceActivity) host, "pref_screen_advanced", "pref_common_security_and_privacy");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen asks for the chooser under request code 1102.
        Activity choose = startRequested(ChooseLockPattern.class, 1102);
        // Three dots are refused as too short.
        draw(choose, 0, 1, 2);
        assertEquals(choose.getString(R.string.choose_pattern_too_short), message(choose));
        // A four-dot pattern is only held for confirming, so nothing is saved yet.
        draw(choose, 0, 4, 8, 5);
        assertEquals(choose.getString(R.string.choose_pattern_confirm), message(choose));
        assertNull(LauncherSettings.getUnlockPattern(choose));
        // The same four dots again confirm it, and the chooser finishes with RESULT_OK.
        draw(choose, 0, 4, 8, 5);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Drains everything the host started so far, so the next check sees only what the result
        // triggers.
        while (shadowOf(host).getNextStartedActivity() != null) { }
        // Hands the chooser's result back to the settings screen, which then opens the security
        // and privacy screen.
        shadowOf(host).receiveResult(choose.getIntent(), Activity.RESULT_OK, null);
        assertEquals(CommonSecurityAndPrivacyPrefActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Now the row asks for the pattern.
        LauncherSettingTest.tap((PreferenceActivity) host, "pref_screen_advanced", "pref_common_security_and_privacy");
        // With a pattern saved, the same row starts the unlock screen instead of the chooser,
        // still under 1102.
        Activity unlock = startRequested(UnlockPatternActivity.class, 1102);
        draw(unlock, 0, 4, 8, 5);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // Started directly, the unlock screen refuses a pattern that differs only in its last dot:
        // it finishes cancelled and shows a toast.
        UnlockPatternActivity.startUnlock(host, 1102, null, null);
        unlock = startRequested(UnlockPatternActivity.class, 1102);
        draw(unlock, 0, 4, 8, 7);
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());
        assertEquals(unlock.getString(R.string.unlock_false_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedPatternRoundTripsCellByCell() {
        // Cell.of takes row, then column; these four cells are dots 0, 4, 8 and 5.
        List<LockPatternView.Cell> cells = Arrays.asList(LockPatternView.Cell.of(0, 0),
                LockPatternView.Cell.of(1, 1), LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(1, 2));
        // Each cell becomes the character whose code is row × 3 + column, so (1, 2) gives 5.
        String stored = ChooseLockPattern.patternToString(cells);
        assertEquals(new String(new byte[] {0, 4, 8, 5}), stored);
        // Decoding goes through PatternCodec, so the chooser's encoding and the codec's decoding
        // must agree.
        List<LockPatternView.Cell> back = PatternCodec.stringToPattern(stored);
        assertEquals(cells.size(), back.size());
        for (int i = 0; i < cells.size(); i++) {
            // assertSame needs the decoder to return the very Cell objects that Cell.of hands out,
            // not equal copies.
            assertSame(cells.get(i), back.get(i));
        }
        // A null pattern encodes as the empty string instead of failing.
        assertEquals("", PatternCodec.patternToString(null));
    }

    @Test
    public void aLineOverADotTakesItIn() {
        // Launched straight from host under request code 1100, bypassing settings.
        ChooseLockPattern.launch(host, 1100);
        Activity choose = startRequested(ChooseLockPattern.class, 1100);
        // Corner to corner along the top row, then down the right side: the skipped dots count.
        draw(choose, 0, 2, 8);
        draw(choose, 0, 1, 2, 5, 8);
        assertTrue(choose.isFinishing());
        // The saved string holds the crossed dots in the order they were passed.
        assertEquals(new String(new byte[] {0, 1, 2, 5, 8}), LauncherSettings.getUnlockPattern(choose));
    }
}
