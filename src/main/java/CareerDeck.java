import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Stores a singly linked list of cards as a count followed by one int per card.
 */
public final class CareerDeck extends Pile {
   /**
    * Overwrites count and head; the old list is dropped.
    */
   public final void readFrom(ByteArrayInputStream stream) {
      // Reads the head even when the count is zero, so the stream always has at least one value
      // after the count.
      this.count = StreamUtil.readInt(stream);
      this.head = CareerCard.create(StreamUtil.readInt(stream));
      ListNode node = this.head;

      for(int i = 1; i < this.count; ++i) {
         node.next = CareerCard.create(StreamUtil.readInt(stream));
         node = node.next;
      }

      // Terminates the list so writeTo stops after count nodes.
      node.next = null;
   }

   public final void writeTo(ByteArrayOutputStream stream) {
      // Two cards with slots 3 and 7 are written as 2, 3, 7.
      StreamUtil.writeInt(stream, this.count);

      // Writes every node up to null, so count must match the list length for readFrom to read it
      // back.
      for(ListNode node = (CareerCard)this.head; node != null; node = (CareerCard)node.next) {
         // Each card is saved as its slot alone and rebuilt by CareerCard.create on read.
         StreamUtil.writeInt(stream, node.slot);
      }

   }
}
