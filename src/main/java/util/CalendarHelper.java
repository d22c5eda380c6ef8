/*
 * Adds and removes live reminders as calendar provider rows. Adding first looks up a calendar id,
 * taking the first calendar the provider returns and creating a local calendar only when it
 * returns none. It then inserts a one-hour event and an alert reminder tied to the new event's id.
 * Removing deletes by exact title, so the title is what links a reminder to its later removal.
 * Each step returns quietly when a lookup or insert yields nothing.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

import net.prilevel.app.R;

/**
 * Puts the reminder of an upcoming live into the device's calendar, and takes it out again. The
 * events go into the first calendar the device has, or into a local one made for the app when it
 * has none. The caller holds the calendar permissions.
 */
public class CalendarHelper {
    /**
     * Used as the account name and owner of the local calendar and as the account named in its
     * insert URI; these have to agree.
     */
    private static final String ACCOUNT_NAME = "prilevel";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long EVENT_LENGTH_MILLIS = 60 * 60 * 1000L;

    /**
     * Adds an event of an hour from startMillis, with an alert minutesBefore minutes before it.
     */
    public static void addCalendarEvent(Context context, String title, String description, long startMillis, int minutesBefore) {
        ContentResolver resolver = context.getContentResolver();
        // -1 means the provider returned no calendar row.
        long calendarId = findCalendar(resolver);
        if (calendarId < 0) {
            calendarId = createCalendar(context);
        }
        // Still -1 when creating the local calendar failed; no event is written then.
        if (calendarId < 0) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.DTSTART, startMillis);
        // A start at 3,600,000 ms ends at 7,200,000 ms.
        event.put(CalendarContract.Events.DTEND, startMillis + EVENT_LENGTH_MILLIS);
        // Marks the event as having a reminder, which is inserted below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The calendar provider requires an event time zone on insert; the device's default zone
        // is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // A null URI means the insert failed, so there is no event id to attach a reminder to.
        if (eventUri == null) {
            return;
        }
        ContentValues reminder = new ContentValues();
        // The new event's id is the last path segment of the returned URI.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        reminder.put(CalendarContract.Reminders.MINUTES, minutesBefore);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // An alert minutesBefore minutes ahead; 15 for an event at 20:00 fires at 19:45.
        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Deletes the events with this title.
     */
    public static void removeCalendarEvent(Context context, String title) {
        // Every event whose title matches exactly is deleted, in any calendar; if the title was
        // added twice, both copies go.
        context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ?", new String[]{title});
    }

    /**
     * Returns the _ID of the first row of the calendars query, or -1 when the cursor is null or
     * empty.
     */
    private static long findCalendar(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }

    private static long createCalendar(Context context) {
        ContentValues calendar = new ContentValues();
        String name = context.getString(R.string.app_name);
        calendar.put(CalendarContract.Calendars.NAME, name);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may insert calendars, so the URI marks the caller as one and names
        // the local account it acts for.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = context.getContentResolver().insert(uri, calendar);
        // The new calendar's id is parsed from the returned URI; -1 when the insert failed.
        return created == null ? -1 : ContentUris.parseId(created);
    }
}
