package com.ixvoza.mCare.utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each validator rejects input that StringUtils.isEmpty reports as empty before any pattern is
 * applied. String.matches must match the whole string.
 */
public final class ValidationUtils {
	// =============================================================================
	// Private methods
	// =============================================================================

	private static boolean hasValidNifChecksum(String nif) {
		// Callers must pass nine ASCII digits. All zeros would pass the checksum (sum 0, check
		// digit 11 becomes 0), so it is rejected explicitly.
		if (nif.equalsIgnoreCase("000000000")) {
			return false;
		}

		int sum = 0;

		// The first eight digits are weighted 9 down to 2. For "123456789" the sum is 156, 156 %
		// 11 = 2, 11 - 2 = 9, which matches the last digit.
		for (int i = 0; i < 8; i++) {
			sum += (nif.charAt(i) - '0') * (9 - i);
		}

		int checkDigit = 11 - sum % 11;

		// Remainders 0 and 1 give 11 and 10, and both map to check digit 0.
		if (checkDigit >= 10) {
			checkDigit = 0;
		}

		return (checkDigit == nif.charAt(8) - '0');
	}

	// =============================================================================
	// Public methods
	// =============================================================================

	/**
	 * Infers password strength from a password
	 *
	 * @param password - the password to evaluate
	 * @return Integer value according to strength:
	 *         - 0 - empty
	 *         - 1 - weak
	 *         - 2 - fair
	 *         - 3 - strong
	 *         - 4 - very strong
	 */
	public static int getPasswordStrength(String password) {
		int strength = 0;
		int length = password.length();

		// Order matters. Any password of 1 to 7 characters is weak whatever it contains, and an
		// empty one matches no branch and stays 0. Examples: "abcdefgh" is 2, "abcdefgH" is 3,
		// "abcdefH!" is 4.
		if (length > 0 && length < 8) {
			strength = 1;
		} else if (password.matches(".*[A-Z].*") && password.matches(".*[@\\-_+/\\\\#$)%!?:.(){}\\[\\]^~].*")) {
			strength = 4;
		} else if (password.matches(".*[A-Z].*")) {
			strength = 3;
		} else if (length >= 8) {
			strength = 2;
		}

		return strength;
	}

	/**
	 * Validates input for empty strings
	 *
	 * @param it            The string to inspect
	 * @return True if input is not empty; otherwise, false.
	 */
	public static boolean hasInputTextContent(String it) {
		return !StringUtils.isEmpty(it);
	}

	/**
	 * Validates a 9 digit account number starting with "3"
	 *
	 * @return True if valid; otherwise, false.
	 */
	public static boolean isValidAccountNumber(String accountNumber) {
		return !StringUtils.isEmpty(accountNumber) && accountNumber.matches("[3][0-9]{8}$");
	}

	public static boolean isValidAccountNumberOrFixedService(String accountNumber) {
		return !StringUtils.isEmpty(accountNumber) && accountNumber.matches("[31][0-9]{8}$");
	}

	/**
	 * Validates an 8 digit CC number
	 */
	public static boolean isValidCC(String cc) {
		return !StringUtils.isEmpty(cc) && cc.matches("[0-9]{8}$");
	}

	/**
	 * First Name and Last Name both in caps
	 * @return True if the string only contains capitalized letters and accented equivalents and spaces
	 */
    public static boolean isValidCapsizedName(String caps) {
        return !StringUtils.isEmpty(caps) && !caps.matches(".*\\d+.*") && caps.matches("[A-ZÀ-ÖÙ-Ÿ\\s&&[\\p{Lu}\\s]]+");
    }

	/**
	 * Email address
	 * @return True if looks like email address
	 */
	public static boolean isValidEmailAddress(String emailAddress) {
		return !StringUtils.isEmpty(emailAddress) && emailAddress.matches("[^@]+@[A-Za-z0-9.-]+\\.[A-Za-z]+");
	}

	/**
	 * First Name and Last Name
	 * @return True if the string contains two non-empty words of letters separated by a single space
	 */
    public static boolean isValidFirstAndLastName(String name) {
        // There must be exactly one space between two words of letters, so "Ana Maria Silva" and
        // hyphenated names fail.
        return !StringUtils.isEmpty(name) &&
            name.matches("[a-zA-Zà-öù-ÿÀ-ÖÙ-öø-Ÿ]+ [a-zA-Zà-öù-ÿÀ-ÖÙ-öø-Ÿ]+");
    }

	/**
	 * First Name
	 * @return True if the string is not empty and contains no digits
	 */
	public static boolean isValidFirstName(String firstName) {
		return !StringUtils.isEmpty(firstName) && !firstName.matches(".*\\d+.*");
	}

	/**
	 * Validates a number starting with "1"
	 *
	 * @return True if valid; otherwise, false.
	 */
	public static boolean isValidFixedServiceNumber(String number) {
		// Only the first character is tested.
		return !StringUtils.isEmpty(number) && (number.substring(0, 1).equalsIgnoreCase("1"));
	}

	/**
	 * Validates a individual NIF
	 *
	 * @param nif - nif number
	 */
	public static boolean isValidIndividualNif(String nif) {
		// An individual NIF must start with 1 or 2 and pass the checksum. isValidNif allows any
		// first digit, and isValidSimpleNif checks only the format.
		return !StringUtils.isEmpty(nif) && nif.matches("[1-2][0-9]{8}$") && hasValidNifChecksum(nif);
	}

	/**
	 * Validates an International Phone Number Validate a phone number, which can
	 * contain the '+' prefix or '00' prefix, or no prefix at all
	 *
	 * @param phoneNumber
	 *            phone number
	 */
	public static boolean isValidInternationalPhoneNumber(String phoneNumber, boolean isPartial) {
		boolean result = false;

		// In partial mode, hitEnd accepts input that ran out while still matchable, such as "+35"
		// while typing, but not "12a". Empty input returns isPartial.
		Pattern mPattern = Pattern.compile("^(\\+|00)?[0-9]{7,}$");

		if (!StringUtils.isEmpty(phoneNumber)) {
			Matcher m = mPattern.matcher(phoneNumber);
			result = !StringUtils.isEmpty(phoneNumber) && (m.matches() || (isPartial && m.hitEnd()));
			return result;
		} else {
			return isPartial;
		}
	}

	/**
	 * Validates an Email Address or phone number
	 *
	 * @param username
	 *            input string
	 */
	public static boolean isValidLoginUsername(String username) {
		boolean result;

		String emailPattern = "(^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";
		// A username is either an email address or nine digits starting with 9.
		result = !StringUtils.isEmpty(username) && (username.matches(emailPattern) || username.matches("(^9[0-9]{8})"));

		return result;
	}

	/**
	 * Validates the format of a mobile number, regardless of country code.
	 *
	 * @param mobileNumber
	 *            input string
	 * @return true if valid, otherwish false
	 */
	public static boolean isValidMobileNumber(String mobileNumber) {
		return isValidMobileNumber(mobileNumber, false);
	}

	/**
	 * Validate a NIF
	 *
	 * @param nif - NIF number
	 */
	public static boolean isValidNif(String nif) {
		return !StringUtils.isEmpty(nif) && nif.matches("[0-9]{9}$") && hasValidNifChecksum(nif);
	}

	/**
	 * Validates a Password, matching a pattern of 8 characters min. containing A-Z | a-z | 0-9 | _
	 * and special chars @ - _ + / \ # $ % ! ? : . ( ) { } [ ] ^ ~
	 *
	 * @return True if valid; otherwise, false.
	 */
	public static boolean isValidPassword(String password) {
		// \w covers letters, digits and underscore. Any other character, including a space, fails.
		return !StringUtils.isEmpty(password) && password.matches("[\\w@\\-_+/\\\\#$%!?:.(){}\\[\\]^~]{8,}");
	}

	/**
	 * Confirm that a given postal code complies
	 * with the ^\d{3}$ format.
	 *
	 * @param postCode - postal code
	 */
	public static boolean isValidPostalCode3(String postCode) {
		return !StringUtils.isEmpty(postCode) && postCode.matches("[0-9]{3}$");
	}

	/**
	 * Confirm that a given postal code complies
	 * with the ^\d{4}$ format.
	 *
	 * @param postCode - postal code
	 */
	public static boolean isValidPostalCode4(String postCode) {
		return !StringUtils.isEmpty(postCode) && postCode.matches("[0-9]{4}$");
	}

	/**
	 * Validates the format of a portuguese mobile number, considering the default pt
	 * prefix.
	 *
	 * @param mobileNumber
	 *            input string
	 * @return true if valid, otherwish false
	 */
	public static boolean isValidPtMobileNumber(String mobileNumber) {
		return isValidPtMobileNumber(mobileNumber, false);
	}

	public static boolean isValidPtMobileNumberOrAccountNumber(String phoneAccount) {

		return isValidPtMobileNumber(phoneAccount) || isValidAccountNumber(phoneAccount);
	}

	/**
	 * Validates SMS challenge code
	 */
	public static boolean isValidSMSCode6(String code) {
		return !StringUtils.isEmpty(code) && code.matches("[0-9]{6}$");
	}

	/**
	 * Validate a Individual or Employer entity NIF
	 *
	 * @param nif - NIF number
	 */
	public static boolean isValidSimpleNif(String nif) {
		return !StringUtils.isEmpty(nif) && nif.matches("[0-9]{9}$");
	}

	public static boolean isValidYear(String year) {
		// The year must be 19xx or 20xx and not later than the device's current year.
		return !StringUtils.isEmpty(year)
				&& year.matches("^(19|20)\\d{2}$")
				&& Integer.parseInt(year) <= Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Only digits, '#', '*' and '+' are kept, so "+351 912-345-678" becomes "+351912345678". Empty
	 * input is returned unchanged.
	 */
	public static String sanitizePhoneNumber(String phoneNumber) {
		String result;
		if (!StringUtils.isEmpty(phoneNumber)) {

			result = "";
			for (int i = 0; i < phoneNumber.length(); i++) {
				char c = phoneNumber.charAt(i);
				if (Character.isDigit(c) || c == '#' || c == '*' || c == '+') {
					result += c;
				}
			}
		} else {
			result = phoneNumber;
		}

		return result;
	}

	/**
	 * Validates and removes prefixes, if any from a portuguese mobile phone
	 *
	 * @param mobileNumber
	 *            input string
	 * @return the phone number without any prefixes
	 */
	public static String sanitizePhoneNumberToPTNational(String mobileNumber) {
		String result = sanitizePhoneNumber(mobileNumber);

		if (!StringUtils.isEmpty(result)) {
			// remove any prefixes
			if (result.startsWith("+351") || result.startsWith("00351")) {
				// startsWith has already confirmed the prefix, so the first "351" is the prefix.
				// For example, "00351912345678" has index 2 and gives "912345678".
				int index = result.indexOf("351");
				result = result.substring(index + 3);
			}
		}

		return result;
	}

	/**
	 * Validates the format of a mobile number, regardless of country code.
	 *
	 * @param mobileNumber
	 *            input string
	 * @param isPartial
	 *            boolean indicating if partial results should be returned
	 * @return true if valid, otherwish false
	 */
	public static boolean isValidMobileNumber(String mobileNumber, boolean isPartial) {
		boolean result;

		Pattern mPattern = Pattern.compile("[9]{1}[1236]{1}[0-9]{7}$");

		if (!StringUtils.isEmpty(mobileNumber)) {
			Matcher m = mPattern.matcher(mobileNumber);
			result = !StringUtils.isEmpty(mobileNumber) && (m.matches() || (isPartial && m.hitEnd()));
			return result;
		} else {
			return isPartial;
		}
	}

	/**
	 * Validates a portuguese mobile phone number, considering the default pt prefix.
	 *
	 * @param mobileNumber
	 *            input string
	 * @param isPartial
	 *            if true, will return true if the input is incomplete
	 * @return true if valid, otherwish false
	 */
	public static boolean isValidPtMobileNumber(String mobileNumber, boolean isPartial) {
		// The optional +351 or 00351 prefix is allowed, so "+351912345678" and "912345678" both
		// match. Partial mode works as in isValidInternationalPhoneNumber.
		Pattern mPattern = Pattern.compile("^(\\+351|00351)?[9]{1}[1236]{1}[0-9]{7}$");

		boolean result;

		if (!StringUtils.isEmpty(mobileNumber)) {
			Matcher m = mPattern.matcher(mobileNumber);
			result = !StringUtils.isEmpty(mobileNumber) && (m.matches() || (isPartial && m.hitEnd()));
			return result;
		} else {
			return isPartial;
		}
	}
}
