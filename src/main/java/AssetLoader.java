import java.util.Hashtable;

/** The image bank: each image is loaded once and shared by every screen that asks for it. */
final class AssetLoader
{
 private Hashtable images = new Hashtable();

 final Sprite3 loadImage(String name)
 {
  Sprite3 sprite = (Sprite3) images.get(name);
  if (sprite == null)
  {
   sprite = new Sprite3();
   sprite.load(name);
   images.put(name, sprite);
  }
  return sprite;
 }
}
