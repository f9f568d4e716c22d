/*
 * Static helpers turn strings, counts and millisecond timestamps into display text:
 * capitalization, initials, K/M/B/T count suffixes, random lowercase-alphanumeric strings, HTML
 * spans and several date and time styles. The time formatters share the static digits list to
 * decide when a minute needs a leading zero, and share no other state. formatDateTime also calls
 * the private todayStartMillis to choose between a Today label, a yesterday label and a full date.
 * formatTime12 alone works on the raw millisecond value; the other date methods read a Calendar in
 * the default time zone.
 */
package com.briradex.pla4.cricket.SpecialUtil;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class FormatUtil {

    /**
     * Holds the strings "0" to "9". The time formatters test minute strings against it with
     * contains, so the duplicates added by the constructor leave those checks unchanged.
     */
    private static List<String> digits = new ArrayList<>(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
    /**
     * One generator is shared by every randomString call and is seeded with the clock when the
     * class loads.
     */
    private static Random random = new Random(new Date().getTime());

    /**
     * The static digits list is filled when the class loads, so minute padding in the time
     * formatters works without an instance. Each new instance appends "0" to "9" again.
     */
    public FormatUtil(){
        digits.add("0");
        digits.add("1");
        digits.add("2");
        digits.add("3");
        digits.add("4");
        digits.add("5");
        digits.add("6");
        digits.add("7");
        digits.add("8");
        digits.add("9");
    }

    /**
     * Only the first character is upper-cased and the rest is left as given, so "mumbai" gives
     * "Mumbai". An empty string returns an empty string.
     */
    public static String capitalize(String val) {
        return val.length() > 0 ? val.substring(0, 1).toUpperCase() + val.substring(1, val.length()) : "";
    }

    /**
     * Splits on runs of whitespace and rejoins with single spaces, so "hello   big world" gives
     * "Hello Big World". A leading space yields an empty first token whose capitalized form is
     * empty, so the result stays empty and no extra space is added before the next word.
     */
    public static String capitalizeWords(String val) {
        String captilaizeWord = "";
        String words[] = val.split("\\s+");
        for (String word : words) {
            if (captilaizeWord.length() != 0) {
                captilaizeWord += " " + FormatUtil.capitalize(word);
            } else {
                captilaizeWord += (FormatUtil.capitalize(word));
            }
        }
        return captilaizeWord;
    }

    public static String initials(String val) {
        String initials = "";
        String words[] = val.split("\\s+");
        // With two or more words, both of the first two must be non-empty. Otherwise the result is
        // an empty string, as when a leading space makes words[0] empty.
        if (words.length > 1 && words[0].length() > 0 && words[1].length() > 0) {
            if(words[1].matches("[0-9]+")) { //if a number
                // A purely numeric second word is kept whole, so "team 12" gives "T12", while
                // "royal challengers" gives "RC".
                initials = String.valueOf(words[0].charAt(0)) + words[1];
            }else{
                initials = String.valueOf(words[0].charAt(0)) + String.valueOf(words[1].charAt(0));
            }
        } else if (words.length == 1 && words[0].length() > 0) {
            // A single word uses its first and last characters, so "kohli" gives "KI".
            initials = String.valueOf(words[0].charAt(0)) + String.valueOf(words[0].charAt(words[0].length() - 1));
        }
        return initials.toUpperCase();
    }

    /**
     * Parses the string as a long, so non-numeric input throws NumberFormatException. Each range
     * uses integer division, so values are truncated rather than rounded: "1999" gives "1K" and
     * "2500000" gives "2M". Values below 1000, negatives and values from 10^15 up are returned
     * unchanged.
     */
    public static String abbreviateCount(String val) {
        String abbrevcount = val;

        long num = Long.parseLong(val);
        if (num >= 1000 && num < 1000000) {
            abbrevcount = String.valueOf(num / 1000) + "K";
        }

        if (num >= 1000000 && num < 1000000000) {
            abbrevcount = String.valueOf(num / 1000000) + "M";
        }

        if (num >= 1000000000 && num < 1000000000000L) {
            abbrevcount = String.valueOf(num / 1000000000) + "B";
        }

        if (num >= 1000000000000L && num < 1000000000000000L) {
            abbrevcount = String.valueOf(num / 1000000000000L) + "T";
        }

        return abbrevcount;
    }


    /**
     * Builds the string one character at a time from 36 lowercase letters and digits. A length of
     * zero or less returns an empty string.
     */
    public static String randomString(int length) {
        char[] chars = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        String word = "";
        for (int i = 0; i < length; i++) {
            word += chars[random.nextInt(chars.length)];
        }

        return word;
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        // From API 24 the call takes a flags argument, and legacy mode keeps the block separation
        // of the older one-argument call that is used below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    public static String formatDate(long eventTimeMillis) {
        String result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventTimeMillis);

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence the +1. Day and month are not zero-padded.
        int month = calendar.get(Calendar.MONTH) + 1;

        result = String.valueOf(calendar.get(Calendar.DATE)) + "/" + String.valueOf(month) + "/" + String.valueOf(year);

        return result;
    }

    public static String formatTime12(long eventTimeMillis) {
        // Hour and minute come straight from the millisecond count, not from a Calendar, so no
        // time zone is applied. For 3,900,000 ms the hour is 1 and the minute is 65 % 60 = 5,
        // giving "1:05 AM". For 45,000,000 ms the hour is 12 and the minute is 30, giving "12:30
        // PM".
        long hour = eventTimeMillis / (3600 * 1000);
        String unpaddedMinute = String.valueOf((eventTimeMillis / (60 * 1000)) % 60);

        String meridiem = "AM";
        if (hour > 12) {
            hour -= 12;
            meridiem = "PM";
        } else if (hour == 12) {
            meridiem = "PM";
        }

        // Hour 0 is shown as 12 AM, so 1,800,000 ms gives "12:30 AM".
        if (hour == 0) {
            hour = 12;
            meridiem = "AM";
        }

        String minute = "";
        // Single-digit minutes get a leading zero (5 becomes "05").
        if (digits.contains(unpaddedMinute)) {
            minute = "0" + unpaddedMinute;
        }else{
            minute = unpaddedMinute;
        }
        return hour + ":" + minute + " " + meridiem;
    }

    public static String formatTime24(long eventTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventTimeMillis);
        int hour24hrs = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        // Minute 0 is handled first, then single-digit minutes are padded through digits. The hour
        // is never padded, so 9:05 prints "9:05" and 14:30 prints "14:30".
        String min = minutes == 0 ? "00" : digits.contains(String.valueOf(minutes)) ? "0" + String.valueOf(minutes) :
                String.valueOf(minutes);
        return String.valueOf(hour24hrs) + ":" + min;
    }


    public static String formatDateTime(long eventTimeMillis) {

        String result = "";

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(eventTimeMillis);

        // Calendar.HOUR runs from 0 to 11 within AM or PM, so 0 is shown as 12, and AM_PM supplies
        // the suffix.
        long hour = calendar.get(Calendar.HOUR);
        if (hour == 0) {
            hour = 12;
        }
        String unpaddedMinute = String.valueOf(calendar.get(Calendar.MINUTE));
        String minute = "";
        String meridiem = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";

        if (digits.contains(unpaddedMinute)) {
            minute = "0" + unpaddedMinute;
        }else{
            minute = unpaddedMinute;
        }

        String time = hour + ":" + minute + " " + meridiem;

        long timeInMillis = System.currentTimeMillis();

        long todayStartInMillis = Long.parseLong(todayStartMillis());
        // 86400 * 1000 is 86,400,000, which fits in an int, so the product needs no long literal.
        // Yesterday is taken as exactly that many milliseconds before today's midnight.
        long yesterdayStartInMillis = todayStartInMillis - (86400 * 1000);

        // Both bounds are exclusive, so an event at exactly midnight, or any event later than now,
        // falls through to the full date.
        if (eventTimeMillis < timeInMillis && eventTimeMillis > todayStartInMillis) {
            result = "Today " + time;
        } else if (eventTimeMillis < todayStartInMillis && eventTimeMillis > yesterdayStartInMillis) {
            result = "yesterday " + time;
        } else {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            result = String.valueOf(calendar.get(Calendar.DATE)) + "/" + String.valueOf(month) + "/" + String.valueOf(year) + " " + time;
        }

        return result;
    }

    /**
     * Returns today's local midnight as a millisecond string. The final set call goes through
     * hour-of-day, which also brings afternoon times to midnight. MILLISECOND is cleared too, so
     * the result is exactly midnight.
     */
    private static String todayStartMillis() {
        Calendar today = Calendar.getInstance();
        int date = today.get(Calendar.DATE);
        int month = today.get(Calendar.MONTH);
        int year = today.get(Calendar.YEAR);
        today.set(Calendar.HOUR, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        today.set(year, month, date, today.get(Calendar.HOUR), today.get(Calendar.MINUTE), today.get(Calendar.SECOND));
        return String.valueOf(today.getTimeInMillis());
    }

    /**
     * Starts from the current moment and replaces only the day, the zero-based month and the year,
     * so the cutoff carries the current time of day. Events at or after it return true.
     */
    public static boolean isAfterCutoff(long eventDateTimeInMillis) {
        boolean isAfterCutOff = false;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 5);
        calendar.set(Calendar.MONTH, 8);
        calendar.set(Calendar.YEAR, 2017);
        long cutOffTimeInMillis = calendar.getTimeInMillis();
        if (eventDateTimeInMillis >= cutOffTimeInMillis) {
            isAfterCutOff = true;
        }
        return isAfterCutOff;
    }
}
