import java.util.Vector;

public final class ItemList4 {
     
    public Vector items = new Vector(10);
    
    public ItemList4() 
    {
        this(10);
    }
    
    private ItemList4(int capacity)
    {
    }

    public final IntSet getItem(int index)
    {
        return((IntSet)items.elementAt(index));
    
    }
    
}
