import java.util.Vector;

public final class PlaceEntryList
{
  public Vector items;

  /**
   * Throws if index is out of range, or if the element is not a PlaceEntry.
   */
  public final PlaceEntry itemAt(int index)
  {
    return (PlaceEntry) items.elementAt(index);
  }

  public PlaceEntryList()
  {
    // Starts with an initial capacity of 10, and the Vector grows past that as needed.
    this(10);
  }

  private PlaceEntryList(int size)
  {
    // The Vector starts empty; size is only its initial capacity.
    items = new Vector(size);
  }
}
