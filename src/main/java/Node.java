/**
 * A linked record of five ints: a board tile of GameBoard (position x, y; kind letter in height,
 * amount in width, stop kind in value) or a saved history entry of PlayerState.
 */
final class Node
{
 int x;
 int y;
 int width;
 int height;
 int value;
 /**
  * Link to the next record in the same list.
  */
 Node next;
}
