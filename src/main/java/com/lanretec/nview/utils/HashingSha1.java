/*
 * Hashes text with SHA-256 after wrapping it in PREFIX and SUFFIX and returns the digest as
 * lowercase hex; main prints the result for one sample input.
 */
package com.lanretec.nview.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashingSha1 {

    public static final String PREFIX = "SMART";
    public static final String SUFFIX ="GAADI";

    public static void main(String[] args) throws Exception{

        String str =  PREFIX + "sampleadmin" + SUFFIX;
        HashingSha1 obj = new HashingSha1();
        System.out.println("cypher :"+ obj.getCypherText(str));
    }

    public String getCypherText(String plainText) {
        StringBuilder input = new StringBuilder();
        input.append(PREFIX).append(plainText).append(SUFFIX);

        StringBuilder hexString = new StringBuilder();

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.toString().getBytes());

            byte[] digest = md.digest();

            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // byte 0x0A becomes 266, then "10a", then "0a"; the 32 digest bytes give 64
                // characters.
                hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
            }
        }
        catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, the stack trace is printed and an empty string is
            // returned.
            e.printStackTrace();
        }
        return hexString.toString();
    }
}
