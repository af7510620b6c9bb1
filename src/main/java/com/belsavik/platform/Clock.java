/*
 * Abstract time source giving wall-clock milliseconds, a Calendar and milliseconds elapsed since a
 * start point.
 */
package com.belsavik.platform;

import java.util.Calendar;

public abstract class Clock {
    public abstract long getTimeMillis();

    public abstract Calendar getCalendar();

    public abstract long getElapsedMillis();
}
