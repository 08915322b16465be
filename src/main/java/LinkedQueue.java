// LinkedQueue
public final class LinkedQueue
{
	public StateNode tail;
	public StateNode head;
	public int		 size;

	/**
	 * Removes from the tail end, which links through nextNode toward head. An empty queue is left
	 * unchanged.
	 */
	public final void removeFirst()
	{
		if (tail == null)
			return;

		if (tail == head)
		{
			tail = null;
			head = null;
		} else
		{
			StateNode removed = tail;
			tail = tail.nextNode;
			removed.nextNode = null;
		}

		size--;
	}
}
