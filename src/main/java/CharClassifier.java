/**
 * Maps one byte to an int of bit flags: zero, space, tab and a few other bytes give 14, carriage
 * return and newline give 30, 31 gives 32, and digits, ASCII letters, bytes 192-255 and all other
 * bytes each combine their own high bit with 128 and 4. The hasFlag helpers test single bits of
 * that value; for example, classify('7') is 1024|128|4 = 1156, so hasFlag4 is true and hasFlag2 is
 * false.
 */
public final class CharClassifier {

	public static int classify(byte c) {
		int ic = c & 0xFF;
		if (c == 0) {
			return 14;
		} else if (c == ' ' || c == '\u001d' || c == -83 || c == '\t') {
			return 14;
		} else if (c == '\r' || c == '\n' || c == '\r') {
			return 30;
		} else if (c == 31) {
			return 32;
		} else if (c == 13) {
			return 30;
		} else if (ic > 47 && ic <= 57) {
			return 1024 | 128 | 4;
		} else if (ic > 64 && ic <= 90) {
			return 512 | 128 | 4;
		} else if (ic > 96 && ic <= 122) {
			return 512 | 128 | 4;
		} else if (ic > 191 && ic <= 255) {
			return 512 | 128 | 4;
		} else {
			return 2048 | 128 | 4;
		}
	}

	public static boolean hasFlag4(int flags) {
		return (flags & 4) != 0;
	}

	public static boolean hasFlag2(int flags) {
		return (flags & 2) != 0;
	}

	public static boolean hasFlag32(int flags) {
		return (flags & 32) != 0;
	}

	public static boolean hasFlag8(int flags) {
		return (flags & 8) != 0;
	}

	public static boolean hasFlag16(int flags) {
		return (flags & 16) != 0;
	}
}
