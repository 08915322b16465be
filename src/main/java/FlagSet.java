/**
 * A set of 9 boolean flags.
 */
public final class FlagSet {
    public boolean[] enabled = new boolean[9];

    /** Initializes all 9 flags to enabled. */
    public FlagSet() {
        // All 9 flags start true.
        for (int i = 0; i < 9; i++)
            enabled[i] = true;
    }
}
