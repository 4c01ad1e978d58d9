/*
 * Turns epoch milliseconds into display strings and truncates them to the hour. Date and time
 * strings go through formatWithPattern, which uses the application's locale and time zone, while
 * formatUtcDateTime fixes UTC and the duration and offset helpers use plain arithmetic. Truncation
 * works on a Calendar in the device's default time zone, which need not be the application's zone.
 */
package team.anterra.player.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import team.anterra.player.ApplicationBase;

public class TimeFormatter {

    // Fields cleared to truncate a time to the full hour.
    static final int[] CLEAR_FIELDS = {Calendar.MINUTE, Calendar.SECOND,
            Calendar.MILLISECOND};

    /**
     * Clearing a field of a Calendar zeroes it, so with CLEAR_FIELDS a time of 10:47:12.345
     * becomes 10:00:00.000 in the default zone.
     */
    public static long truncateFields(long time, int[] fields) {
        Calendar c = newCalendar();
        c.setTimeInMillis(time);
        for (int field : fields) {
            c.clear(field);
        }
        return c.getTimeInMillis();
    }

    public static String formatDayAndDate(final long firstUTCmillis) {
        String dateSeparator = " \u2022 ";
        return formatDayAndDateShort(firstUTCmillis, dateSeparator);
    }

    public static String formatDateRange(final long startMillis,
                                         final long endMillis) {
        String dateSeparator = " \u2022 ";
        String dateThrough = " - ";

        // The date part comes from startMillis only, so a range crossing midnight shows the start
        // day with both times.
        return
                formatDayAndDate(startMillis)
                        .concat(dateSeparator)
                        .concat(formatTime(startMillis))
                        .concat(dateThrough)
                        .concat(formatTime(endMillis));
    }

    public static String formatWithPattern(long time, String pattern) {
        ApplicationBase app = ApplicationBase.getInstance();
        // A new formatter on each call keeps formatters from being shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern, app.getLocale());
        format.setTimeZone(app.getTimeZone(app.getApplicationContext()));
        return format.format(time);
    }

    public static String formatHoursMinutes(Long secs) {
        // For 7384 seconds, hours is 2 and the remainder 184 gives 3 minutes before rounding up
        // below.
        int hours = (int) (secs / 3600);
        int remainder = (int) (secs % 3600);
        int minutes = remainder / 60;

        // Minutes are rounded up, so 7384 seconds prints "02:04" and 3570 seconds "01:00".
        if (remainder % 60 > 0) {
            minutes++;
        }
        if (minutes == 60) {
            hours++;
            minutes = 0;
        }

        return String.format(
                "%02d:%02d", hours, minutes);
    }

    public static Calendar newCalendar() {
        return Calendar.getInstance();
    }

    public static String formatTime(long millis) {
        return formatWithPattern(millis, "HH:mm");
    }

    public static String formatTimeRange(long startMillis, final long endMillis) {
        String dateThrough = " - ";

        return
                formatTime(startMillis)
                        .concat(dateThrough)
                        .concat(formatTime(endMillis));
    }

    public static String formatDayAndDateShort(final long firstUTCmillis,
                                               final String dateSeparator) {

        Context context = ApplicationBase.getContext();

        // Cuts the weekday to two characters and the month to three; if either name is shorter,
        // substring throws and the code after the catch builds the same text with the full names.
        try {
            return DisplayText.format(context, StringUtils.capitalize
                    (
                            formatWithPattern(firstUTCmillis, "EE").substring(0, 2))
                            .concat(dateSeparator)
                            .concat(formatWithPattern(firstUTCmillis, "dd"))
                            .concat(" ")
                            .concat(formatWithPattern(firstUTCmillis, "MMM").substring(0, 3))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DisplayText.format(context, StringUtils.capitalize(formatWithPattern(firstUTCmillis, "EE"))
                .concat(dateSeparator)
                .concat(formatWithPattern(firstUTCmillis, "dd"))
                .concat(" ")
                .concat(formatWithPattern(firstUTCmillis, "MMM"))
        );
    }

    /**
     * Hours do not wrap at a day: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as
     * "01:02:05".
     */
    public static String formatHoursMinutesSeconds(Long ms) {
        long hours = ms / (60 * 60 * 1000);
        long minutes = (ms / (60 * 1000)) % 60;
        long seconds = (ms / 1000) % 60;

        return String.format(
                "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public static String formatDateTime(long dateTime) {
        return formatWithPattern(dateTime, "dd.MM.yyyy HH:mm");
    }

    public static long truncateToHour(long millis) {
        return TimeFormatter.truncateFields(millis, CLEAR_FIELDS);
    }

    /**
     * UTC regardless of the application's zone, but still in the application's locale.
     */
    public static String formatUtcDateTime(long dateTime) {
        ApplicationBase app = ApplicationBase.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm", app.getLocale());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(dateTime);
    }

    public static String formatGmtOffset(long offset) {
        long hours = TimeUnit.MILLISECONDS.toHours(offset);
        // toHours truncates toward zero and the minute part is an absolute value: 19,800,000 ms
        // gives hours 5 and minutes 330 - 300 = 30, so "(GMT+5:30)", while -12,600,000 ms gives
        // hours -3 and minutes 30, printed "(GMT-3:30)" by the second format.
        long minutes = Math.abs(TimeUnit.MILLISECONDS.toMinutes(offset) - TimeUnit.HOURS.toMinutes(hours));

        if (hours > 0)
            return String.format("(GMT+%d:%02d)", hours, minutes);
        else
            return String.format("(GMT%d:%02d)", hours, minutes);
    }

    public static Long toMinutes(long timestamp) {
        // Division truncates toward zero, so 90,000 ms gives 1.
        return timestamp / (60 * 1000);
    }

    public static Long toSeconds(long timestamp) {
        return timestamp / 1000;
    }
}
