/*
 * Forwards colour, line, rectangle and clip calls to a MIDP lcdui Graphics held by the wrapper,
 * and packs RGB components into one int. The Graphics is supplied through setGraphics; every
 * instance method dereferences it, so setGraphics must come first on each new wrapper.
 */
import javax.microedition.lcdui.Graphics;

// Thin wrapper around a Graphics context

final class GraphicsWrapper
{
    /**
     * Stays null until setGraphics; it can be swapped between frames.
     */
    private javax.microedition.lcdui.Graphics graphics;

    public GraphicsWrapper()
    {
    }

    public final void setGraphics(Graphics value)
    {
        graphics = value;
    }

    //--------------------------------------------------------------------------

    public final void setColor(int rgb)
    {
        graphics.setColor(rgb);
    }

    public final void drawLine(int x1, int y1, int x2, int y2)
    {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void drawRect(int x, int y, int width, int height)
    {
        graphics.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height)
    {
        graphics.fillRect(x, y, width, height);
    }

    //--------------------------------------------------------------------------

    // Get dimensions of areas to draw to

    public final int getClipX()
    {
        return graphics.getClipX();
    }

    public final int getClipY()
    {
        return graphics.getClipY();
    }

    public final int getClipWidth()
    {
        return graphics.getClipWidth();
    }

    public final int getClipHeight()
    {
        return graphics.getClipHeight();
    }

    /**
     * Sets the clip to the given rectangle; the getClip methods then report this rectangle.
     */
    public final void setClip(int x, int y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
    }

    public final Graphics getGraphics()
    {
        return (graphics);
    }

    //--------------------------------------------------------------------------

    // Pack components into a 0xRRGGBB value

    public static int rgb(int r, int g, int b)
    {
        // Each component is masked to eight bits first, so rgb(255, 128, 0) gives 0xFF8000, while
        // rgb(256, 0, 0) gives 0x000000 because 256 & 0xFF is 0.
        return ((r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF));
    }
}
