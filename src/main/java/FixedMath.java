public final class FixedMath {
    /**
     * Converts to 16.16 fixed point. The second argument is ignored, and values beyond the 16-bit
     * range overflow.
     */
    public static int toFixed(final int value, final int unused) {
        Guard.check();
        final int result = value << 16;
        Guard.check();
        return result;
    }

    /**
     * One in 16.16 format, which is 1 << 16. The argument is ignored.
     */
    public static int fixedOne(final int unused) {
        Guard.check();
        final int result = 65536;
        Guard.check();
        return result;
    }

    public static int fixedZero() {
        Guard.check();
        final int result = 0;
        Guard.check();
        return result;
    }

    public static int fixedDivide(final int divisor, final int unused, final int dividend) {
        Guard.check();
        // Computes dividend / divisor in 16.16, with the shift done in long to avoid overflow. For
        // example, dividend = 1 and divisor = 4 gives 16384, which is 0.25. A zero divisor throws.
        final int result = (int)(((long)dividend << 16) / divisor);
        Guard.check();
        return result;
    }

    public static boolean equalsInt(final int a, final int b) {
        Guard.check();
        return b == a;
    }
}
