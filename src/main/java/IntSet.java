/**
 * A simple unique integer set backed by an array.
 * <p>
 * Only stores values not already present (unique set semantics).
 * The backing array starts with 20 elements and grows by 20 when full;
 * the id passed to the constructor is only stored (ActionTable
 * finds a set by it).
 * </p>
 */
public final class IntSet {
    public int[] values = null;
    public int count;
    public int id;

    public IntSet(int id) {
        this.id = id;
        // The array starts 20 long whatever the id is; addIfAbsent grows it. Unused slots
        // hold -1.
        values = new int[20];
        for (int i = 0; i < values.length; i++)
            values[i] = -1;
    }

    /**
     * Adds a value to the set if it is not already present.
     *
     * @param value integer to add
     */
    public final void addIfAbsent(int value) {
        boolean duplicate = false;
        // Only the first count slots are searched, so a value of -1 is still stored once.
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                duplicate = true;
                break;
            }
        }
        if (!duplicate && count == values.length) {
            int[] grown = new int[count + 20];
            for (int i = 0; i < grown.length; i++)
                grown[i] = i < count ? values[i] : -1;
            values = grown;
        }
        if (!duplicate)
            values[count++] = value;
    }
}
