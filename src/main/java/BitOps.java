public final class BitOps
{
    public static int extractBits(int packed, int mask, int offset)
    {
        // Extract value from the specified section

        int value = packed & mask;

        // Shift down to bit zero

        value >>>= offset;

        return (value);
    }
}
