/*
 * Checks that payment inputs are well formed: a card number by Luhn checksum, a security code, a
 * YYMM expiry, a YYYY-MM-DD date and a transaction code. Each static method takes a String and
 * returns false on null, wrong length or a parse failure. The methods share no state, and the two
 * date checks compare against the current clock through java.util.Date.
 */
package br.com.obnelia.pagseguro.plugpag;

import java.io.Serializable;
import java.util.Date;

public class PlugPagPreAutoValidationData implements Serializable {
    public static boolean isValidPan(final String pan) {
        if (pan == null || pan.isEmpty()) return false;
        int sumDig = 0;
        // Parity starts at 1, so the rightmost digit, the check digit, is added undoubled, and
        // every other digit leftward is doubled.
        int parity = 1;

        // Luhn check: every second digit from the right is doubled
        for (int i = pan.length() - 1; i >= 0; i--) {
            int iNumber = pan.charAt(i) - '0';
            // A doubled digit above 4 has two digits, and subtracting 9 adds them together: 7
            // doubles to 14, and 14 - 9 = 5 = 1 + 4.
            if (parity == 0) iNumber = (iNumber > 4 ? iNumber * 2 - 9 : iNumber * 2);
            parity ^= 1;
            sumDig += iNumber;
        }
        // For example, "79927398713" sums to 70, so it passes.
        return ((sumDig % 10) == 0);
    }

    public static boolean isValidSecurityCode(final String securityCode) {
        // 3 a 4 digitos
        if (securityCode == null || securityCode.length() < 3 || securityCode.length() > 4)
            return false;

        try {
            int ret = Integer.parseInt(securityCode);
            // parseInt accepts a leading sign, so "-12" parses to -12 and is rejected here, while
            // non-numeric text throws and returns false.
            return ret >= 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidExpirationDate(final String expirationDate) {
        // AAMM 2 digitos para Ano e 2 digitos para Month.
        try {
            if (expirationDate == null || expirationDate.length() != 4) return false;
            // Month
            int ret = Integer.parseInt(expirationDate.substring(2));
            if (ret < 1 || ret > 12) return false;
            // Ano
            ret = Integer.parseInt(expirationDate.substring(0, 2));
            // Ano + Month
            ret = ret * 100 + Integer.parseInt(expirationDate.substring(2));

            Date date = new Date();
            // getYear() counts from 1900 and getMonth() from 0, so this builds the current
            // two-digit year and 1-based month as YYMM, the same layout as the input.
            int currentYearMonth = (date.getYear() % 100) * 100 + date.getMonth() + 1;

            // The comparison is >=, so a card that expires in the current month still passes.
            return ret >= currentYearMonth;

        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidDate(final String date) {
        // AAAA-MM-DD
        try {
            if (date == null || date.length() != 10) return false;
            // Day
            int day = Integer.parseInt(date.substring(8));
            if (day < 1 || day > 31) return false;
            // Month
            int month = Integer.parseInt(date.substring(5, 7));
            if (month < 1 || month > 12) return false;
            // Date (year counted from 1900, month from 0)
            Date givenDate = new Date(
                    Integer.parseInt(date.substring(0, 4)) - 1900, month - 1, day
            );

            Date now = new Date();

            // The parsed date is local midnight, while now carries the time of day, so only dates
            // strictly after today pass.
            return now.before(givenDate);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isValidTransactionCode(final String transactionCode) {
        if (transactionCode == null || transactionCode.length() <= 0) return false;
        try {
            // Values outside int range make parseInt throw, so they return false.
            int ret = Integer.parseInt(transactionCode);
            return ret >= 0;
        } catch (Exception e) {
            return false;
        }
    }
}
