import java.util.Random;

/**
 * Integer helpers, 16.16 fixed-point products and roots, and the shared random numbers.
 */
public final class MathUtil {
    private static final Random random = new Random();

    /**
     * Integer.MIN_VALUE has no positive counterpart, so abs returns it unchanged and still
     * negative.
     */
    public static int abs(int a) {
        return a < 0 ? -a : a;
    }

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /**
     * Remainder in 0..b-1 for a positive b, also for a negative a: -1 mod 5 is 4.
     */
    public static int positiveMod(int a, int b) {
        int r = a % b;
        return r < 0 ? r + b : r;
    }

    public static void setSeed(int seed) {
        random.setSeed(seed);
    }

    /**
     * A random value from 0 to Integer.MAX_VALUE, so a remainder taken from it is never negative.
     */
    public static int nextRandom() {
        return random.nextInt() >>> 1;
    }

    /**
     * A random value from low to high, both included.
     */
    public static int rollDie(int low, int high) {
        // The range size high - low + 1 must be positive; e.g. rollDie(1, 6) gives 1 plus a
        // remainder 0..5, so 1 to 6.
        return low + nextRandom() % (high - low + 1);
    }

    public static int mul(int a, int b) {
        // The long product keeps the 64-bit intermediate; e.g. 1.5 (0x18000) times 2.0 (0x20000)
        // is 0x300000000 >> 16 = 0x30000, 3.0.
        return (int) ((long) a * b >> 16);
    }

    /**
     * Square root of a non-negative 16.16 value, in 16.16, rounded down.
     */
    public static int sqrt(int a) {
        // The integer root of a * 65536 is the 16.16 root; e.g. 4.0 (0x40000) gives n = 2^34, root
        // 2^17 = 0x20000, 2.0.
        long n = (long) a << 16;
        long root = 0;
        long bit = 1L << 62;
        // Start from the highest power of four not above n.
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= root + bit) {
                n -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }
}
