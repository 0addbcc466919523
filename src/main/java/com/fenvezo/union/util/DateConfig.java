/*
 * Holds shared date formats at minute and second precision, and a mutable limit that starts at 20.
 */
package com.fenvezo.union.util;

import java.text.SimpleDateFormat;

public final class DateConfig {

    public static final SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static int limit = 20;
}
