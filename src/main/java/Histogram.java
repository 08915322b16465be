/** A count plus two parallel int arrays with an initial capacity of 4. */
public final class Histogram {
	public int size;
	/**
	 * Both arrays start with room for 4 entries, while size starts at 0.
	 */
	public int[] keys = new int[4];
	public int[] counts = new int[4];
}
