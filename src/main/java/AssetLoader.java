import java.util.Hashtable;
import java.util.Vector;

/**
 * The image bank: each image is loaded once and shared by every screen that asks for it. Screens
 * queue the images they will need (load, addFrames) so a game loads them all before it starts.
 */
final class AssetLoader
{
 private Hashtable images = new Hashtable();
 private Vector queue = new Vector();

 /** Queues an image for loadQueued. */
 final void load(String name)
 {
  queue.addElement(name);
 }

 /** Queues the frames base1 ext .. base<count> ext. */
 final void addFrames(String base, String ext, int count, boolean mirrored, boolean flipped)
 {
  // Names are numbered from 1, for example base "walk", ext ".png" and count 3 queue walk1.png to
  // walk3.png. mirrored and flipped do not change the names.
  for (int i = 0; i < count; i++)
  {
   queue.addElement(base + (i + 1) + ext);
  }
 }

 /** Loads every queued image. */
 final void loadQueued()
 {
  for (int i = 0; i < queue.size(); i++)
  {
   loadImage((String) queue.elementAt(i));
  }
  // Repeated names in the queue load only once, because loadImage returns the cached Picture.
  queue.removeAllElements();
 }

 /** Frame index (from 0) of a numbered set: base<index + 1> ext, as addFrames names them. */
 final Picture getFrame(String base, String ext, int index, boolean mirrored, boolean flipped)
 {
  return loadImage(base + (index + 1) + ext);
 }

 final Picture loadImage(String name)
 {
  Picture sprite = (Picture) images.get(name);
  // One Picture per name is kept for the loader's lifetime and shared by every caller.
  if (sprite == null)
  {
   sprite = new Picture();
   sprite.load(name);
   images.put(name, sprite);
  }
  return sprite;
 }
}
