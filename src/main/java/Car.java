/**
 * A player's car on the board: the tile it stands on, its way from tile to tile and the 16 frames
 * (one per heading, clockwise from north) it is drawn with. The board moves it; update runs the
 * drive between two tiles.
 */
final class Car
{
 /** The player who drives this car. */
 PlayerState owner;
 private boolean active;

 private Picture[] frames;
 private Picture[] startFrames;
 private Picture[] stopFrames;

 /** The tile the car stands on or drives to, and the tile it left; null before the start. */
 private Node tile;
 private Node from;
 /** 0 to 256 along the way from "from" to "tile". */
 private int progress = 256;
 private int heading = 4;

 /** True for the college path at the fork of the start. */
 boolean college;

 private static final int TILE_MS = 220;

 final void setActive(boolean on)
 {
  active = on;
 }

 final void register(PlayerState player)
 {
  owner = player;
 }

 final void setFrames(Picture[] normal, Picture[] start, Picture[] stop)
 {
  frames = normal;
  startFrames = start;
  stopFrames = stop;
 }

 /** Puts the car on a tile at once. */
 final void place(Node at)
 {
  tile = at;
  from = null;
  progress = 256;
 }

 /** Starts the drive to the next tile. */
 final void driveTo(Node next)
 {
  from = tile;
  tile = next;
  progress = 0;
  // With no tile before, the heading is kept and x() and y() show the car on next at once.
  if (from != null)
  {
   heading = headingOf(next.x - from.x, next.y - from.y);
  }
 }

 /** Drives on by frameMs milliseconds. */
 final void update(int frameMs)
 {
  // An inactive car stays where it is, even mid-way.
  if (!active || progress >= 256) return;
  // At 55 ms a frame each call adds 64, so one tile takes 220 ms.
  progress += frameMs * 256 / TILE_MS;
  if (progress > 256) progress = 256;
 }

 /** True when the car stands still on its tile. */
 final boolean isReady()
 {
  return progress >= 256;
 }

 /** True when the car stands on a tile of the board. */
 final boolean onTile()
 {
  return tile != null && progress >= 256;
 }

 final Node tile()
 {
  return tile;
 }

 final int x()
 {
  if (from == null || progress >= 256) return tile == null ? 0 : tile.x;
  return from.x + (tile.x - from.x) * progress / 256;
 }

 final int y()
 {
  if (from == null || progress >= 256) return tile == null ? 0 : tile.y;
  return from.y + (tile.y - from.y) * progress / 256;
 }

 /** Draws the car centred on its place, the view's top left corner being at (viewX, viewY). */
 final void draw(GraphicsWrapper g, int viewX, int viewY, int offset)
 {
  if (tile == null || frames == null) return;
  Picture[] set = frames;
  // Progress under 64 uses the start frames, 193 to 255 the stop frames; a missing set falls back
  // to frames.
  if (progress < 64 && startFrames != null) set = startFrames;
  else if (progress < 256 && progress > 192 && stopFrames != null) set = stopFrames;
  // headingOf gives only even values from 0 to 14, so each set needs at least 15 entries.
  Picture frame = set[heading];
  frame.draw(g, x() - viewX - frame.getWidth() / 2 + offset, y() - viewY - frame.getHeight() / 2 + offset);
 }

 /** The frame of a heading: 0 north, 4 east, 8 south, 12 west. */
 private static int headingOf(int dx, int dy)
 {
  if (dx == 0 && dy == 0) return 4;
  int adx = dx < 0 ? -dx : dx;
  int ady = dy < 0 ? -dy : dy;
  // A leg more than twice the other wins: dx 5, dy 2 gives east (4), dx 3, dy 2 gives 6.
  if (adx > 2 * ady) return dx > 0 ? 4 : 12;
  if (ady > 2 * adx) return dy > 0 ? 8 : 0;
  if (dx > 0) return dy > 0 ? 6 : 2;
  return dy > 0 ? 10 : 14;
 }
}
