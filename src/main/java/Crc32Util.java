/**
 * Computes the standard CRC-32 of a byte range. It builds the 256-entry table for the reflected
 * polynomial 0xEDB88320 on every call, starts from all ones, folds each byte in through the table,
 * and inverts the result.
 */
public final class Crc32Util {
    public static long crc32(final byte[] data, final int offset, final int length) {
        final long[] table = new long[256];
        for (int i = 0; i < 256; ++i) {
            long value = i;
            for (int j = 0; j < 8; ++j) {
                if ((value & 0x1L) != 0x0L) {
                    value = (0xEDB88320L ^ value >> 1);
                }
                else {
                    value >>= 1;
                }
            }
            table[i] = value;
        }
        long crc = 0xFFFFFFFFL;
        for (int k = offset; k < offset + length; ++k) {
            crc = (table[(int)(crc ^ data[k]) & 0xFF] ^ crc >> 8);
        }
        return crc ^ 0xFFFFFFFFL;
    }
}
