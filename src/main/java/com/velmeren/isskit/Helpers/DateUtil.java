/*
 * Gives the current time as a java.util.Date or as a java.sql.Date.
 */
package com.velmeren.isskit.Helpers;

import java.util.Date;

public final class DateUtil {
    private DateUtil() {
    }

    public static Date now() {
        return new Date();
    }

    public static java.sql.Date sqlNow() {
        return new java.sql.Date(System.currentTimeMillis());
    }
}
