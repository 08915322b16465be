import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

/**
 * Rendering sprite that supports clipping regions.
 * Used for rendering UI elements within bounded areas.
 */
public final class ClipRenderer extends Renderer {
    public Graphics graphics;

    /**
     * Constructor
     * @param bounds Bounding dimensions
     */
    public ClipRenderer(int[] bounds) {
        super(bounds);
        Graphics3D.getInstance();
    }

    /**
     * Sets the current color for rendering.
     * @param red Red component (0-255)
     * @param green Green component (0-255)
     * @param blue Blue component (0-255)
     */
    private void applyColor(int red, int green, int blue) {
        graphics.setColor(red, green, blue);
    }

    /**
     * Sets the current clipping region.
     * @param x Clip X coordinate
     * @param y Clip Y coordinate
     * @param width Clip width
     * @param height Clip height
     */
    private void applyClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void drawImage(ImageSource source, int x, int y, int u, int v, int w, int h, int transform) {
        applyClip(x, y, w, h);
        InvocationCounter.increment();
        Image imgData = source.getImage();
        InvocationCounter.increment();
        // Bits 16..18 of transform hold the transform code; shifting right by 16 gives the value
        // passed to drawRegion.
        int mirrormode = transform & 458752;
        InvocationCounter.increment();
        graphics.drawRegion(imgData, u, v, w, h, mirrormode >>> 16, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawPart(short x, short y, short width, short height, boolean filled, int red, int green, int blue, int alpha) {
        x = (short) (x + super.offsetX);
        y = (short) (y + super.offsetY);
        InvocationCounter.increment();
        applyColor(red, green, blue);
        if (!filled) {
            if (super.clipTop <= y) {
                fillClipped(x, y, width, (short) 1);
            }
            if (super.clipLeft <= x) {
                fillClipped(x, y, (short) 1, height);
            }
            // Each outline edge is drawn only when it lies inside the clip, so an edge cut off by
            // the clip is not drawn at its border.
            if (super.clipTop + super.height >= y + height) {
                fillClipped(x, (short) (y + height - 1), width, (short) 1);
            }
            if (super.clipLeft + super.width >= x + width) {
                fillClipped((short) (x + width - 1), y,
                        (short) 1, height);
            }
        } else {
            fillClipped(x, y, width, height);
        }
    }

    /**
     * Fills the intersection of a rectangle and the clip region.
     * Clips the rectangle to the current clipping bounds, then fills.
     *
     * @param x X coordinate
     * @param y Y coordinate
     * @param width Rectangle width
     * @param height Rectangle height
     */
    private void fillClipped(short x, short y, short width, short height) {
        // If the rectangle lies outside the clip, right-left or bottom-top is zero or less, and
        // setClip and fillRect then draw nothing.
        int clipRight = super.clipLeft + super.width;
        int rectRight = x + width;
        int clipBottom = super.clipTop + super.height;
        int rectBottom = y + height;

        // Calculate intersection with clip region
        int left = (super.clipLeft > x)? super.clipLeft : x;
        int top = (super.clipTop > y)? super.clipTop : y;
        int right = (clipRight < rectRight)? clipRight : rectRight;
        int bottom = (clipBottom < rectBottom)? clipBottom : rectBottom;

        // Apply clip and fill
        applyClip(left, top, (short) (right - left), (short)(bottom - top));
        fillRect(left, top, (short) (right - left), (short) (bottom - top));
    }

    public final void paintFrame(short[] rgb) {
        short x = Config.renderer.frame[0];
        short y = Config.renderer.frame[1];
        short w = Config.renderer.frame[2];
        short h = Config.renderer.frame[3];

        // Save original color
        int originalColor = graphics.getColor();

        // Clip to the screen bounds
        applyClip(x, y, w, h);

        applyColor(rgb[0], rgb[1], rgb[2]);
        fillRect(x, y, w, h);

        // Restore original color (with the top byte masked off)
        graphics.setColor(originalColor & 0xffffff);
    }

    private void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }
}
