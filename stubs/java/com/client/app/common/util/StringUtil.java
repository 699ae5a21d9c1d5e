// Stand-in for the string helper of the outside com.client SDK that com.c.app.cache uses.
package com.client.app.common.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
