/*
 * Turns epoch milliseconds into zero-padded day and month labels through a Calendar in the
 * device's default time zone.
 */
package me.calveren.poems.app.utils;

import java.util.Calendar;

/**
 * Helpers for showing a poem's publish date.
 */
public class PoemUtils {

    /**
     * Splits a moment into the labels the date badges show: the day of the month and the month,
     * both as two digits in the device's time zone. 2026-03-05 gives day "05" and month "03".
     */
    public static class TimesTrans {
        public String day;
        public String month;

        /**
         * millis is epoch milliseconds. forDay tells which of the two labels the caller reads
         * (true: the day); both are always filled, so either label reads right.
         */
        public TimesTrans(long millis, boolean forDay) {
            // A fresh Calendar per object, so the labels follow the device zone at the moment the
            // object is built.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar months count from 0, so the +1 makes January read 01; %02d pads 5 to 05.
            month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        }
    }
}
