import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Linked list of nodes, serialized as a count followed by each node's type id. */
public final class CollegeCareerDeck extends Pile {

	/** Creates an empty node list. */
	public CollegeCareerDeck() {
	}

	/** Populates the list from a serialized byte stream. */
	public final void readFrom(ByteArrayInputStream input) {
		// The first node is read even when the count is 0 or less, so a stream always holds at
		// least one type id.
		this.count = StreamUtil.readInt(input);

		int type = StreamUtil.readInt(input);
		ListNode current = this.head = CareerCard.create(type);

		for (int i = 1; i < this.count; i++) {
			type = StreamUtil.readInt(input);
			current.next = CareerCard.create(type);
			current = current.next;
		}
		// Ends the list at the last node read; with a count of 1 or less only the head exists.
		current.next = null;
	}

	/** Serializes all node types to the given output stream. */
	public final void writeTo(ByteArrayOutputStream output) {
		// The stored count is written, not recounted, so it must equal the number of nodes for
		// readFrom to rebuild the same list.
		StreamUtil.writeInt(output, this.count);

		// Each node must be a CareerCard or the cast fails; the written slot is the type read back
		// by readFrom.
		for (ListNode current = (CareerCard) head; current != null; current = (CareerCard) current.next) {
			StreamUtil.writeInt(output, current.slot);
		}
	}
}
