/*
 * Formats second-based Unix timestamps, either as date strings or as a relative Chinese
 * description such as "5分钟前". stampToDate multiplies the seconds by 1000 and formats them with
 * SimpleDateFormat in the device's default time zone. getTimeString builds its text in one static
 * buffer shared by every call and cleared at the start of each call.
 */
package com.sellavia.bake.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Shared across all getTimeString calls; each call empties it first, so its content only lasts
     * until the next call.
     */
    static StringBuffer result = new StringBuffer();

    /**
     * 字符串转换为long，失败时返回-1
     * @param seconds
     */
    private static long stringtoLong(String seconds) {

        // -1 doubles as the failure marker, so the literal input "-1" is treated the same as
        // unparsable text.
        long cc = -1;
        try {

            cc = Long.parseLong(seconds);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return cc;
    }

    /**
     * 秒级时间戳转换为日期字符串
     * @param s
     */
    public static String stampToDate(String s) {
        // Fallback returned when s is null or not a number; it does not follow the "yyyy-MM-dd
        // HH:mm:ss" pattern used on success.
        String res = "2000-01-01 00:00";
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long lt = Long.parseLong(s);
            Date date = new Date(lt * 1000);
            res = simpleDateFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String stampToDate(String s, String formatstr) {

        String res = "2000-01-01 00:00";

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatstr, Locale.CHINA);
            long lt = Long.parseLong(s);
            Date date = new Date(lt * 1000);
            res = simpleDateFormat.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 返回时间描述
     * @param seconds
     */
    public static String getTimeString(String seconds) {
        String s = "";
        result.delete(0, result.length());

        long mm = stringtoLong(seconds);
        if (mm == -1) {

            s = "异常";
        } else {

            // Elapsed seconds. A future timestamp makes this negative, every unit below is
            // then at most 0, and the result is "刚刚".
            long time = System.currentTimeMillis() - (1000 * mm);
            // Each unit is rounded up. For 90 s ago: mill=90, minute=ceil(1.5)=2, hour=1, day=1,
            // so the minute branch yields "2分钟前". The divisions by 60 and 24 on the long are
            // integer divisions done before the float division.
            long mill = (long) Math.ceil(time / 1000.0f);//秒前
            long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
            long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
            long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前

            // Day buckets: 2 to 30 days prints the day count; 31 to 365 prints (day-1)/30 months,
            // truncated (day 46 gives 1个月); 366 and above prints (day-1)/365 years.
            if (day - 1 > 0 && day - 1 < 30) {
                result.append(day + "天");
            } else if ((day - 1 >= 30) && (day - 1 < 365)) {
                result.append(Math.round((day - 1) / 30) + "个月");
            } else if (day >= 366) {
                result.append(Math.round((day - 1) / 365) + "年");
            } else if (hour - 1 > 0) {

                // Because of rounding up, hour reaches 24 only within the last hour before a full
                // day, which is shown as "1天".
                if (hour >= 24) {

                    result.append("1天");
                } else {

                    result.append(hour + "小时");
                }
            } else if (minute - 1 > 0) {

                // minute is 60 only when hour has rounded to 1, so this prints "1小时" rather than
                // "60分钟". The same holds for mill==60 below.
                if (minute == 60) {

                    result.append("1小时");
                } else {

                    result.append(minute + "分钟");
                }
            } else if (mill - 1 > 0) {

                if (mill == 60) {

                    result.append("1分钟");
                } else {

                    result.append(mill + "秒");
                }
            } else {
                result.append("刚刚");
            }

            // Only "刚刚" (one second or less, or a future time) gets no "前" suffix.
            if (!result.toString().equals("刚刚")) {

                result.append("前");
            }

            s = result.toString();
        }

        return s;
    }

}
