import java.util.Vector;

public final class ItemList3 {

	public Vector items;

	public final Sprite4 getItem(int index) {
		return (Sprite4) items.elementAt(index);
	}

	/**
	 * The Vector grows by increment when it is full.
	 */
	public ItemList3(int initialCapacity, int increment) {
		items = new Vector(initialCapacity, increment);
	}

	/**
	 * Starts empty and grows 32 elements at a time.
	 */
	public ItemList3() {
		this(0, 32);
	}
}
