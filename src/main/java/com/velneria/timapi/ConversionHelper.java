package com.velneria.timapi;

/**
 * A helper which allows to convert a hex byte array to a string and vice versa.
 */
public class ConversionHelper {

	/**
	 * Convert a byte array to its hex string representation.
	 * 
	 * @param b
	 *            Byte array with data.
	 * @return The string representation.
	 */
	static public String byteToHexString(byte[] b) {
		StringBuilder s = new StringBuilder();
		int n;

		for (byte hData : b) {

			// Masking before the shift keeps the sign of negative bytes out. For example, byte -1
			// (0xFF) gives nibbles 15 and 15, so "FF". Output is upper case, two characters per
			// byte, and an empty array gives "".
			n = (hData & 0xF0) >> 4;
			if (n < 10) {
				n = n + '0';
				s.append((char) n);
			} else {
				n = n - 10;
				s.append((char) (n + 'A'));
			}

			n = hData & 0x0F;
			if (n < 10) {
				n = n + '0';
				s.append((char) n);
			} else {
				n = n - 10;
				s.append((char) (n + 'A'));
			}
		}
		return s.toString();

	}

	/**
	 * Convert a byte array into its hex string representation. In case it is a null pointer return an empty
	 * string.
	 * 
	 * @param b
	 *            Byte array with data.
	 * @return The string representation.
	 */
	static public String byteOrNullToHexString(byte[] b) {
		if (b == null) {
			return "";
		} else {
			return byteToHexString(b);
		}
	}

	/**
	 * Convert a string to its byte array representation.
	 * 
	 * @param hex
	 *            hex string.
	 * @return The byte array representation.
	 */
	static public byte[] hexStringToByte(String hex) {
		int nibble;
		int loop;

		// A null string throws NullPointerException here.
		int len = hex.length();

		byte[] res = new byte[len / 2];

		for (loop = 0; loop < (len / 2); loop++) {
			res[loop] = 0;
		}

		// The first character of each pair fills the high half of the byte. For example, "1A"
		// gives 0x10 | 0x0A = 26. Characters outside 0-9, a-f and A-F add nothing but still use a
		// nibble position, so "1G" gives 0x10.
		nibble = 4;

		loop = 0;
		for (int index = 0; index < len; index++) {

			char value = hex.charAt(index);
			if ((value >= '0') && (value <= '9')) {
				res[loop] |= ((value - '0') & 0xFF) << nibble;
			} else if ((value >= 'a') && (value <= 'f')) {
				res[loop] |= (((value - 'a') + 10) & 0xFF) << nibble;
			} else if ((value >= 'A') && (value <= 'F')) {
				res[loop] |= (((value - 'A') + 10) & 0xFF) << nibble;
			}

			if (nibble == 4) {
				nibble = 0;
			} else {
				loop++;
				nibble = 4;
			}
		}

		return res;
	}
}
