/*
 * Turns bytes into lowercase hex text, two digits per byte.
 */
package app.util;

public final class HexUtils {
	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String toHex(byte[] bytes) {
		char[] hex = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign bits, so byte -1 gives "ff".
			hex[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			hex[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(hex);
	}
}
