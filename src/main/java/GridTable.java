/**
 * Reads one value of a table of eight-short records, such as BlockData's blocks or CharMap's
 * glyphs.
 */
public final class GridTable {
    /**
     * Records are eight shorts long: index 2, column 5 reads samples[21]; column must stay 0 to 7.
     */
    public static short lookupGrid(int index, int column, short[] samples) {
        return samples[(index << 3) + column];
    }
}
