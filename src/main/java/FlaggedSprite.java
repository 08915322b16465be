// FlaggedSprite
public class FlaggedSprite extends SceneNode
{
	public ImageSource	  image;
	public boolean			 hidden;
	public boolean			 locked;
	public boolean			 animated;
	public boolean			 highlighted;

	public void draw(Renderer renderer)
	{
		if (image == null)
			return;

		// All 255 is passed as the mask to WindowFlags along with the animated and highlighted
		// bits.
		int frames = 255;
		int flags = WindowFlags.buildFlags(animated, highlighted);
		int drawFlags = WindowFlags.withMask(frames, flags);

		drawFlags = WindowFlags.withFlags(drawFlags, hidden, locked);

		// Without hidden or locked the image is drawn once at sprite size; with either one it is
		// tiled over the sprite area.
		if (!hidden && !locked)
		{
			renderer.drawClipped(image, x, y, (short) 0, (short) 0, super.width, height, drawFlags);
		} else
		{
			short imageHeight = image.height;
			short imageWidth = image.width;
			renderer.drawTiled(image, image.width, image.height, (short) 0, (short) 0, (short) 0, (short) 0, imageWidth, imageHeight, x, y, super.width, height, drawFlags);
		}
	}

	public void readFrom(StreamFrame frame)
	{
		super.readFrom(frame);
		image = (ImageSource) frame.readObject((byte) 21, true, false);
		// Bit 0 is hidden, bit 1 locked, bit 2 animated and bit 3 highlighted; higher bits are
		// ignored.
		int flags = frame.readByte();
		hidden = (flags & 1) != 0;
		locked = (flags & 2) != 0;
		animated = (flags & 4) != 0;
		highlighted = (flags & 8) != 0;
	}

	public final void setImage(ImageSource newImage)
	{
		image = newImage;
		// Resizes to the image only in stretched mode, so tiled sprites keep their own size.
		if (image != null && !hidden && !locked)
			setSize(image.width, image.height);
	}

	public final void lockAndHide(boolean value)
	{
		// Both flags are always set; the value parameter has no effect.
		hidden = true;
		locked = true;
	}
}
