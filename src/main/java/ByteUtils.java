// ByteUtils
public final class ByteUtils
{
	/**
	 * Copies bytes one at a time up to maxLength and stops right after copying the first zero
	 * byte. If no zero appears within maxLength bytes, no terminator is written. For example,
	 * source "ab\0" with maxLength 5 copies three bytes.
	 */
	public static void copyUntilZero(byte[] destination, byte[] source, int offset, int startIndex, int maxLength)
	{
		for (int i = 0; i < maxLength; i++)
		{
			destination[offset + i] = source[startIndex + i];
			if (source[startIndex + i] == 0)
				return;
		}
	}

	/**
	 * Both arrays are read as zero-terminated strings. The match position in data is returned, 0
	 * if the needle starts with zero, or -1 once data's zero is reached before any match. Data
	 * must contain a zero byte for the scan to stop.
	 */
	public static int indexOfBytes(byte[] data, byte[] needle)
	{
		int offset = 0;

		if (needle[0] == 0)
			return offset;

		while (true)
		{
			while (true)
			{
				if (data[offset] == 0)
					return -1;
				if (data[offset] == needle[0])
					break;

				offset++;
			}

			int currentIndex = offset;
			int needleIndex = 0;

			while (true)
			{
				// Reaching the needle's terminator means every earlier needle byte matched. If
				// data hits its zero first, it differs from the nonzero needle byte and the match
				// breaks.
				if (needle[needleIndex] == 0)
					return offset;

				if (data[currentIndex++] == needle[needleIndex++])
					continue;

				break;
			}

			// After a failed partial match the search resumes one byte past the previous start, so
			// overlapping candidates are still tried.
			offset++;
		}
	}

	public static String toJavaString(CString buffer)
	{
		// Each byte becomes one char in the range 0 to 255, up to the first zero.
		int nullPos = lengthUntilZero(buffer.bytes);
		char[] chars = new char[nullPos];

		int sourceIndex = 0;
		for (int i = 0; i < nullPos; i++)
		{
			// The mask turns a negative byte such as -23 into 233 instead of a negative char code.
			int b = (int) (buffer.bytes[sourceIndex++]) & 255;
			chars[i] = (char) b;
		}
		return new String(chars);
	}

	/**
	 * Each char is written high byte first, so 'A' (0x0041) becomes 0x00, 0x41. The returned
	 * position is offset plus twice the text length.
	 */
	public static int writeUtf16(String text, byte[] bytes, int offset)
	{
		int pos = offset;
		int length = text.length();
		for (int i = 0; i < length; i++)
		{
			char ch = text.charAt(i);
			bytes[pos] = (byte) (ch >>> 8);
			bytes[pos + 1] = (byte) ch;
			pos += 2;
		}
		return pos;
	}

	public static CString toByteBuffer(String text)
	{
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < text.length(); i++)
		{
			// Only the low eight bits of each char are kept, and no zero terminator is appended.
			bytes[i] = (byte) text.charAt(i);
		}

		CString result = new CString();
		result.setBytes(bytes, 0, bytes.length);
		return result;
	}

	public static CString wrapBytes(byte[] data)
	{
		return new CString(data);
	}

	public static int lengthUntilZero(byte[] source)
	{
		int len = 0;
		// Throws ArrayIndexOutOfBoundsException if source holds no zero byte.
		while (source[len] != 0)
		{
			len++;
		}
		return len;
	}
}
