/*
 * Clock backed by System.currentTimeMillis that measures elapsed time from its construction.
 */
package com.belsavik.platform.impl;

import com.belsavik.platform.Clock;

import java.util.Calendar;
import java.util.TimeZone;

public final class SystemClock extends Clock {
    private final long startTime;

    public SystemClock() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public final long getTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public final Calendar getCalendar() {
        // Returns a fresh Calendar in the default time zone, set to the current time.
        return Calendar.getInstance(TimeZone.getDefault());
    }

    @Override
    public final long getElapsedMillis() {
        // This is a wall-clock difference, so a change to the system time shifts the result.
        return System.currentTimeMillis() - startTime;
    }
}
