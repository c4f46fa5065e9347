/*
 * Checks and normalises phone numbers after reducing them to digits. A leading + marks
 * international form; otherwise the number is national, and a single leading 0 is dropped before
 * length checks. PhoneSpec supplies national length limits and the local calling code, and each
 * method falls back to generic limits when they are missing.
 */
package com.fenvevo.merchant.validators;

import com.fenvevo.merchant.serverdriven.model.PhoneSpec;

/**
 * Checks and writes out the customer's phone number for a receipt by SMS: in international form
 * (+ and the calling code), or national, of the country's length when the back end gave one.
 */
public final class PhoneNumberValidator {

    /** The shortest and longest international numbers (E.164). */
    private static final int MIN_DIGITS = 7;
    /**
     * International numbers must have 7 to 15 digits, including the calling code.
     */
    private static final int MAX_DIGITS = 15;

    private PhoneNumberValidator() {
    }

    /** A number that could be one: the right count of digits, international or national. */
    public static boolean isPhoneValid(String phone, PhoneSpec spec, String countryCode) {
        String digits = digits(phone);
        // Only the + decides the form; spaces, dashes and brackets are stripped before the digits
        // are counted.
        if (phone.trim().startsWith("+")) {
            return digits.length() >= MIN_DIGITS && digits.length() <= MAX_DIGITS;
        }
        return isNationalLength(digits, spec);
    }

    /** A number of the country's: international with its calling code, or national of its length. */
    public static boolean isPhoneValidForCountry(String phone, PhoneSpec spec, String countryCode) {
        if (spec == null || spec.getLocalCountry() == null || spec.getLocalCountry().getCallingCode() == null) {
            // Without a known calling code the country cannot be checked, so the generic check is
            // used instead.
            return isPhoneValid(phone, spec, countryCode);
        }
        String digits = digits(phone);
        String callingCode = digits(spec.getLocalCountry().getCallingCode());
        if (phone.trim().startsWith("+")) {
            // The digits after the calling code must meet the national length, so +49 followed by
            // 10 digits passes when the spec allows 10.
            return digits.startsWith(callingCode) && isNationalLength(digits.substring(callingCode.length()), spec);
        }
        return isNationalLength(digits, spec);
    }

    /** The number in international form when the country's calling code is known, else its digits. */
    public static String normalisePhoneNumber(String phone, PhoneSpec spec, String countryCode) {
        String digits = digits(phone);
        if (phone.trim().startsWith("+")) {
            return "+" + digits;
        }
        if (spec == null || spec.getLocalCountry() == null || spec.getLocalCountry().getCallingCode() == null) {
            return digits;
        }
        // One leading trunk 0 is dropped before the calling code is added: 030123 with calling
        // code 49 becomes +4930123.
        String national = digits.startsWith("0") ? digits.substring(1) : digits;
        return "+" + digits(spec.getLocalCountry().getCallingCode()) + national;
    }

    private static boolean isNationalLength(String digits, PhoneSpec spec) {
        String national = digits.startsWith("0") ? digits.substring(1) : digits;
        if (spec == null || spec.getMaxLength() == 0) {
            // A max length of 0 means no limits were given; then 4 to 15 national digits are
            // accepted.
            return national.length() >= MIN_DIGITS - 3 && national.length() <= MAX_DIGITS;
        }
        return national.length() >= spec.getMinLength() && national.length() <= spec.getMaxLength();
    }

    private static String digits(String phone) {
        // Everything but ASCII digits is removed, including the plus sign, so callers check the +
        // on the original text.
        return phone.replaceAll("[^0-9]", "");
    }
}
