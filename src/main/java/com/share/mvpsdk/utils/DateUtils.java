package com.share.mvpsdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * 服务器返回的时间格式（"T"分隔的也可）
     */
    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String date2str(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * null when str does not match pattern.
     */
    public static Date str2date(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date str2date1(String str, String pattern) {
        return str2date(str, pattern);
    }

    /**
     * A server time reformatted to outPattern; a time in another form is returned as it is.
     */
    public static String parserDate(String serverDate, String outPattern) {
        Date date = serverDate == null ? null : str2date(serverDate.replace('T', ' '), SERVER_PATTERN);
        return date == null ? serverDate : date2str(date, outPattern);
    }
}
