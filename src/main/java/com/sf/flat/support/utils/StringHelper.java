package com.sf.flat.support.utils;

public class StringHelper {
    public static boolean isEmptyContent(String str) {
        // True for null, "", and text of only spaces or control characters.
        return str == null || str.trim().isEmpty();
    }
}
