import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** An image loaded from a PNG resource, or from PNG bytes, with the ways the screens draw it. */
class Picture
{
 Image image;

 public Picture()
 {
 }

 /** The resource name of an image (resources lie at the jar root). */
 static GameString toResourceName(String name)
 {
  return new GameString(name);
 }

 final void load(String name)
 {
  try
  {
   // The leading slash makes the path absolute, so the resource is looked up at the jar root and
   // not in this class's package. Any failure ends in Engine.fatal, so image is not left unset for
   // the caller to handle.
   image = Image.createImage("/" + toResourceName(name).getNativeString());
  }
  catch (Exception e)
  {
   Engine.fatal("could not load image: " + name);
  }
 }

 final void setData(ByteBuf data)
 {
  // Only the first data.length bytes are decoded, so spare capacity at the end of data.bytes is
  // ignored.
  image = Image.createImage(data.bytes, 0, data.length);
 }

 public int getWidth()
 {
  return image.getWidth();
 }

 public int getHeight()
 {
  return image.getHeight();
 }

 /** Width of the whole image (a clipped sprite's getWidth is that of its part). */
 final int frameWidth()
 {
  return image.getWidth();
 }

 final int frameHeight()
 {
  return image.getHeight();
 }

 public void draw(GraphicsWrapper g, int x, int y)
 {
  g.getGraphics().drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
 }

 /** Draws the w x h part of the image at (sx, sy) with its top left corner at (x, y). */
 public void drawClipped(GraphicsWrapper g, int x, int y, int sx, int sy, int w, int h)
 {
  // A region with no area would draw nothing, so the call is skipped.
  if (w <= 0 || h <= 0) return;
  g.getGraphics().drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
 }

 /**
  * Draws the w x h part at (sx, sy) turned by a Sprite transform (5 quarter turn, 3 half turn, 6
  * three quarters), with its top left corner at (x, y).
  */
 final void drawFrame(GraphicsWrapper g, int x, int y, int sx, int sy, int w, int h, int transform)
 {
  if (w <= 0 || h <= 0) return;
  g.getGraphics().drawRegion(image, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
 }

 /** A cursor corner drawn as the bottom right one (three quarter turn). */
 final void drawCorner(GraphicsWrapper g, int x, int y)
 {
  drawFrame(g, x, y, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT270);
 }

 /** Draws the image mirrored left to right. */
 public void drawMirrored(GraphicsWrapper g, int x, int y)
 {
  drawFrame(g, x, y, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
 }

 /**
  * anchor goes straight to drawImage, so it must be a valid Graphics anchor combination.
  */
 final void drawAnchored(GraphicsWrapper g, int x, int y, int anchor)
 {
  g.getGraphics().drawImage(image, x, y, anchor);
 }

 /** Draws the image upside down, e.g. a down arrow as the up arrow at the top of a scroll bar. */
 final void drawTop(GraphicsWrapper g, int x, int y)
 {
  // This transform flips the image top to bottom only, so a down arrow drawn here points up.
  g.getGraphics().drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR_ROT180, x, y, Graphics.TOP | Graphics.LEFT);
 }
}
