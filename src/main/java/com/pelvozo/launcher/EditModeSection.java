package com.pelvozo.launcher;

/**
 * A page of the edit-mode or drawer pager that can be reset to its first state. PageLayout takes
 * the defaults; EditModeSettingLayoutView overrides both.
 */
public interface EditModeSection {

    /** Returns the section to the state it opens with. */
    default void onReset() {
    }

    /** The tab the section opens on. */
    default int getDefaultTab() {
        return 0;
    }
}
