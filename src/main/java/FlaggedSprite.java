// FlaggedSprite
public class FlaggedSprite extends SceneNode
{
	public ImageSource	  image;
	public boolean			 tiledX;
	public boolean			 tiledY;
	public boolean			 flipX;
	public boolean			 flipY;

	public void draw(Renderer renderer)
	{
		if (image == null)
			return;

		// All 255 is passed as the mask to WindowFlags along with the flipX and flipY
		// bits.
		int frames = 255;
		int flags = WindowFlags.buildFlags(flipX, flipY);
		int drawFlags = WindowFlags.withMask(frames, flags);

		drawFlags = WindowFlags.withFlags(drawFlags, tiledX, tiledY);

		// Without tiledX or tiledY the image is drawn once at sprite size; with either one it is
		// tiled over the sprite area.
		if (!tiledX && !tiledY)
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
		// Bit 0 is tiledX, bit 1 tiledY, bit 2 flipX and bit 3 flipY; higher bits are
		// ignored.
		int flags = frame.readByte();
		tiledX = (flags & 1) != 0;
		tiledY = (flags & 2) != 0;
		flipX = (flags & 4) != 0;
		flipY = (flags & 8) != 0;
	}

	public final void setImage(ImageSource newImage)
	{
		image = newImage;
		// Resizes to the image only in stretched mode, so tiled sprites keep their own size.
		if (image != null && !tiledX && !tiledY)
			setSize(image.width, image.height);
	}

	public final void setTiled(boolean value)
	{
		// Both flags are always set; the value parameter has no effect.
		tiledX = true;
		tiledY = true;
	}
}
