/*
 * Splits one number into the forms it is shown, looked up and dialled as, all in the constructor;
 * the getters only read the result. Matching works on the copy with formatting removed, while
 * skipDigits walks the original text, so the lookup number keeps its separators.
 */
package app.numbers;

import app.common.CallManager;

/**
 * The numbers one typed or stored number can be dialled as.
 *
 * - A leading 184 (caller ID withheld) or 186 (caller ID sent) is taken off first, then the
 *   service prefix when it comes next. Formatting characters are ignored while matching them.
 * - Plain number: what is left, without formatting characters. Regulatory numbers are checked on
 *   it; it is dialled without the prefix when the user picks it.
 * - Lookup number: the number without the prefix, 184/186 kept in front and formatting kept,
 *   as the contacts and the prefix-less call list hold it (that list matches separators loosely).
 *   A listed number is dialled by it.
 * - Dial number: 184/186, then the prefix, then the plain number.
 * - Several numbers are possible when the prefix was not typed and the plain number does not
 *   start with 0 (no area code, a service code, an international "+"): whether the prefix applies
 *   is then left to the user.
 * - Numbers with more than one "+" are refused by CallManager before a plan is made.
 */
public class CallNumberPlan {
    private String plainNumber;
    private String lookupNumber;
    private String dialNumber;
    private boolean has184Prefix;
    private boolean has186Prefix;
    private boolean hasPrefix;

    public CallNumberPlan(String number, String prefix) {
        String plain = CallManager.stripFormatting(number);
        String code = "";
        String rest = number;
        // Only one of 184 and 186 is taken: for 184186..., the 186 stays as part of the plain
        // number.
        if (plain.startsWith("184") || plain.startsWith("186")) {
            code = plain.substring(0, 3);
            plain = plain.substring(3);
            // rest is the original text after the code, with separators kept, and is used to build
            // the lookup number.
            rest = skipDigits(number, code);
        }
        prefix = CallManager.stripFormatting(prefix);
        hasPrefix = plain.startsWith(prefix);
        if (hasPrefix) {
            plain = plain.substring(prefix.length());
            lookupNumber = code + skipDigits(rest, prefix);
        }
        else {
            lookupNumber = number;
        }
        has184Prefix = code.equals("184");
        has186Prefix = code.equals("186");
        plainNumber = plain;
        // Example: number "18477312345" with prefix "77" gives code 184, hasPrefix true, plain
        // "312345", lookup "184312345" and dial "18477312345". hasMultipleNumbers is false here
        // because the prefix was present.
        dialNumber = code + prefix + plain;
    }

    /**
     * Returns the text after the given digits at its start, the formatting characters among and
     * right after them skipped. The caller has checked that the digits are there.
     */
    private static String skipDigits(String text, String digits) {
        int i = 0;
        // Counts the matched digits and steps past any character that is not the next digit, so
        // separators among the digits are skipped.
        for (int matched = 0; matched < digits.length(); i++) {
            if (text.charAt(i) == digits.charAt(matched)) {
                matched++;
            }
        }
        // Then skips the separators right after the digits, one character at a time, through
        // stripFormatting.
        while (i < text.length() && CallManager.stripFormatting(text.substring(i, i + 1)).isEmpty()) {
            i++;
        }
        return text.substring(i);
    }

    public String getPlainNumber() {
        return plainNumber;
    }

    public String getLookupNumber() {
        return lookupNumber;
    }

    public String getDialNumber() {
        return dialNumber;
    }

    public boolean has184Prefix() {
        return has184Prefix;
    }

    public boolean has186Prefix() {
        return has186Prefix;
    }

    public boolean hasMultipleNumbers() {
        // A number that already held the prefix, or that starts with 0, has only one dial form.
        return !hasPrefix && !plainNumber.startsWith("0");
    }
}
