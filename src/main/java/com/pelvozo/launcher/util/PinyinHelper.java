package com.pelvozo.launcher.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in pinyin, through the pinyin4j library, for sorting and searching app
 * titles.
 */
public final class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces each Chinese character by its (first) pinyin syllable, lower case and without
     * tone; other characters pass through. Syllables are set apart by single spaces, as are runs
     * of other text, and runs of whitespace become one space, so the result has no empty
     * space-separated token: "baidu指南针" gives "baidu zhi nan zhen".
     */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        boolean lastWasHan = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) {
                separate(sb);
                lastWasHan = false;
                continue;
            }
            String syllable = syllableOf(c);
            if (syllable != null || lastWasHan) {
                separate(sb);
            }
            if (syllable != null) {
                sb.append(syllable);
            } else {
                sb.append(c);
            }
            lastWasHan = syllable != null;
        }
        return sb.toString().trim();
    }

    /** Same as toPinyin. */
    public String getPinyin(String text) {
        return toPinyin(text);
    }

    /** The first pinyin reading of c, or null when c is not a Chinese character. */
    private String syllableOf(char c) {
        try {
            String[] readings =
                    net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            return readings != null && readings.length > 0 ? readings[0] : null;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    /** Appends a space unless sb is empty or already ends with one. */
    private static void separate(StringBuilder sb) {
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
            sb.append(' ');
        }
    }
}
