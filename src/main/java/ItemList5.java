import java.util.Vector;

// ItemList5
public final class ItemList5
{
	/**
	 * Holds EntryTable elements; itemAt casts without checking the type.
	 */
	public Vector items;

	public final EntryTable itemAt(int idx)
	{
		return (EntryTable) items.elementAt(idx);
	}

	private ItemList5(int initialCapacity)
	{
		items = new Vector(initialCapacity);
	}

	public ItemList5()
	{
		// Starts with room for ten items.
		this(10);
	}
}
