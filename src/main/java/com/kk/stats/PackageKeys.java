package com.kk.stats;

/**
 * Attribute keys for the installed home apps reported with a survey, one key a launcher (at most
 * ten are sent).
 */
public final class PackageKeys {

    public static final String[] keys = {
            "launcher1", "launcher2", "launcher3", "launcher4", "launcher5",
            "launcher6", "launcher7", "launcher8", "launcher9", "launcher10"
    };

    private PackageKeys() {
    }
}
