/**
 * Links a slot to its owning network; construction sets limit to 100 and creates a new
 * GrowList(4,2) for list.
 */
public final class NodeSlot
{
  public Network owner;
  public int flags;
  public Connection node;

  public GrowList list;

  public int slotIndex;

  public int limit;
  
  public NodeSlot(Network owner, int index)
  {
    this.owner     = owner;
    this.limit     = 100;
    this.list = new GrowList(4,2);
  }
}
