/*
 * Passes the given url back unchanged, so null in gives null out.
 */
package com.fenvezo.union.util;

public class IdentityUtil {
    public static String identity(String url) {
        return url;
    }
}
