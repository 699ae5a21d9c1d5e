package com.pelvozo.launcher.locker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper.LauncherSettings;

import java.util.List;

/**
 * Screen that sets a new unlock pattern: it is drawn once (at least 4 dots), then drawn again to
 * confirm. The confirmed pattern is saved and the screen finishes with RESULT_OK.
 */
public class ChooseLockPattern extends Activity {

    /** Fewest dots a pattern may have. */
    static final int MIN_PATTERN_SIZE = 4;

    private LockPatternView patternView;
    private TextView messageText;
    /** The first drawing, or null while it is still to be drawn. */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_pattren_activity_layout);
        messageText = (TextView) findViewById(R.id.messageText);
        messageText.setText(R.string.choose_pattern_draw);
        patternView = (LockPatternView) findViewById(R.id.unlockPattern);
        patternView.setSaveEnabled(false);
        patternView.setOnPatternListener(new PatternListener());
    }

    private final class PatternListener implements LockPatternView.OnPatternListener {

        @Override
        public void onPatternStart() {
        }

        @Override
        public void onPatternCleared() {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            String drawn = patternToString(pattern);
            if (firstPattern == null) {
                if (pattern.size() < MIN_PATTERN_SIZE) {
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    messageText.setText(R.string.choose_pattern_too_short);
                    return;
                }
                firstPattern = drawn;
                patternView.clearPattern();
                messageText.setText(R.string.choose_pattern_confirm);
            } else if (firstPattern.equals(drawn)) {
                LauncherSettings.setUnlockPattern(ChooseLockPattern.this, drawn);
                setResult(RESULT_OK);
                finish();
            } else {
                patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                messageText.setText(R.string.choose_pattern_mismatch);
            }
        }
    }

    /** The stored form of a pattern; see PatternCodec. */
    public static String patternToString(List<LockPatternView.Cell> pattern) {
        return PatternCodec.patternToString(pattern);
    }

    /** Opens the screen for a result with requestCode. */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ChooseLockPattern.class), requestCode);
    }

    /** Same as start; the context must be an Activity. */
    public static void launch(Context context, int requestCode) {
        start((Activity) context, requestCode);
    }
}
