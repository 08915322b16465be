public final class FixedMath {
    /**
     * Converts to 16.16 fixed point. n2 is ignored, and values beyond the 16-bit range overflow.
     */
    public static int toFixed(final int n, final int n2) {
        Guard.check();
        final int result = n << 16;
        Guard.check();
        return result;
    }

    /**
     * One in 16.16 format, which is 1 << 16. The argument is ignored.
     */
    public static int fixedOne(final int n) {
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

    public static int fixedDivide(final int n, final int n2, final int n3) {
        Guard.check();
        // Computes n3 / n in 16.16, with the shift done in long to avoid overflow. For example, n3
        // = 1 and n = 4 gives 16384, which is 0.25. A zero n throws.
        final int result = (int)(((long)n3 << 16) / n);
        Guard.check();
        return result;
    }

    public static boolean equalsInt(final int n, final int n2) {
        Guard.check();
        return n2 == n;
    }
}
