/*
 * Holds IntSet items in a Vector of initial capacity 10; getItem casts the element at an index.
 */
import java.util.Vector;

public final class IntSetList {
     
    public Vector items = new Vector(10);
    
    public IntSetList() 
    {
        this(10);
    }
    
    private IntSetList(int capacity)
    {
    }

    public final IntSet getItem(int index)
    {
        return((IntSet)items.elementAt(index));
    
    }
    
}
