package com.fenvezo.polyunion.util;

import java.math.BigInteger;

/**
 * Shortens the hex seed of a search id to base 36 (digits and lower-case letters), which is safe
 * in a URL.
 */
public class IdEncoder {

    public static String encode(String hex) {
        // For example, "ff" is 255, which gives "73". Empty or non-hex input throws
        // NumberFormatException.
        return new BigInteger(hex, 16).toString(36);
    }
}
