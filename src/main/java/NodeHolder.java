/** Holds a reference to one list node. */
public final class NodeHolder {

	/** The referenced node. */
	ListNode node;

	/** Creates a holder for the given node. */
	public NodeHolder(ListNode node) {
		// The node may be null, and isEmpty then reports true.
		this.node = node;
	}

	/** Returns true if this holder has no node set. */
	public final boolean isEmpty() {
		return node == null;
	}
}
