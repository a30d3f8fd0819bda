/*
 * Computes a person's age in whole years from the birth date inside a mainland ID number, measured
 * against the device's current calendar date, with -1 for anything it cannot read.
 */
package cn.evtelix.gamesdk.base.utils;

import java.util.Calendar;

/**
 * Reads the birth date of a mainland ID number: 18 digits (yyyyMMdd at 7-14) or 15 digits
 * (yyMMdd at 7-12, born 19yy).
 */
public class IDCardInfoExtractor {

    public IDCardInfoExtractor(String idNumber) {
    }

    /** Age in whole years today; -1 when no birth date can be read. */
    public int getAgeByPsptNo(String no) {
        if (no == null) {
            return -1;
        }
        String birth;
        if (no.length() == 18) {
            birth = no.substring(6, 14);
        } else if (no.length() == 15) {
            // A 15-digit number has only a two-digit year, so the prefix 19 gives the same
            // yyyyMMdd shape as the 18-digit case.
            birth = "19" + no.substring(6, 12);
        } else {
            return -1;
        }
        int year, month, day;
        try {
            year = Integer.parseInt(birth.substring(0, 4));
            month = Integer.parseInt(birth.substring(4, 6));
            day = Integer.parseInt(birth.substring(6, 8));
        } catch (NumberFormatException e) {
            return -1;
        }
        // Only the ranges are checked, so a day of 31 in a 30-day month still passes.
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return -1;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int currentMonth = today.get(Calendar.MONTH) + 1;
        // The birthday is still ahead this year. Example: birth month 8 checked in month 3 removes
        // one year from the plain year difference.
        if (currentMonth < month || (currentMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        // A birth year in the future gives a negative age, which is reported as -1 like unreadable
        // input.
        return age < 0 ? -1 : age;
    }
}
