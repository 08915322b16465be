/** A deck: a singly linked stack of cards, drawn from the head. */
class Pile
{
 ListNode head;
 int count;

 /** Puts a card on top of the deck. */
 final void push(ListNode card)
 {
  // The card's old next link is overwritten, so a card must not still sit in another pile.
  card.next = head;
  head = card;
  count++;
 }

 /** Takes the top card off the deck; null when the deck is empty. */
 final ListNode draw()
 {
  ListNode card = head;
  if (card == null) return null;
  head = card.next;
  // The taken card is unlinked so it holds no reference into the rest of the deck.
  card.next = null;
  count--;
  return card;
 }

 final boolean isEmpty()
 {
  return head == null;
 }
}
