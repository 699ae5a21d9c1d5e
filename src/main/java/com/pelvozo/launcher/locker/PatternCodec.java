/*
 * Converts a lock pattern between a list of grid cells and a string holding one byte per cell, so
 * a drawn pattern can be stored and compared as text. stringToPattern reads each byte back into a
 * cell using the same 3-column arithmetic that patternToString applies.
 */
package com.pelvozo.launcher.locker;

import java.util.ArrayList;
import java.util.List;

public final class PatternCodec {
    
    private static boolean flagOne = false;
    private static boolean flagTwo = false;

    // Each byte encodes one cell as row * 3 + column.
    public static List<LockPatternView.Cell> stringToPattern(String s) {
        List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
        byte[] abyte0 = s.getBytes();
        for (int i = 0; i < abyte0.length; i++) {
            byte byte0 = abyte0[i];
            // Division and remainder split the byte back into row and column; for example, byte 5
            // gives row 5 / 3 = 1 and column 5 % 3 = 2.
            list.add(LockPatternView.Cell.of(byte0 / 3, byte0 % 3));
        }
        return list;
    }

    public static String patternToString(List<LockPatternView.Cell> list) {
        if (list != null) {
            int i = list.size();
            byte abyte0[] = new byte[i];
            int j = 0;
            while (j < i) {
                LockPatternView.Cell cell = list.get(j);
                abyte0[j] = (byte) (3 * cell.getRow() + cell.getColumn());
                j++;
            }
            return new String(abyte0);
        }
        // A null list yields the empty string rather than throwing.
        return "";
    }

    public static boolean isFlagOne() {
        return flagOne;
    }

    public static boolean isFlagTwo() {
        return flagTwo;
    }
}
