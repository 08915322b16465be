import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Stores a singly linked list of cards as a count followed by one int per card.
 */
public final class NodeListCodec extends Pile {
   public final void readFrom(ByteArrayInputStream stream) {
      // Reads the head even when the count is zero, so the stream always has at least one value
      // after the count.
      this.count = StreamUtil.readInt(stream);
      int value;
      this.head = CareerCard.create(value = StreamUtil.readInt(stream));
      ListNode node = (CareerCard)this.head;

      for(int i = 1; i < this.count; ++i) {
         int value2;
         node.next = CareerCard.create(value2 = StreamUtil.readInt(stream));
         node = (CareerCard)node.next;
      }

      // Terminates the list so encode stops after count nodes.
      node.next = null;
   }

   public final void writeTo(ByteArrayOutputStream stream) {
      StreamUtil.writeInt(stream, this.count);

      // Writes every node up to null, so count must match the list length for decode to read it
      // back.
      for(ListNode node = (CareerCard)this.head; node != null; node = (CareerCard)node.next) {
         StreamUtil.writeInt(stream, ((CareerCard)node).slot);
      }

   }
}
