/*
 * Checks a phone number: null fails, and matches requires the entire string to fit the pattern.
 */
package com.share.mvpsdk.utils;

public class StringUtils {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
