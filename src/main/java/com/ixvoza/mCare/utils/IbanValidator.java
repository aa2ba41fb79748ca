package com.ixvoza.mCare.utils;

import java.math.BigInteger;
import java.util.Locale;

public class IbanValidator {

	static final BigInteger MODULUS_97 = new BigInteger("97");

	/**
	 * Evaluates the validity of an IBAN checksum, according to ISO 7064 (mod 97-10)
	 *
	 * @param iban a given IBAN SubnumericIdentifier.
	 * @return true if checksum is valid, false if invalid
	 */
	public static boolean hasValidIbanChecksum(String iban) {
		boolean result = false;

		// The rule of at least 4 characters guards the rearranging. The 15 to 34 limit applies
		// after whitespace is removed.
		if (iban != null && iban.length() >= 4) {
			// removes whitespaces and converts to upper case
			iban = iban.replaceAll("\\s", "").toUpperCase(Locale.ROOT);

			// set length boundaries
			if (iban.length() >= 15 && iban.length() <= 34 ) {
				// rearrange
				iban = iban.substring(4) + iban.substring(0, 4);

				// After the first four characters move to the end, each letter becomes two digits
				// (A=10 ... Z=35). Any character without a non-negative numeric value rejects the
				// IBAN.
				StringBuilder sb = new StringBuilder();

				// performs conversion to numeric
				for (int i = 0; i < iban.length(); i++) {
					int e = Character.getNumericValue(iban.charAt(i));

					// only alphanumeric characters are valid for IBAN
					if (e > -1) {
						sb.append(e);
					} else {
						return false;
					}
				}

				BigInteger n = new BigInteger(sb.toString());

				// Under mod 97-10, a valid IBAN leaves remainder 1.
				result = n.mod(MODULUS_97).intValue() == 1;
			}
		}

		return result;
	}

	/**
	 * Evaluates the validity of an IBAN, specifically for Portugal.
	 * Limited to 25 characters, excluding whitespace.
	 *
	 * @param iban a given IBAN SubnumericIdentifier.
	 * @return true if valid, false if invalid
	 */
	public static boolean isValidPortugueseIban(String iban) {
		// The length must be exactly 25 after whitespace is removed. The country code itself is
		// not checked.
		return iban != null && iban.replaceAll("\\s", "").length() == 25 && hasValidIbanChecksum(iban);
	}
}
