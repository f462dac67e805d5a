/*
 * Static helpers that format the current date and time with the default time zone and locale, and
 * parse strings with a caller-given pattern. They also shift a Date back by the default zone's
 * offset and build short day, month and 12-hour time labels.
 */
package com.lanretec.nview.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    public static String getDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        return sdf.format(c.getTime());
    }

    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Throws ParseException when the start of the text does not match the pattern, and
     * IllegalArgumentException for an invalid pattern.
     */
    public static Date convertStringToDate(String date, String format) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.parse(date);
    }

    public static Date cvtToGMT(Date date) {
        TimeZone currentZone = TimeZone.getDefault();
        // Example: with a raw offset of 1 hour and 1 hour of daylight saving, an instant inside
        // summer time moves back 2 hours; if the instant 2 hours earlier is outside summer time,
        // only the 1-hour raw offset is removed.
        Date gmtDate = new Date(date.getTime()- currentZone.getRawOffset());
        if (currentZone.inDaylightTime(gmtDate)) {
            Date dstDate = new Date(gmtDate.getTime() - currentZone.getDSTSavings());
            if (currentZone.inDaylightTime(dstDate)) {
                gmtDate = dstDate;
            }
        }
        return gmtDate;
    }

    /**
     * Index 0 is Sunday; Calendar.DAY_OF_WEEK starts at 1, so its value needs 1 subtracted, and
     * anything outside 0 to 6 throws.
     */
    public static String convertToDayOfWeek(int dayOfWeek){
        return new String[]{"Sun","Mon","Tue","Wed","Thu","Fri","Sat"}[dayOfWeek];
    }

    public static String convertToMonthOfYear(int monnth){
        // Index 0 is January, matching Calendar.MONTH; values outside 0 to 11 throw.
        return new String[]{"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"}[monnth];
    }

    public static String time12HoursFormat(int hrs, int min, int amORpm) {
        return getHrsAndMin(hrs, min) + " " + getAmPm(amORpm);
    }

    private static String getHrsAndMin(int hrs, int min) {
        // Pads single digits, so 9 and 5 give "09:05".
        String hours = hrs < 10 ? "0" + hrs : String.valueOf(hrs);
        String minutes = min < 10 ? "0" + min : String.valueOf(min);
        return hours + ":" + minutes;
    }

    public static String time12HoursFormat(int hrs, int min, int sec, int amORpm) {
        String second = sec < 10 ? "0" + sec : String.valueOf(sec);
        return getHrsAndMin(hrs, min) + ":" + second + " " + getAmPm(amORpm);
    }

    private static String getAmPm(int amORpm) {
        // Any value other than Calendar.PM yields "AM".
        return amORpm == Calendar.AM ? "AM" : amORpm == Calendar.PM ? "PM" : "AM";
    }
}
