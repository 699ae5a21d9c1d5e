/*
 * Shows a pattern lock and compares each finished pattern with the lock pattern loaded from
 * SettingsHelper once, when the view is built. A match resets the view and calls onUnlocked. A
 * mismatch shows the Wrong display mode and calls onWrongPattern. setUnlockListener must be called
 * before the first pattern is finished, because the listener is called without a null check.
 */
package com.kk.kidzone;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.pelvozo.launcher.R;
import com.pelvozo.launcher.locker.ChooseLockPattern;
import com.pelvozo.launcher.locker.LockPatternView;
import com.pelvozo.launcher.setting.SettingsHelper;

import java.util.List;

public final class KidzoneLockView extends FrameLayout {
    private OnUnlockListener unlockListener;
    private String savedPattern;
    protected LockPatternView patternView;

    public KidzoneLockView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.kidzone_lock_view, this);
        this.patternView = (LockPatternView) findViewById(R.id.unlockPattern);
        this.patternView.setSaveEnabled(false);
        this.patternView.setFocusable(false);
        this.patternView.setOnPatternListener(new PatternListener());
        // The pattern is read only once, so a pattern changed later is not seen by this instance.
        this.savedPattern = SettingsHelper.getLockPattern(context);
    }

    /**
     * Re-enables input and clears the drawing, leaving the view ready for another attempt after a
     * match.
     */
    public final void resetPattern() {
        this.patternView.enableInput();
        this.patternView.setEnabled(true);
        this.patternView.clearPattern();
    }

    /**
     * onPatternStart removes any pending run of this clear, so a delayed clear cannot wipe a
     * pattern the user is drawing.
     */
    private Runnable resetRunnable = new Runnable() {
        public final void run() {
            KidzoneLockView.this.patternView.clearPattern();
        }
    };

    /**
     * After detach, patternView is null, so resetPattern and the pattern callbacks must not run on
     * this instance again.
     */
    protected final void onDetachedFromWindow() {
        this.patternView.clearPattern();
        this.patternView = null;
        super.onDetachedFromWindow();
    }


    public final void setUnlockListener(OnUnlockListener listener) {
        this.unlockListener = listener;
    }

    public interface OnUnlockListener {
        void onUnlocked();

        void onWrongPattern();
    }

    private final class PatternListener implements LockPatternView.OnPatternListener {
        private PatternListener() {
        }

        public final void onPatternStart() {
            KidzoneLockView.this.patternView.removeCallbacks(KidzoneLockView.this.resetRunnable);
        }

        public final void onPatternCleared() {
        }

        public final void onPatternDetected(List<LockPatternView.Cell> cells) {
            String pattern = ChooseLockPattern.patternToString(cells);
            // A null saved pattern never matches, since equals(null) is false.
            if (pattern.equals(KidzoneLockView.this.savedPattern)) {
                KidzoneLockView.this.resetPattern();
                KidzoneLockView.this.unlockListener.onUnlocked();
            } else {
                KidzoneLockView.this.patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                KidzoneLockView.this.unlockListener.onWrongPattern();
            }
        }
    }
}
