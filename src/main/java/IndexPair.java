/**
 * A row/column coordinate pair
 */
public final class IndexPair
{
    /**
     * Both fields start at -1 until a position is assigned.
     */
    public int row;
    public int column;

    public IndexPair()
    {
        row = -1;
        column = -1;
    }
}
