/**
 * The check call placed around stream reads and fixed-point steps; it checks nothing in this build.
 */
public final class Guard {
    /**
     * Returns at once, so calls to it never change what the caller does.
     */
    public static void check() {
    }
}
