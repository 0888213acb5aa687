/*
 * Turns server date and time strings into display text and into relative "ago" labels. Each method
 * builds fresh English-locale SimpleDateFormat objects, parses with one fixed pattern and formats
 * with another. Null or empty input gives an empty string ("N/A" for getTimeAgo), and text that
 * fails to parse comes back unchanged.
 */
package com.zalvonia.amarrechargesuperadmin.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeHelper {

    /**
     * Output is the day, full month name and year followed by a 12-hour clock, so a time part of
     * 14:07:00 comes out as 2:07 PM.
     */
    public static String formatDateTime(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) return "";

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date date = inputFormat.parse(dateTime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
            return outputFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }
    /**
     * parse reads from the start of the text and ignores what follows, so a full date-time string
     * is also accepted here and keeps only its date.
     */
    public static String formatDate(String date) {
        if (date == null || date.isEmpty()) return "";

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date parsedDate = inputFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);
            return outputFormat.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }
    /**
     * For example "14:07:00" becomes "2:07 PM" and "00:30:00" becomes "12:30 AM".
     */
    public static String formatTime(String time) {
        if (time == null || time.isEmpty()) return "";
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            Date parsedTime = inputFormat.parse(time);

            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            return outputFormat.format(parsedTime);

        } catch (ParseException e) {
            e.printStackTrace();
            return time;
        }
    }
    public static String formatTimeFromDateTime(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) return "";

        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date parsedDateTime = inputFormat.parse(dateTime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            return outputFormat.format(parsedDateTime);

        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }
    /**
     * The second pattern matches formatDateTime's output, so an already formatted string can be
     * passed back in.
     */
    public static String getTimeAgo(String dateTime) {
        if (dateTime == null || dateTime.isEmpty()) return "N/A";

        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat altFormat = new SimpleDateFormat("dd MMMM yyyy h:mm a", Locale.ENGLISH);
        Date date;

        try {
            date = inputFormat.parse(dateTime);
        } catch (Exception e) {
            try {
                date = altFormat.parse(dateTime);
            } catch (Exception ex) {
                return dateTime;
            }
        }

        long currentTime = new Date().getTime();
        // A time in the future gives a negative difference, whose minutes are below 1, so it reads
        // "Just now".
        long diff = currentTime - date.getTime();

        // Each unit truncates: a 90-minute difference gives minutes 90 and hours 1, so the result
        // is "1 hours ago", and 47 hours gives "1 days ago".
        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long hours   = TimeUnit.MILLISECONDS.toHours(diff);
        long days    = TimeUnit.MILLISECONDS.toDays(diff);

        if (minutes < 1) {
            return "Just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (hours < 24) {
            return hours + " hours ago";
        } else {
            return days + " days ago";
        }
    }

}
