/*
 * Validates real-name input: names are checked by length and pattern, and ID numbers by pattern, a
 * real birth date that is not in the future, and the weighted check character. getAgeByCard reads
 * the same birth date to give full years at a given moment.
 */
package com.xiaomi.mgp.sdk.plugins.protection.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks of the real-name input: a Chinese name and an 18-character resident ID number
 * (6-digit region, 8-digit birth date, 3-digit sequence, ISO 7064 MOD 11-2 check character).
 */
public class ValidataeUtils {

    /** Chinese characters, parts joined by a middle dot as in minority names. */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$");
    /**
     * The first character is 1 to 9, the next sixteen are digits and the last is a digit or X in
     * either case, 18 characters in all.
     */
    private static final Pattern ID = Pattern.compile("^[1-9]\\d{16}[\\dXx]$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean checkUserName(String name) {
        // Length counts every char, the middle dot included, so two Chinese characters is the
        // shortest name accepted.
        return name != null && name.length() >= 2 && name.length() <= 20 && NAME.matcher(name).matches();
    }

    public static boolean checkCredentialsNo(String idNumber) {
        if (idNumber == null || !ID.matcher(idNumber).matches()) {
            return false;
        }
        // Strict parsing rejects impossible dates such as a month of 13 or a February 30th.
        Date birth = birthDate(idNumber);
        if (birth == null || birth.after(new Date())) {
            return false;
        }
        int sum = 0;
        // Safe to subtract '0' here because the pattern has already guaranteed the first 17
        // characters are digits.
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder indexes CHECK_CHARS: remainder 0 needs '1', remainder 2 needs 'X'; a
        // lowercase x passes because it is upper-cased first.
        return CHECK_CHARS.charAt(sum % 11) == Character.toUpperCase(idNumber.charAt(17));
    }

    /**
     * Full years from the birth date in the ID number to now; -1 when the number holds no date.
     */
    public static int getAgeByCard(String idNumber, Date now) {
        // Only the length and the 8 date characters are checked here, so a number that fails
        // checkCredentialsNo can still yield an age.
        Date birth = idNumber == null || idNumber.length() < 14 ? null : birthDate(idNumber);
        if (birth == null) {
            return -1;
        }
        Calendar b = Calendar.getInstance();
        b.setTime(birth);
        Calendar n = Calendar.getInstance();
        n.setTime(now);
        int age = n.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // One year less when this year's birthday has not come yet: for a birthday on the 20th of
        // a month, the 19th of that month 14 years on gives 14 - 1 = 13.
        if (n.get(Calendar.MONTH) < b.get(Calendar.MONTH)
                || n.get(Calendar.MONTH) == b.get(Calendar.MONTH) && n.get(Calendar.DAY_OF_MONTH) < b.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    private static Date birthDate(String idNumber) {
        // A new formatter on every call, so no formatter state is shared between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return null;
        }
    }
}
