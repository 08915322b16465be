/**
 * Eight values of one of a level section's two ranges, as the level data gives them.
 */
public final class Bounds {
    /**
     * Always eight slots; entries stay 0 until the level data fills them.
     */
    public int[] values = new int[8];
}
