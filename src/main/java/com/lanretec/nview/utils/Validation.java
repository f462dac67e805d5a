/*
 * Checks the shape of an e-mail address and reports the result as a string rather than a boolean.
 */
package com.lanretec.nview.utils;

import com.lanretec.nview.vertical.common.Constants;

import java.util.regex.Pattern;

public class Validation {

    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Returns "valid" for a well-formed e-mail address, else Constants.INVALID_EMAIL.
     */
    public static String email(String address) {
        if (address != null && EMAIL.matcher(address.trim()).matches()) {
            return "valid";
        }
        return Constants.INVALID_EMAIL;
    }
}
