package com.kk.search;

import java.util.ArrayList;

/**
 * The search keywords of one title, from its spaced pinyin (PinyinHelper.toPinyin): the whole
 * of it without spaces, the initials, and each tail that starts at a later word.
 * "zhi nan zhen" gives zhinanzhen, znz, nanzhen and zhen.
 */
public final class KeywordSplitter {

    private KeywordSplitter() {
    }

    public static ArrayList<String> split(String spacedPinyin) {
        ArrayList<String> words = new ArrayList<String>();
        for (String word : spacedPinyin.trim().split(" +")) {
            if (word.length() > 0) {
                words.add(word);
            }
        }
        ArrayList<String> keywords = new ArrayList<String>();
        if (words.isEmpty()) {
            return keywords;
        }
        StringBuilder initials = new StringBuilder();
        for (String word : words) {
            initials.append(word.charAt(0));
        }
        for (int start = 0; start < words.size(); start++) {
            StringBuilder tail = new StringBuilder();
            for (int i = start; i < words.size(); i++) {
                tail.append(words.get(i));
            }
            keywords.add(tail.toString());
            if (start == 0 && words.size() > 1) {
                keywords.add(initials.toString());
            }
        }
        return keywords;
    }
}
