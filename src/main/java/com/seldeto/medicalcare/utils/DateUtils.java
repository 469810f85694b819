/*
 * Static helpers turn Date values, formatted strings and millisecond or second counts into display
 * text, and build TimeInfo start/end pairs in epoch milliseconds in the device's default time
 * zone. The pairs cover today, yesterday, the day before, this month so far and last month.
 * getTimestampString uses the today and yesterday windows to choose its pattern, and SwitchDate
 * feeds it strings parsed with the server-style pattern yyyy-MM-dd HH:mm:ss. The instance methods
 * for month length and weekday offsets also write their last result into fields; the static
 * methods keep no state.
 */
package com.seldeto.medicalcare.utils;

import android.text.TextUtils;

import com.seldeto.medicalcare.domain.TimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Last value computed by getDaysOfMonth. A month outside 1–12 leaves it unchanged, so that
     * call returns whatever the previous call stored, or 0 on a fresh instance.
     */
    private int daysOfMonth = 0;         // 某月的天数

    /**
     * Last result of getWeekdayOfMonth, from 0 = Sunday to 6 = Saturday.
     */
    private int dayOfWeek = 0;           // 具体某一天是星期几

    /**
     * Last result of getWeekDayOfLastMonth, in the same 0–6 range.
     */
    private int eachDayOfWeek = 0;

    /**
     * 30 seconds; isCloseEnough treats two times less than this apart as close.
     */
    private static final long INTERVAL_IN_MILLISECONDS = 30 * 1000;

    /**
     * 时间戳转换成字符窜
     */
    public static String getTimestampString(Date date) {
        // A null date leaves the timestamp at 0 so the day checks can still run; the null branch
        // below then returns an empty string.
        long timeStamp = 0;
        if (date != null) {
            timeStamp = date.getTime();
        }
        String messageTimeStr = null;
        // The pattern depends on the day: today gives e.g. "14:05", yesterday adds the 昨天 prefix,
        // and any other day gets month and day such as "3月7日 14:05". The year is never shown.
        if (isSameDay(timeStamp)) {
            messageTimeStr = "HH:mm";
        } else if (isYesterday(timeStamp)) {
            messageTimeStr = "昨天 HH:mm";
        } else {
            messageTimeStr = "M月d日 HH:mm";
        }
        if (date != null) {
            return new SimpleDateFormat(messageTimeStr, Locale.CHINESE).format(date);
        } else {
            return "";
        }
    }

    /**
     * Compares the timestamp against the bounds from getTodayStartAndEndTime, which are read fresh
     * on each call.
     */
    private static boolean isSameDay(long timeStamp) {
        TimeInfo todayTimeInfo = getTodayStartAndEndTime();
        return timeStamp > todayTimeInfo.getStartTime()
                && timeStamp < todayTimeInfo.getEndTime();
    }

    /**
     * Same check against the window from getYesterdayStartAndEndTime.
     */
    private static boolean isYesterday(long timeStamp) {
        TimeInfo yusterdayTimeInfo = getYesterdayStartAndEndTime();
        return timeStamp > yusterdayTimeInfo.getStartTime()
                && timeStamp < yusterdayTimeInfo.getEndTime();
    }

    /**
     * 把字符串转为日期，解析失败时返回 null
     */
    public static Date StringToDate(String dateString, String formatString) {
        // An empty format falls back to yyyy-MM-dd HH:mm. Text that does not fit the pattern is
        // logged and gives null, the same result as empty input.
        Date date = null;

        if (TextUtils.isEmpty(formatString)) {
            formatString = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat sdFormat = new SimpleDateFormat(formatString);
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        try {
            date = sdFormat.parse(dateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 时间换算公式
     *
     * @return: 返回 mm:ss 格式的字符串
     */
    public static String toTime(int time) {
        // Milliseconds are cut to whole seconds first. Whole hours are removed by the minute
        // modulo and never printed, so 3,725,000 ms gives 3725 s and 62 min, which becomes 2 min,
        // and the result is "02:05".
        time /= 1000;
        int minute = time / 60;
        int hour;
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        int second = time % 60;
        return String.format("%02d:%02d", minute, second);
    }


    /**
     * @param time 传入的时间(单位：秒)
     * @return 友好日期格式
     */
    public static String toTimeBySecond(int time) {
        // Same arithmetic with the input already in seconds: 59 gives "00:59", while 3600 gives
        // "00:00" because the hour is dropped.
        int minute = time / 60;
        int hour;
        if (minute >= 60) {
            hour = minute / 60;
            minute %= 60;
        }
        int second = time % 60;
        return String.format("%02d:%02d", minute, second);
    }


    /**
     * 获取昨天的开始时间，结束时间
     *
     * @return
     */

    public static TimeInfo getYesterdayStartAndEndTime() {
        //昨天开始时间
        Calendar todayStart = Calendar.getInstance();
        // Calendar.add carries over month and year boundaries, so on 1 March this lands on the
        // last day of February.
        todayStart.add(Calendar.DAY_OF_MONTH, -1);//时间调整至1天前
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long startTime = todayStart.getTime().getTime();

        //昨天结束时间
        Calendar todayEnd = Calendar.getInstance();
        // A second Calendar.getInstance() reads the clock again; the end is the last millisecond
        // of that same day, 86,399,999 ms after the start on a day without a clock change.
        todayEnd.add(Calendar.DAY_OF_MONTH, -1);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long endTime = todayEnd.getTime().getTime();

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }


    /**
     * 获取本天的开始时间，结束时间
     *
     * @return
     */

    public static TimeInfo getTodayStartAndEndTime() {
        // Both bounds come from separate clock reads and run from 00:00:00.000 to 23:59:59.999 of
        // the current local day.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long startTime = todayStart.getTime().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long endTime = todayEnd.getTime().getTime();

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }


    /**
     * 获取前天的开始时间，结束时间
     *
     * @return
     */

    public static TimeInfo getBeforeYesterdayStartAndEndTime() {
        //前天开始时间
        Calendar todayStart = Calendar.getInstance();
        // Two days back, with the same boundary carry as yesterday.
        todayStart.add(Calendar.DAY_OF_MONTH, -2);//时间调整至2天前
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        long startTime = todayStart.getTime().getTime();

        //前天结束时间
        Calendar todayEnd = Calendar.getInstance();
        todayEnd.add(Calendar.DAY_OF_MONTH, -2);
        todayEnd.set(Calendar.HOUR_OF_DAY, 23);
        todayEnd.set(Calendar.MINUTE, 59);
        todayEnd.set(Calendar.SECOND, 59);
        todayEnd.set(Calendar.MILLISECOND, 999);
        long endTime = todayEnd.getTime().getTime();

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * 获取本月的开始时间和当前时间
     *
     * @return
     */
    public static TimeInfo getCurrentMonthStartAndEndTime() {
        // Start is 00:00:00.000 on day 1 of the current month and end is the current instant, not
        // the end of the month. Called on 15 March at 10:00, it spans 1 March 00:00 to 15 March
        // 10:00.
        Calendar firstDayOfMonth = Calendar.getInstance();
        int index = 1;
        firstDayOfMonth.set(Calendar.DAY_OF_MONTH, index);
        firstDayOfMonth.set(Calendar.SECOND, 0);
        firstDayOfMonth.set(Calendar.HOUR_OF_DAY, 0);
        firstDayOfMonth.set(Calendar.MINUTE, 0);
        firstDayOfMonth.set(Calendar.MILLISECOND, 0);
        long startTime = firstDayOfMonth.getTime().getTime();
        Calendar calendar = Calendar.getInstance();
        long endTime = calendar.getTime().getTime();
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * 获取上个月的开始和结束时间
     *
     * @return
     */

    public static TimeInfo getLastMonthStartAndEndTime() {
        Calendar firstMonthCal = Calendar.getInstance();
        int month = -1; //last month
        // Calendar.add clamps the day, so 31 March becomes 28 or 29 February; the day is then
        // forced to 1 in either case.
        firstMonthCal.add(Calendar.MONTH, month); //last month
        firstMonthCal.set(Calendar.DAY_OF_MONTH, 1);
        firstMonthCal.set(Calendar.SECOND, 0);
        firstMonthCal.set(Calendar.HOUR_OF_DAY, 0);
        firstMonthCal.set(Calendar.MINUTE, 0);
        firstMonthCal.set(Calendar.MILLISECOND, 0);
        //#1 first day of month
        long startTime = firstMonthCal.getTime().getTime();
        Calendar lastMonthCal = Calendar.getInstance();
        lastMonthCal.add(Calendar.MONTH, month); //last month
        lastMonthCal.set(Calendar.DAY_OF_MONTH, 1);
        lastMonthCal.set(Calendar.SECOND, 59);
        lastMonthCal.set(Calendar.HOUR_OF_DAY, 23);
        lastMonthCal.set(Calendar.MINUTE, 59);
        lastMonthCal.set(Calendar.MILLISECOND, 999);
        // roll changes only the day field and wraps inside the month, so from day 1 it moves to
        // that month's last day without changing the month. From 1 February 23:59:59.999 it gives
        // 28 February, or the 29th in a leap year, at 23:59:59.999.
        lastMonthCal.roll(Calendar.DAY_OF_MONTH, -1);
        //#2 last day of month
        long endTime = lastMonthCal.getTime().getTime();

        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setStartTime(startTime);
        timeInfo.setEndTime(endTime);
        return timeInfo;
    }

    /**
     * 获取当前时间戳
     *
     * @return
     */

    public static String getTimestampStr() {
        // Current epoch milliseconds as plain decimal text, without formatting or padding.
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Gregorian rule: 2000 gives true because it divides by 400, 1900 gives false because it
     * divides by 100 but not 400, 2024 gives true and 2023 gives false.
     */
    public boolean isLeapYear(int year) {// 是否是闰年
        if (year % 100 == 0 && year % 400 == 0) {
            return true;
        } else if (year % 100 != 0 && (year % 4 == 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * month is 1-based, with 1 = January. February uses the flag, e.g.
     * getDaysOfMonth(isLeapYear(2024), 2) gives 29.
     */
    public int getDaysOfMonth(boolean isLeapyear, int month) {// 某月有多少天
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            case 2:
                if (isLeapyear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
        }
        return daysOfMonth;
    }

    /**
     * The 1-based month is converted to Calendar's 0-based month. The result runs from 0 for
     * Sunday to 6 for Saturday. Only the date fields are set, which is enough to fix the weekday.
     */
    public int getWeekdayOfMonth(int year, int month) {// 某月的第一天是星期几
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, 1);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return dayOfWeek;
    }

    /**
     * Same conversion for any day. Calendar is lenient by default, so day 0 or day 32 rolls into
     * the next or previous month.
     */
    public int getWeekDayOfLastMonth(int year, int month, int day) {// 某一天是星期几
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day);
        eachDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return eachDayOfWeek;
    }

    public int getWeeksOfMonth(int weekDay, int daysOfMonth) {// 判断位于第几周
        int result = 0;
        // Counts the week rows a month grid needs when weekDay blank cells come before day 1. With
        // weekDay 3 and 31 days the total is 34, 34 % 7 is not 0, so the result is 34 / 7 + 1 = 5.
        // A weekDay of 7 counts as no blank cells.
        int total = weekDay == 7 ? daysOfMonth : (daysOfMonth + weekDay);
        if (total % 7 == 0) {
            result = total / 7;
        } else {
            result = total / 7 + 1;
        }
        return result;
    }

    public int getWeeksOfMonth(int year, int month, int day) {// 判断位于第几周
        int result = 0;
        // The row count depends only on year and month and is computed as in the overload above.
        // For example, a 28-day February that starts on Sunday (0) gives exactly 4 rows.
        int weekDay = getWeekdayOfMonth(year, month);
        int daysOfMonth = getDaysOfMonth(isLeapYear(year), month);

        int total = weekDay == 7 ? daysOfMonth : (daysOfMonth + weekDay);
        if (total % 7 == 0) {
            result = total / 7;
        } else {
            result = total / 7 + 1;
        }
        return result;
    }

    public static String SwitchDate(String date) {

        // Parses yyyy-MM-dd HH:mm:ss and hands the Date to getTimestampString. Empty or unparsable
        // input leaves the Date null, which comes back as an empty string.
        Date newDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            if (!TextUtils.isEmpty(date)) {
                newDate = sdf.parse(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return getTimestampString(newDate);
    }

    public static String stringToDateString(String dateStr, String format) {

        // An empty format means yyyy-MM-dd, so the round trip normalizes e.g. "2016-4-5" to
        // "2016-04-05".
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd";
        }
        // The same format is used to parse and to re-format. Empty or unparsable dateStr yields an
        // empty string.
        Date date = StringToDate(dateStr, format);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(date);
    }

    public static String dateFormat(Date date, String format) {

        // The fallback pattern is the same as StringToDate's default, so output from this method
        // parses back with an empty format.
        if (TextUtils.isEmpty(format)) {
            format = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(format).format(date);
    }


    /**
     * 获取想要的时间点，如 2016-04-25 10:16:00 中的某一部分
     *
     * @param s
     * @param type 1 年, 2 月, 3 日, 4 时, 5 分, 6 秒
     * @return
     */

    public static String getSingleTime(String s, int  type) {
        // Input must match yyyy-MM-dd HH:mm:ss. For "2016-04-25 10:16:00", type 2 gives "4月", type
        // 4 gives "10时" and type 5 gives "16分". Numbers are not zero padded, and an unknown type
        // returns s unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, an empty string is returned.
            cal.setTime(sdf.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        String str = "";
        switch (type){
            case 1:
                str = String.valueOf(cal.get(Calendar.YEAR)) + "年";
                break;
            case 2:
                // Calendar.MONTH is 0-based, hence the +1.
                str = String.valueOf(cal.get(Calendar.MONTH) + 1) + "月";
                break;
            case 3:
                str = String.valueOf(cal.get(Calendar.DAY_OF_MONTH) + "日");
                break;
            case 4:
                str = String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + "时";
                break;
            case 5:
                str = String.valueOf(cal.get(Calendar.MINUTE)) + "分";
                break;
            case 6:
                str = String.valueOf(cal.get(Calendar.SECOND)) + "秒";
                break;
            default:
                return s;
        }
        return str;
    }


    // type: 1 年, 2 月(从 0 开始), 3 日
    public static int getSingleDate(String s, int type) {
        // Unlike getSingleTime, a parse failure is only logged here, so the Calendar keeps the
        // current date and that date's fields are returned. The month is 0-based: "2016-04-25"
        // with type 2 gives 3.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int str = 0;
        switch (type){
            case 1:
                str = cal.get(Calendar.YEAR);
                break;
            case 2:
                str = cal.get(Calendar.MONTH);
                break;
            case 3:
                str = cal.get(Calendar.DAY_OF_MONTH);
                break;

            default:
                return 0;
        }
        return str;
    }


    /**
     * 获取想要的时间点 09:20
     *
     * @return
     */
    public static String getSingleTime() {
        // Formats now and parses it back at second precision, then joins hour and minute without
        // padding, so 09:05 comes out as "9:5".
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = sdf.format(date);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf1.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + ":" + String.valueOf(cal.get(Calendar.MINUTE));
    }



    /**
     * 判断两个时间是否接近
     *
     * @param time1
     * @param time2
     * @return
     */

    public static boolean isCloseEnough(long time1, long time2) {
        // Uses the absolute difference in milliseconds. For example, 10,000 and 39,999 are close
        // because 29,999 < 30,000, while 10,000 and 40,000 are not.
        long time = time1 - time2;
        if (time < 0) {
            time = -time;
        }
        return time < INTERVAL_IN_MILLISECONDS;
    }

}
