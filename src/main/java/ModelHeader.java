/**
 * Three values kept with the stage and saved with it.
 */
public final class ModelHeader {
    /**
     * Created with three entries for every header.
     */
    public int[] values = new int[3];
}
