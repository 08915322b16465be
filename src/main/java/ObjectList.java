/**
 * Keeps objects in an array that grows by a fixed step rather than by doubling. add appends at
 * index count and resizes when the array is full, get reads a slot without checking it against
 * count, and clear empties every slot but keeps the capacity.
 */
final class ObjectList
{
    private Object[] items;
    private int capacity;
    private int count;
    // number of slots added when resizing
    private int growStep;

    public ObjectList()
    {
        init(8, 16);
    }

    public ObjectList(int initialCapacity, int growBy)
    {
        init(16, 8);
    }

    private void init(int cap, int step)
    {
        growStep = step;
        resize(cap);
        count = 0;
    }

    public final void clear()
    {
        for (int i = 0; i < capacity; i++)
        {
            items[i] = null;
        }

        count = 0;
    }

    public final void add(Object item)
    {
        // With the default capacity 8 and step 16, the ninth add finds 8 < 9 and grows the array
        // to 24.
        if (capacity < count + 1)
        {
            resize(capacity + growStep);
        }

        items[count] = item;
        count++;
    }

    public final int size()
    {
        return count;
    }

    public final Object get(int index)
    {
        return items[index];
    }

    private void resize(int newCapacity)
    {
        Object[] newArray = new Object[newCapacity];

        if (items != null)
        {
            System.arraycopy(items, 0, newArray, 0, count);
        }

        items = newArray;
        capacity = newCapacity;
    }
}
