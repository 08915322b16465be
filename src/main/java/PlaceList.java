/*
 * Keeps EntryTable items in a Vector, with capacity ten when built through the public constructor.
 */
import java.util.Vector;

// PlaceList
public final class PlaceList
{
	public Vector items;

	public final EntryTable itemAt(int idx)
	{
		return (EntryTable) items.elementAt(idx);
	}

	private PlaceList(int initialCapacity)
	{
		items = new Vector(initialCapacity);
	}

	public PlaceList()
	{
		this(10);
	}
}
