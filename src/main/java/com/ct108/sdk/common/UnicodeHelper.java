package com.ct108.sdk.common;

/**
 * Text encoding checks.
 */
public class UnicodeHelper {

	/**
	 * True when the bytes are well-formed UTF-8: no stray continuation bytes, no truncated, overlong
	 * or surrogate sequences, nothing above U+10FFFF.
	 */
	public static boolean isUTF8(byte[] bytes) {
		// null is rejected, while an empty array counts as valid.
		if (bytes == null) {
			return false;
		}
		int i = 0;
		while (i < bytes.length) {
			int b = bytes[i] & 0xFF;
			int more;
			int min;
			int cp;
			if (b < 0x80) {
				i++;
				continue;
			} else if (b >= 0xC2 && b <= 0xDF) {
				more = 1;
				min = 0x80;
				cp = b & 0x1F;
			} else if (b >= 0xE0 && b <= 0xEF) {
				more = 2;
				min = 0x800;
				cp = b & 0x0F;
			} else if (b >= 0xF0 && b <= 0xF4) {
				// Leads above F4 could only encode values beyond U+10FFFF.
				more = 3;
				min = 0x10000;
				cp = b & 0x07;
			} else {
				return false;
			}
			// The whole sequence must fit; for example, a three-byte lead at the last-but-one byte
			// fails.
			if (i + more >= bytes.length) {
				return false;
			}
			for (int k = 1; k <= more; k++) {
				int c = bytes[i + k] & 0xFF;
				if ((c & 0xC0) != 0x80) {
					return false;
				}
				cp = (cp << 6) | (c & 0x3F);
			}
			// E0 80 80 decodes to 0, below 0x800, so it is overlong; ED A0 80 gives 0xD800, a
			// surrogate.
			if (cp < min || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF)) {
				return false;
			}
			i += more + 1;
		}
		return true;
	}
}
