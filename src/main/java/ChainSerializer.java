import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The deck of spin-to-win, share-the-wealth and exemption cards, saved as the count and each card's kind. */
final class ChainSerializer extends Pile
{
 final void writeTo(ByteArrayOutputStream out)
 {
  StreamUtil.writeInt(out, count);
  for (ListNode n = head; n != null; n = n.next)
  {
   StreamUtil.writeInt(out, n.slot);
  }
 }

 final void readFrom(ByteArrayInputStream in)
 {
  // Existing cards are dropped; a count of 0 leaves an empty pile.
  int n = StreamUtil.readInt(in);
  head = null;
  count = 0;
  ListNode last = null;
  for (int i = 0; i < n; i++)
  {
   StwCard card = StwCard.create(StreamUtil.readInt(in));
   // Appending at the tail keeps the order writeTo wrote.
   if (last == null) head = card;
   else last.next = card;
   last = card;
   count++;
  }
 }
}
