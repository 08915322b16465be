/**
 * Seven values of one slot of a level section, as the level data gives them.
 */
public final class Stats {
    /**
     * Fixed at seven entries, one for each value the level data gives.
     */
    public int[] values = new int[7];
}
