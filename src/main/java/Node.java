/** A linked record of five ints: a saved history entry or a queued action. */
final class Node
{
 int x;
 int y;
 int width;
 int height;
 int value;
 Node next;
}
