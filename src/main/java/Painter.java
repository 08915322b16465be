/**
 * Base class for painters that measure and draw text described by
 * {@link BlockData} descriptors onto a {@link Renderer}.
 */
public abstract class Painter {

    /**
     * Returns the painter type identifier.
     *
     * @return kind byte
     */
    public abstract byte getKind();

    /**
     * Returns the rendering mode for this painter.
     *
     * @return mode byte
     */
    public abstract byte getMode();

    /**
     * Draws a range of the text onto a canvas at the given position.
     *
     * @param layout format descriptor
     * @param canvas target drawing surface
     * @param text text to render
     * @param pixelX horizontal position
     * @param pixelY vertical position
     * @param startIndex first index of the range
     * @param endIndex end index of the range
     */
    public abstract void paintRegion(BlockData layout,
                                     Renderer canvas, CString text, short pixelX, short pixelY,
                                     int startIndex, int endIndex);

    /**
     * Measures text without rendering.
     *
     * @param fmt format descriptor
     * @param text text to measure
     * @param startIndex first character index
     * @param maxWidth maximum width constraint
     * @param baseline first flag
     * @param wrapText second flag
     * @return measured span
     */
    public abstract int computeSpan(BlockData fmt,
                                    CString text, int startIndex, int maxWidth,
                                    boolean baseline, boolean wrapText);

    /**
     * Returns a size for charCount characters; the flags choose which dimensions and whether
     * overflow is included.
     */
    public abstract int computeExtent(BlockData layout,
                                      byte charCount, boolean width, boolean height, boolean includeOverflow);

    /**
     * Default offset and priority are 0; subclasses may override them.
     */
    public int getOffset(BlockData layout,
                         byte charCount, boolean hasOverflow) {
        return 0;
    }

    public byte getPriority() {
        return 0;
    }
}
