package com.eltarex.youle.util;

/**
 * Checks of what the user types on the login and profile pages.
 */
public class PhoneUtil {

    private PhoneUtil() {
    }

    /**
     * 11 digits starting with 1.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * Longer than 2 and shorter than 20 characters.
     */
    public static boolean isValidNickname(String nickname) {
        return nickname != null && nickname.length() > 2 && nickname.length() < 20;
    }
}
