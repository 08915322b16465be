/*
 * Wraps a Vector of SlotTable2 entries, ten slots by default, cast back on read.
 */
import java.util.Vector;

public final class ItemVector {
	public Vector items;

	public ItemVector() {
		this(10);
	}

	public ItemVector(int capacity) {
		this.items = new Vector(capacity);
	}

	public final SlotTable2 getItem(int index) {
		return (SlotTable2) this.items.elementAt(index);
	}
}
