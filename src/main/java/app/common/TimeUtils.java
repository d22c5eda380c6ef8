/*
 * Date and time helpers built on SimpleDateFormat and Calendar, using the default locale and time
 * zone. They format timestamps, durations and day labels, and test whether a timestamp falls
 * today, tomorrow, before the end of yesterday, or more than 18 years back. Each method creates a
 * new formatter or Calendar on every call.
 */
package app.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.prilevel.app.R;
import net.prilevel.app.entry.TimeInfo;

public class TimeUtils {
    public static String timeFormat = "HH:mm:ss";
    public static String shortTimeFormat = "mm:ss";
    private static final ThreadLocal<Calendar> lastDate = new ThreadLocal<>();

    /**
     * Parses space-separated dd MM yyyy text into epoch milliseconds in the default time zone,
     * using the utilcode library's string2Millis.
     */
    public static long parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
        return com.blankj.utilcode.util.TimeUtils.string2Millis(date, format);
    }

    public static String formatTime(long date, String format) {
        SimpleDateFormat format1 = new SimpleDateFormat(format, Locale.getDefault());
        return format1.format(new Date(date));
    }

    public static String formatDuration(long milliseconds) {
        // Durations over one hour use HH:mm:ss and shorter ones use mm:ss. The GMT zone makes the
        // millisecond count read as elapsed time: 90000 gives 01:30 and 3723000 gives 01:02:03. HH
        // is an hour of the day, so 25 hours shows as 01:00:00.
        SimpleDateFormat format = new SimpleDateFormat(milliseconds > (60 * 60 * 1000) ? timeFormat : shortTimeFormat, Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return format.format(milliseconds);
    }

    /**
     * The today test compares only day and month, as dd/MM strings; the tomorrow test uses the
     * full year and day.
     */
    public static String formatDateLabel(long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM", Locale.getDefault());
        Date d = new Date(milliseconds);
        String date = format.format(d);
        String today = format.format(new Date());

        if (date.equals(today)) {
            return StringResources.getStringRes(R.string.starts_today);
        } else if (isTomorrow(milliseconds)) {
            return StringResources.getStringRes(R.string.tomorrow);
        } else {
            return format.format(d);
        }
    }

    public static String formatHourMinute(long milliseconds) {
        return formatTime(milliseconds, "HH:mm");
    }

    public static String formatDayWithWeekday(long time) {
        if (isToday(time)) {
            return "Hoje" + new SimpleDateFormat("  dd/MM", Locale.getDefault()).format(time);
        } else {
            String week = new SimpleDateFormat("E", Locale.getDefault()).format(time);
            // Capitalizes the short weekday name, keeps at most its first three characters, and
            // appends two spaces and dd/MM; a timestamp from today gets the label Hoje instead.
            return week.substring(0, 1).toUpperCase() + week.substring(1, Math.min(week.length(), 3)) + new SimpleDateFormat("  dd/MM", Locale.getDefault()).format(time);
        }
    }

    /**
     * Floors the current minute to a multiple of five and adds ten minutes, keeping the seconds.
     * For example, 14:07 gives 14:15, and 14:53 gives 15:00 because Calendar rolls minute 60 into
     * the next hour. The result is always 6 to 10 minutes ahead.
     */
    public static long roundedNextSlot() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.MINUTE, ((cal.get(Calendar.MINUTE) / 5) + 2) * 5);
        return cal.getTime().getTime();
    }

    public static String formatTimeOfDay(long date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Takes epoch seconds, not milliseconds. An input of 0 returns 0, and integer division
     * truncates, so 150 seconds ago gives 2. Future timestamps give zero or negative values.
     */
    public static long minutesSince(long timestampSeconds) {
        return timestampSeconds == 0 ? 0 : (System.currentTimeMillis() / 1000 - timestampSeconds) / 60;
    }

    public static long currentUnixSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Builds yesterday's range from 00:00:00.000 to 23:59:59.999 in the default time zone, using
     * two Calendars each moved back one day.
     */
    public static TimeInfo getYesterdayRange() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        long startOfDay = start.getTime().getTime();

        Calendar endOfTheDay = Calendar.getInstance();
        endOfTheDay.add(Calendar.DATE, -1);
        endOfTheDay.set(Calendar.HOUR_OF_DAY, 23);
        endOfTheDay.set(Calendar.MINUTE, 59);
        endOfTheDay.set(Calendar.SECOND, 59);
        endOfTheDay.set(Calendar.MILLISECOND, 999);
        long endOfDay = endOfTheDay.getTime().getTime();

        TimeInfo info = new TimeInfo();
        info.setStartTime(startOfDay);
        info.setEndTime(endOfDay);
        return info;
    }

    /**
     * Compares against this moment 18 years ago, with the hour, minute and second set to zero but
     * the milliseconds kept. Returns true only for a timestamp strictly earlier than that.
     */
    public static boolean isAdult(long timestamp) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - 18);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime().getTime() > timestamp;
    }

    /**
     * The comparison is strict, so yesterday's final instant, 23:59:59.999, itself returns false.
     */
    public static boolean isBeforeYesterdayEnd(long timestamp) {
        return timestamp < getYesterdayRange().getEndTime();
    }

    public static boolean isToday(long timestamp) {
        // Tests for the same calendar day by comparing strings formatted as MMM dd, yyyy.
        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        String today = format.format(new Date());
        String day = format.format(new Date(timestamp));
        return day.equals(today);
    }

    public static boolean isTomorrow(long timestamp) {
        // Calendar.add rolls the year, so on the last day of a year, a timestamp on the first day
        // of the next year still counts as tomorrow.
        Calendar current = Calendar.getInstance();
        current.setTime(new Date(System.currentTimeMillis()));
        current.add(Calendar.DATE, 1);

        Calendar date = Calendar.getInstance();
        date.setTime(new Date(timestamp));

        return date.get(Calendar.YEAR) == current.get(Calendar.YEAR)
                && date.get(Calendar.DAY_OF_YEAR) == current.get(Calendar.DAY_OF_YEAR);
    }

}
