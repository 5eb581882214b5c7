/*
 * Static helpers that convert between Date, Timestamp and String through SimpleDateFormat, and
 * shift yyyy-MM-dd strings by years, months or days with GregorianCalendar. Each call builds its
 * own formatter, so no formatter state is shared between calls or threads. Caught failures come
 * back as return values, which may be null, a fixed message or the input string, depending on the
 * method.
 */
package com.welrarix.bomc.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {

    public static String getNowDateStr() {
        // Formats the current time in the JVM's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        return sdf.format(now);
    }

    public static String date2Str(Date date, String dateFormat) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            return formatter.format(date);
        }
        catch (Exception ex) {
            // An invalid pattern makes SimpleDateFormat throw, and the caller then gets this
            // message instead of a date, so the result is not always a formatted date.
            return "DateFormat String error! ex: yyyy-MM-dd , yyyy-MM-dd HH:mm:ss";
        }
    }

    public static String date2Str(Timestamp timestamp, String dateFormat) {
        // timestamp must be non-null; unlike the Date overload, this one dereferences it without a
        // check.
        Date date = new Date();
        date.setTime(timestamp.getTime());
        return date2Str(date, dateFormat);
    }

    /**
     * Description:增加时间
     * 
     * @param stringDate
     *            String "yyyy-MM-dd"
     * @param addYear
     *            int
     * @param addMonth
     *            int
     * @param addDay
     *            int
     * @return String "yyyy-MM-dd"
     */
    public static String addDate(String stringDate, int addYear, int addMonth,
            int addDay) {
        String resultString = "格式化错误";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Expects exactly year-month-day numbers; missing parts or trailing text such as a
            // time make parsing throw, leaving the error text as the result.
            String[] dateParts = stringDate.split("-");
            int year = Integer.parseInt(dateParts[0]);
            // Calendar months are zero-based, so 08 becomes 7.
            int month = Integer.parseInt(dateParts[1]) - 1;
            int day = Integer.parseInt(dateParts[2]);
            GregorianCalendar calendar = new GregorianCalendar(year, month,
                    day);
            // Year, month and day are added in that order, and month steps clamp to the last valid
            // day: from the 31st, adding one month into a 30-day month gives the 30th, then adding
            // one day gives the 1st of the month after.
            calendar.add(Calendar.YEAR, addYear);
            calendar.add(Calendar.MONTH, addMonth);
            calendar.add(Calendar.DATE, addDay);
            Date resultDate = calendar.getTime();
            resultString = sdf.format(resultDate);
        }
        catch (Exception e) {
        }
        return resultString;
    }

    /**
     * 日期加减
     * 
     * @param stringDate
     *            String stringDate 2005-08-09
     * @param addDay
     *            int 1
     * @param type
     *            String 处理分别为：年(Y)、月(M)、日(D)
     * @return String 根据 type 类型加减后的日期
     */
    public static String addDate(String stringDate, int addDay, String type) {
        // On failure this returns the input unchanged.
        String resultString = stringDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String[] dateParts = stringDate.split("-");
            int year = Integer.parseInt(dateParts[0]);
            int month = Integer.parseInt(dateParts[1]) - 1;
            int day = Integer.parseInt(dateParts[2]);
            // The calendar is lenient, so an out-of-range part rolls over; month 13 of one year
            // becomes January of the next.
            GregorianCalendar calendar = new GregorianCalendar(year, month,
                    day);
            // An unrecognised type returns the input date normalised and unchanged; a null type
            // returns the input as given.
            type = type.toLowerCase();
            if ("y".equals(type)) {
                calendar.add(Calendar.YEAR, addDay);
            }
            else if ("m".equals(type)) {
                calendar.add(Calendar.MONTH, addDay);
            }
            else if ("d".equals(type)) {
                calendar.add(Calendar.DATE, addDay);
            }

            Date resultDate = calendar.getTime();
            resultString = sdf.format(resultDate);
        }
        catch (Exception e) {
        }
        return resultString;
    }

    public static Timestamp str2TimeStamp(String strDate, String format) {
        // Returns null when str2Date can't parse; otherwise it keeps the same millisecond value.
        Date tmpDate = str2Date(strDate, format);
        if (tmpDate != null) {
            return new Timestamp(tmpDate.getTime());
        }
        return null;
    }

    /**
     * 让接受到的字符串按照特定格式转入日期
     * 
     * @param strDate
     *            String
     * @param format
     *            String
     * @return Date
     */
    public static Date str2Date(String strDate, String format) {

        // An invalid pattern throws IllegalArgumentException and a null strDate throws
        // NullPointerException; neither is caught, and only a ParseException yields null.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            // parse reads from the start and ignores trailing text, so a date-only pattern also
            // accepts a string with a time appended.
            return sdf.parse(strDate);
        }
        catch (ParseException ex) {
            return null;
        }
    }

    /**
     * 
     * @param args
     *            String[]
     */
    public static void main(String[] args) {
        System.out.println(DateUtil.addDate("2005-08-08", 1, "M"));
        System.out.println(DateUtil.addDate("2005-08-08", 1, "D"));
        System.out.println(DateUtil.addDate("2005-08-08", 1, "Y"));
        System.out.println(DateUtil.addDate("2005-08-08", 1, 1, 1));
    }

}
