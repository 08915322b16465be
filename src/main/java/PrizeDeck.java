import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The deck of reward tiles, saved as the count and each tile's amount from the top. */
final class PrizeDeck extends Pile
{
 final void writeTo(ByteArrayOutputStream out)
 {
  // count must equal the list length, because readFrom reads exactly that many amounts back.
  StreamUtil.writeInt(out, count);
  for (ListNode n = head; n != null; n = n.next)
  {
   StreamUtil.writeInt(out, ((RandomReward) n).amount);
  }
 }

 final void readFrom(ByteArrayInputStream in)
 {
  int n = StreamUtil.readInt(in);
  head = null;
  count = 0;
  RandomReward last = null;
  for (int i = 0; i < n; i++)
  {
   RandomReward tile = new RandomReward(StreamUtil.readInt(in), null);
   // Appending at the tail keeps the saved top-to-bottom order.
   if (last == null) head = tile;
   else last.next = tile;
   last = tile;
   count++;
  }
 }
}
