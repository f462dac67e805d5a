package com.meltatix.cmxsdk.utils;

public class CamelCase {
    /**
     * Capitalises the first letter of each space-separated word and lowercases the rest; null
     * returns null.
     */
    public static String toCamelCase(String source) {

        if (source == null) {
            return null;
        }

        StringBuilder dstBuf = new StringBuilder(source.length());
        String[] full = source.split(" ");

        for (String part : full) {
            if (!part.isEmpty()) {
                dstBuf.append(part.substring(0, 1).toUpperCase());
                dstBuf.append(part.substring(1).toLowerCase());
            }

            // Comparing lengths restores each space that split removed. "hELLO  wORLD" becomes
            // "Hello  World", and a trailing space is kept.
            if (dstBuf.length() != source.length()) {
                dstBuf.append(" ");
            }
        }

        return dstBuf.toString();
    }
}
