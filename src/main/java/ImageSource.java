import javax.microedition.lcdui.Image;

/**
 * An image read from the resource pack (type 21: the concrete type byte follows), with its size in
 * pixels and, when kept, the encoded bytes it was built from.
 */
public abstract class ImageSource {
    /**
     * Sizes are shorts, so an image can be at most 32767 pixels on a side.
     */
    public short width;
    public short height;
    public byte[] data;

    public abstract Image getImage();

    public abstract void load(StreamFrame source);

    /**
     * Builds the image again with the given extra data, such as another palette.
     */
    public abstract void render(DataBlock target);
}
