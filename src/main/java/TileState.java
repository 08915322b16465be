/**
 * Holds a tile's enabled flag, kind (19 until set), index and its own copy of the first four
 * entries of the given values array, which must hold at least four.
 */
public class TileState
{
	public void enable(int unused)
	{
		this.enabled = true;
	}

	public void disable()
	{
		this.enabled = false;
	}

	public final void setData(int kind, int[] values, int unused, int index)
	{
		this.kind = kind;
		this.values = new int[4];
		this.size = 4;
		this.index = index;
		for (int i = 0; i < 4; i++)
		{
			this.values[i] = values[i];
		}
	}

	public boolean enabled;
	public int kind;
	public int[] values;
	public int index;
	public int size;

	public TileState()
	{
		this.values = null;
		this.kind = 19;
	}
}
