/**
 * Holds twelve flags, all set to true on construction.
 */
public final class PlaceFlags {
    public boolean[] flags;

    public PlaceFlags() {
        this.flags = new boolean[12];
        for (int i = 0; i < 12; ++i) {
            this.flags[i] = true;
        }
    }
}
