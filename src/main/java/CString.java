/**
 * Holds a zero-terminated byte string in a public array and builds, compares, trims and edits it
 * in place. The constructors and setInt go through setBytes, which allocates a fresh array with a
 * trailing zero. concat and insert instead grow the existing array through ensureCapacity. Lengths
 * come from ByteUtils.lengthUntilZero, so these methods look only at the bytes before the first
 * zero and ignore any spare capacity after it.
 */
public final class CString {
    public byte[] bytes;

    public CString() {
        // With length 0 the result is a one-byte array holding just the terminator.
        setBytes(new byte[] {0}, 0, 0);
    }

    public CString(byte b) {
        setInt(b);
    }

    public CString(CString other) {
        setBytes(other.bytes, 0, ByteUtils.lengthUntilZero(other.bytes));
    }

    public CString(CString other, int offset, int length) {
        setBytes(other.bytes, offset, length);
    }

    public CString(byte[] bytes) {
        setBytes(bytes, 0, ByteUtils.lengthUntilZero(bytes));
    }

    public CString(short s) {
        setInt(s);
    }

    public CString(int value) {
        setInt(value);
    }

    // Formats a 16.16 fixed-point value with two decimal digits
    public CString(int value, int fractionBits, int decimals) {
        // bytes is still null at this point, so this first append gives concat a terminated array
        // to extend.
        append(ByteUtils.toByteBuffer(""));
        Guard.check();
        boolean isNegative = value < 0;
        Guard.check();
        if (isNegative) {
            Guard.check();
            value = -value;
            Guard.check();
        }
        Guard.check();
        // Example: 3.5 is 229376; shifting right by 16 gives 3, and the low 16 bits leave a
        // fraction of 32768.
        int integerPart = value >> 16;
        int[] fractionalParts = new int[2];
        int fraction = value - (integerPart << 16);
        // Each decimal digit is the integer part of the remaining fraction times ten. 32768 * 10 =
        // 327680 gives digit 5 and leaves 0, so the second digit is 0 and the text reads 3.50;
        // digits are truncated, not rounded.
        int fractionalDigit = fraction * 10;
        fractionalParts[0] = fractionalDigit >> 16;
        fractionalDigit &= 0xFFFF;
        for (int i = 1; i < 2; i++) {
            fractionalDigit *= 10;
            fractionalParts[i] = fractionalDigit >> 16;
            fractionalDigit &= 0xFFFF;
        }
        CString integerStr = new CString();
        CString signStr = isNegative ? ByteUtils.toByteBuffer("-") : ByteUtils.toByteBuffer("");
        // The sign comes first, then the integer part, the point, and each fractional digit as its
        // own one-character string.
        concat(signStr);
        integerStr.setInt(integerPart);
        concat(integerStr);
        concat(ByteUtils.toByteBuffer("."));
        for (int i = 0; i < 2; i++) {
            CString partStr = new CString();
            partStr.setInt(fractionalParts[i]);
            concat(partStr);
        }
    }

    /**
     * The explicit zero terminates the one-character string, and a zero b yields an empty string.
     */
    public static CString fromByte(byte b) {
        byte[] bytes = new byte[2];
        bytes[0] = b;
        bytes[1] = 0;
        return new CString(bytes);
    }

    /**
     * Writes digits right to left into a 16-byte scratch buffer whose index 15 holds the
     * terminator, then copies from the first byte written. Example: -42 puts '2' at 14, '4' at 13
     * and '-' at 12, so setBytes copies 4 bytes starting at 12, the last being the terminator.
     */
    public final void setInt(int value) {
        byte[] buffer = new byte[16];
        boolean isNegative = false;
        if (value < 0) {
            isNegative = true;
            value = -value;
        }
        int pos = 15;
        buffer[pos] = 0;
        do {
            pos--;
            buffer[pos] = (byte) (48 + (value % 10));
            value /= 10;
        } while (value != 0);
        if (isNegative) {
            pos--;
            buffer[pos] = 45;
        }
        setBytes(buffer, pos, 16 - pos);
    }

    /**
     * Replaces the contents with length bytes from offset and forces a zero into the extra last
     * slot. Passing the array this object already holds leaves it unchanged, whatever offset and
     * length are.
     */
    public final void setBytes(byte[] bytes, int offset, int length) {
        if (this.bytes == bytes) {
            return;
        }
        this.bytes = null;
        this.bytes = new byte[length + 1];
        ByteUtils.copyUntilZero(this.bytes, bytes, 0, offset, length);
        this.bytes[this.bytes.length - 1] = 0;
    }

    public final int indexOf(CString other) {
        return ByteUtils.indexOfBytes(bytes, other.bytes);
    }

    public final boolean equals(Object o) {
        if (o instanceof CString) {
            return contentEquals((CString) o);
        }
        return false;
    }

    /**
     * Two strings are equal when they hold the same bytes up to their first zero; array size and
     * anything after the terminator do not count.
     */
    public final boolean contentEquals(CString other) {
        int length = ByteUtils.lengthUntilZero(bytes);
        if (ByteUtils.lengthUntilZero(other.bytes) != length) {
            return false;
        }
        byte[] otherBytes = other.bytes;
        for (int i = 0; i < length; i++) {
            if (bytes[i] != otherBytes[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces this text with a copy of other's text rather than adding to it; concat is the
     * method that adds to the end.
     */
    public final CString append(CString other) {
        byte[] terminatedBuffer = other.bytes;
        int length = ByteUtils.lengthUntilZero(other.bytes);
        setBytes(terminatedBuffer, 0, length);
        return this;
    }

    /**
     * Skips spaces, tabs, line feeds and carriage returns at both ends, then replaces the contents
     * with the part between. Example: "  ab " gives start 2 and end 3, so two bytes from index 2
     * remain. When every byte is whitespace, start reaches the length and the result is empty.
     */
    public final void trim() {
        int length = ByteUtils.lengthUntilZero(bytes);
        int start = 0;
        int end = length - 1;
        while (start < length) {
            byte c = bytes[start];
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            start++;
        }
        while (end > start) {
            byte c = bytes[end];
            if (c != 32 && c != 9 && c != 10 && c != 13) {
                break;
            }
            end--;
        }
        if (start > 0 || end < length - 1) {
            int len = end - start + 1;
            int currentLength = ByteUtils.lengthUntilZero(bytes);
            CString trimmed;
            if (start >= currentLength) {
                trimmed = new CString();
            } else {
                int available = currentLength - start;
                if (len < 0 || len > available) {
                    len = available;
                }
                trimmed = new CString(this, start, len);
            }
            append(trimmed);
        }
    }

    /**
     * Returns a new string holding this text followed by other's text; this object is left
     * unchanged.
     */
    public final CString copy(CString other) {
        byte[] otherBytes = other.bytes;
        CString result = new CString(bytes);
        result.assign(otherBytes);
        return result;
    }

    public final boolean isEmpty() {
        return bytes[0] == 0;
    }

    /**
     * Replaces maxLen bytes at pos with str. A shorter str is written and the leftover bytes are
     * removed, so "abcdef" with insert(1, "XY", 3) becomes "aXYef". A longer str overwrites maxLen
     * bytes and inserts the rest one byte at a time, shifting the tail right, so "abc" with
     * insert(1, "XYZ", 1) becomes "aXYZc".
     */
    public final void insert(int pos, CString str, int maxLen) {
        int strLen = ByteUtils.lengthUntilZero(str.bytes);
        if (strLen < maxLen) {
            for (int i = 0; i < strLen; i++) {
                bytes[pos + i] = str.bytes[i];
            }
            removeAt(pos + strLen, maxLen - strLen);
        } else {
            for (int i = 0; i < maxLen; i++) {
                bytes[pos + i] = str.bytes[i];
            }
            for (int i = maxLen; i < strLen; i++) {
                byte c = str.bytes[i];
                int index = pos + i;
                if (index <= ByteUtils.lengthUntilZero(bytes)) {
                    // This leaves room for one more byte plus the terminator, because the shift
                    // below writes up to index length + 1.
                    ensureCapacity(ByteUtils.lengthUntilZero(bytes) + 1);
                    for (int j = ByteUtils.lengthUntilZero(bytes) + 1; j > index; j--) {
                        bytes[j] = bytes[j - 1];
                    }
                    bytes[index] = c;
                }
            }
        }
    }

    /**
     * Shifts the bytes from pos + length left by length, copying through the terminator and
     * stopping after it; pos + length must not lie past the terminator.
     */
    private void removeAt(int pos, int length) {
        do {
            bytes[pos] = bytes[pos + length];
        } while (bytes[pos++] != 0);
    }

    public final void deleteCharAt(int index) {
        removeAt(index, 1);
    }

    /**
     * Adds bytes after the current text, copying length2 + 1 bytes so the terminator comes along.
     * Concatenating a string with its own array leaves it unchanged.
     */
    private CString assign(byte[] bytes) {
        if (this.bytes == bytes) {
            return this;
        }
        int length1 = ByteUtils.lengthUntilZero(this.bytes);
        int length2 = ByteUtils.lengthUntilZero(bytes);
        ensureCapacity(length1 + length2);
        ByteUtils.copyUntilZero(this.bytes, bytes, length1, 0, length2 + 1);
        return this;
    }

    /**
     * Grows to a multiple of 16 that holds capacity bytes plus a terminator; capacity 20 gives 32.
     * Only the bytes up to and including the terminator are carried over.
     */
    private void ensureCapacity(int capacity) {
        if (capacity + 1 > bytes.length) {
            byte[] oldBytes = bytes;
            bytes = new byte[(((capacity + 1) >> 4) + 1) << 4];
            for (int i = 0; (bytes[i] = oldBytes[i]) != 0; i++) {}
        }
    }

    public final CString concat(CString other) {
        return assign(other.bytes);
    }
}
