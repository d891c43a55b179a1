package com.zalnoza.medicinejd.utils;

/**
 * Phone number checks and masking.
 */
public class FormatUtil {
    /**
     * Mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /**
     * Replaces digits 4-7 of an 11-digit number with ****; other strings are returned unchanged.
     */
    public static String hidePhoneCenter(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
