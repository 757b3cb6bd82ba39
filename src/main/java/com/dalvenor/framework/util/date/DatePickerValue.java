/*
 * Value object built from a Calendar: it keeps that calendar's hour and minute and converts its
 * Gregorian date to a Jalali year, month and day by counting days and dividing them into 33-year
 * and 4-year cycles.
 */
package com.dalvenor.framework.util.date;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * A moment as a Jalali (Persian calendar) date with the hour and minute, taken in the time zone of
 * the calendar it is built from.
 */
public class DatePickerValue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Days before each month in a common year; the leap day comes from gy2, which counts the
     * current year's leap day only after February.
     */
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;

    /**
     * Now, in the default time zone.
     */
    public DatePickerValue() {
        this(Calendar.getInstance());
    }

    public DatePickerValue(long millis) {
        this(calendarAt(millis));
    }

    public DatePickerValue(Calendar calendar) {
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        int gy = calendar.get(Calendar.YEAR);
        int gm = calendar.get(Calendar.MONTH) + 1;
        int gd = calendar.get(Calendar.DAY_OF_MONTH);
        int gy2 = gm > 2 ? gy + 1 : gy;
        int days = 355666 + 365 * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400
                + gd + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1];
        // Years come first from whole 33-year cycles of 12053 days, then from whole 4-year cycles
        // of 1461 days.
        year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        // Past the first year of a 4-year block, for example days 366 adds one year and leaves
        // days 0.
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days and the rest have 30: days 0 gives 1/1, 185 gives 6/31
        // and 186 gives 7/1.
        if (days < 186) {
            month = 1 + days / 31;
            day = 1 + days % 31;
        } else {
            month = 7 + (days - 186) / 30;
            day = 1 + (days - 186) % 30;
        }
    }

    private static Calendar calendarAt(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * The Jalali date as year/month/day, e.g. 1403/01/01.
     */
    public String getFormattedDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
