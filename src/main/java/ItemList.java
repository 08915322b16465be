import java.util.Vector;

public final class ItemList
{
  public Vector items;

  /**
   * Throws if index is out of range, or if the element is not a Slot2.
   */
  public final Slot2 itemAt(int index)
  {
    return (Slot2) items.elementAt(index);
  }

  public ItemList()
  {
    // Starts with an initial capacity of 10, and the Vector grows past that as needed.
    this(10);
  }

  private ItemList(int size)
  {
    items = new Vector(size);
  }
}
