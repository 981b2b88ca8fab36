/*
 * Plain JUnit checks of DateUtils formatting and parsing with the app's patterns and of
 * StringUtils phone-number validation, with no Android runtime needed.
 */
package com.share.mvpsdk.utils;

import org.junit.Test;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DateAndStringUtilsTest {

    @Test
    public void datesFormatAndParseInTheAppsPatterns() {
        Calendar cal = Calendar.getInstance();
        // Milliseconds keep the current value, but none of the patterns print them, so the results
        // do not depend on it.
        cal.set(2024, Calendar.MAY, 1, 8, 30, 5);
        Date date = cal.getTime();
        assertEquals("2024-05-01 08:30:05", DateUtils.date2str(date, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("20240501", DateUtils.date2str(date, "yyyyMMdd"));

        // an ad's endTime: current while not before now
        Date end = DateUtils.str2date("2999/12/31 23:59:59", "yyyy/MM/dd HH:mm:ss");
        assertFalse(end.before(new Date()));
        assertTrue(DateUtils.str2date1("2000/01/01 00:00:00", "yyyy/MM/dd HH:mm:ss").before(new Date()));
        // A string that does not match the pattern gives null instead of throwing.
        assertNull(DateUtils.str2date("2024-05-01", "yyyy/MM/dd HH:mm:ss"));

        // a record's recordTime shown in a row
        assertEquals("05-01 08:30:00", DateUtils.parserDate("2024-05-01 08:30:00", "MM-dd HH:mm:ss"));
        // parserDate accepts either a space or 'T' between date and time, and gives back input it
        // cannot parse unchanged.
        assertEquals("05-01 08:30:00", DateUtils.parserDate("2024-05-01T08:30:00", "MM-dd HH:mm:ss"));
        assertEquals("yesterday", DateUtils.parserDate("yesterday", "MM-dd HH:mm:ss"));
    }

    @Test
    public void onlyMainlandMobileNumbersArePhoneNumbers() {
        // Eleven digits starting "13" pass; ten or twelve digits, a second digit of 2, letters and
        // the empty string fail.
        assertTrue(StringUtils.isPhoneNumberValid("13800000001"));
        assertFalse(StringUtils.isPhoneNumberValid("T1001"));
        assertFalse(StringUtils.isPhoneNumberValid("1380000000"));
        assertFalse(StringUtils.isPhoneNumberValid("138000000012"));
        assertFalse(StringUtils.isPhoneNumberValid("12800000001"));
        assertFalse(StringUtils.isPhoneNumberValid(""));
    }
}
