/**
 * Base sprite class providing rendering and clipping functionality.
 * Supports image drawing, tiling, mirroring, and clip region management.
 */
public abstract class Renderer {
    /**
     * clipLeft, clipTop, width and height hold the clip rectangle in absolute coordinates, as
     * setClip stores them.
     */
    public short clipLeft;
    public short clipTop;
    public short width;
    public short height;
    public short offsetX;
    public short offsetY;
    public short[] frame;
    public int colorIndex;
    /**
     * While tiling is true, drawClipped skips its own clipping. drawTiled and drawChild set it and
     * then put it back to false.
     */
    public boolean tiling;

    /**
     * Draws an image to the sprite's buffer.
     * @param p The image source to draw
     * @param x Destination X coordinate
     * @param y Destination Y coordinate
     * @param srcX Source X coordinate in image
     * @param srcY Source Y coordinate in image
     * @param width Width to draw
     * @param height Height to draw
     * @param transform Transform flags (mirror, rotate)
     */
    public abstract void drawImage(ImageSource p, int x, int y, int srcX, int srcY, int width, int height, int transform);

    /**
     * Draws a rectangle, either filled or as an outline.
     * @param x X coordinate
     * @param y Y coordinate
     * @param width Rectangle width
     * @param height Rectangle height
     * @param filled Whether to fill the rectangle instead of drawing its outline
     * @param red Red component (0-255)
     * @param green Green component (0-255)
     * @param blue Blue component (0-255)
     * @param alpha Alpha component
     */
    public abstract void drawPart(short x, short y, short width, short height, boolean filled, int red, int green, int blue, int alpha);

    /**
     * Constructor
     * @param frame Frame definition array
     */
    public Renderer(int[] frame) {
        // The first two entries of frame give the width and height of the full rectangle at 0,0.
        ArrayCopy.copyFirstThree(frame);
        // frame needs at least two entries. The casts to short wrap any size above 32767.
        this.frame = RectUtils.makeRect((short) 0, (short) 0, (short) frame[0], (short) frame[1]);
    }

    /**
     * Fills the screen bounds with a color.
     * @param rgb Red, green and blue components
     */
    public abstract void paintFrame(short[] rgb);

    /**
     * Translates the sprite's position.
     * @param dx X delta
     * @param dy Y delta
     */
    public final void translate(short dx, short dy) {
        // Only later draws and later setClip calls use the new offset. A clip already set keeps
        // its absolute position.
        InvocationCounter.increment();
        this.offsetX += dx;
        this.offsetY += dy;
    }

    /**
     * Calculates alignment offset for text positioning.
     * @param mode Alignment mode (0 = no offset, 1 = centered, otherwise the full difference)
     * @param containerSize Container dimension
     * @param contentSize Content dimension
     * @return Calculated offset
     */
    public static short computeOffset(byte mode, short containerSize, short contentSize) {
        // Example: a container of 100 and content of 40 give 30 when mode is 1 and 60 for any
        // other nonzero mode.
        short offset = 0;
        if (mode != 0) {
            offset = (short) (containerSize - contentSize);
            if (mode == 1) {
                // A right shift rounds toward minus infinity when content is wider than its
                // container. For example, -10 gives -5 and -11 gives -6.
                offset >>= 1;
            }
        }
        return offset;
    }

    /**
     * Draws a clipped image region with transformation.
     * Handles rotation transforms and clipping to sprite bounds.
     *
     * @param source Source image
     * @param x Destination X relative to the sprite offset
     * @param y Destination Y relative to the sprite offset
     * @param u Source X coordinate in the image
     * @param v Source Y coordinate in the image
     * @param width Width to draw
     * @param height Height to draw
     * @param transform Transform flags
     */
    public final void drawClipped(ImageSource source, short x, short y, short u, short v,
                           short width, short height, int transform) {
        // Apply sprite offset
        short left = (short) (x + offsetX);
        short top = (short) (y + offsetY);
        InvocationCounter.increment();

        // Check if transform involves 90° or 270° rotation
        int rotationMode = transform & WindowFlags.TRANSFORM_MASK;
        // These transform codes swap width and height, so the destination size is swapped before
        // clipping.
        boolean rotated = rotationMode == 327680 || rotationMode == 393216 ||
                rotationMode == 458752 || rotationMode == 262144;

        // Swap dimensions for rotated images
        short drawX = left;
        short drawY = top;
        short drawWidth = rotated ? height : width;
        short drawHeight = rotated ? width : height;

        // Clip to sprite bounds (unless tiling)
        if (!tiling) {
            // The edges are summed as int, and only the final sizes are cast back to short.
            int right = clipLeft + this.width;
            int rectRight = drawX + drawWidth;
            int bottom = clipTop + this.height;
            int rectBottom = drawY + drawHeight;
            if (clipLeft > drawX) {
                drawX = clipLeft;
            }
            if (clipTop > drawY) {
                drawY = clipTop;
            }
            if (right < rectRight) {
                rectRight = right;
            }
            if (bottom < rectBottom) {
                rectBottom = bottom;
            }
            drawWidth = (short) (rectRight - drawX);
            drawHeight = (short) (rectBottom - drawY);
        }

        // A rectangle lying fully outside the clip ends up with zero or negative size here and
        // draws nothing.
        if (drawWidth > 0 && drawHeight > 0) {
            boolean mirrorX = WindowFlags.isFlippedX(transform);
            boolean mirrorY = WindowFlags.isFlippedY(transform);
            int srcX;
            int srcY;

            if (rotated) {
                // 90° or 270° rotation: source axes are swapped
                if (mirrorX) {
                    // When rotated, rows cut from the destination come off the source columns. For
                    // example, 4 rows clipped at the top without a mirror give srcX = u + 4.
                    srcX = u + (top + width - (drawY + drawHeight));
                } else {
                    srcX = u + (drawY - top);
                }
                if (mirrorY) {
                    srcY = v + (left + height - (drawX + drawWidth));
                } else {
                    srcY = v + (drawX - left);
                }
            } else {
                // Shift the source by the amount cut off by clipping
                if (mirrorX) {
                    // Under a mirror, a cut on the leading edge removes source from the far end.
                    // Example: width 10 with 3 cut on the right gives srcX = u + 3.
                    srcX = u + (left + width - (drawX + drawWidth));
                } else {
                    // For example, if clipping moves drawX from 5 to 8, then srcX = u + 3.
                    srcX = u + (drawX - left);
                }
                if (mirrorY) {
                    srcY = v + (top + height - (drawY + drawHeight));
                } else {
                    srcY = v + (drawY - top);
                }
            }

            // The destination passed here is absolute and already clipped.
            drawImage(source, drawX, drawY, srcX, srcY, drawWidth, drawHeight, transform);
        }
    }

    /**
     * Draws a tiled image region.
     * Repeats the source image to fill the specified area.
     *
     * @param source Source image
     * @param tileWidth Horizontal repeat period
     * @param tileHeight Vertical repeat period
     * @param imageX X of the image inside one tile
     * @param imageY Y of the image inside one tile
     * @param u Source X coordinate in the image
     * @param v Source Y coordinate in the image
     * @param imageWidth Source image width
     * @param imageHeight Source image height
     * @param x Area X coordinate
     * @param y Area Y coordinate
     * @param areaWidth Area width to fill
     * @param areaHeight Area height to fill
     * @param transform Transform flags
     */
    public final void drawTiled(ImageSource source, short tileWidth, short tileHeight, short imageX, short imageY,
                         short u, short v, short imageWidth, short imageHeight, short x, short y,
                         short areaWidth, short areaHeight, int transform) {
        boolean mirrorX = WindowFlags.isFlippedX(transform);
        boolean mirrorY = WindowFlags.isFlippedY(transform);
        // The offset is kept so the clipped area can be turned back into relative coordinates,
        // because drawClipped adds the offset again.
        short originX = this.offsetX;
        short originY = this.offsetY;

        // Apply sprite offset
        short left = (short) (x + originX);
        short top = (short) (y + originY);

        // Clip to sprite bounds
        int clipRight = clipLeft + width;
        int right = left + areaWidth;
        int clipBottom = clipTop + height;
        int bottom = top + areaHeight;
        if (clipLeft > left) {
            left = clipLeft;
        }
        if (clipTop > top) {
            top = clipTop;
        }
        if (clipRight < right) {
            right = clipRight;
        }
        if (clipBottom < bottom) {
            bottom = clipBottom;
        }

        short clippedWidth = (short) (right - left);
        short clippedHeight = (short) (bottom - top);

        // tiling is only touched inside this block, so an empty clipped area leaves it as it was.
        if (clippedWidth > 0 && clippedHeight > 0) {
            int startX = left - originX;
            int endX = startX + clippedWidth;
            int rowY = top - originY;
            int endY = rowY + clippedHeight;

            // Row traversal, one tile period per step
            int rowHeight;
            for (; rowY < endY; rowY += rowHeight) {
                // Example: tileHeight 16, y 0, rowY 20 gives tileOffsetY 4, so the first row is at
                // most 12 pixels high and later rows are 16.
                int tileOffsetY = (rowY - y) % tileHeight;
                int periodY = MathUtil.min(tileHeight, endY - rowY + tileOffsetY);
                // With a positive tileHeight, rowHeight is at least 1, so the loop always
                // advances.
                rowHeight = periodY - tileOffsetY;
                // padY moves the image down inside the tile when imageY lies past the current
                // offset; srcY skips the rows of the image already passed.
                int padY = MathUtil.max(0, imageY - tileOffsetY);
                int srcY = MathUtil.max(0, tileOffsetY - imageY);
                // visibleY goes negative when imageY lies past the period. drawHeight is then 0,
                // and drawClipped draws nothing for that row.
                int visibleY = MathUtil.min(imageHeight, periodY - imageY);
                int drawHeight = MathUtil.max(0, visibleY - srcY);
                if (mirrorY) {
                    // Under a mirror, the rows are taken from the far end of the image.
                    srcY = imageHeight - visibleY;
                }

                // Column traversal, one tile period per step
                int columnWidth;
                for (int columnX = startX; columnX < endX; columnX += columnWidth) {
                    // tileWidth must be positive, for the same reasons as tileHeight above.
                    int tileOffsetX = (columnX - x) % tileWidth;
                    int periodX = MathUtil.min(tileWidth, endX - columnX + tileOffsetX);
                    columnWidth = periodX - tileOffsetX;
                    int padX = MathUtil.max(0, imageX - tileOffsetX);
                    int srcX = MathUtil.max(0, tileOffsetX - imageX);
                    int visibleX = MathUtil.min(imageWidth, periodX - imageX);
                    int drawWidth = MathUtil.max(0, visibleX - srcX);
                    if (mirrorX) {
                        srcX = imageWidth - visibleX;
                    }

                    // Each tile is clipped here already, so drawClipped must not clip it again;
                    // tiling is reset after all rows are drawn.
                    tiling = true;
                    drawClipped(source, (short) (columnX + padX), (short) (rowY + padY), (short) (u + srcX),
                            (short) (v + srcY), (short) drawWidth, (short) drawHeight, transform);
                }
            }
            tiling = false;
        }
    }

    /**
     * x and y are given relative to the current offset and stored in absolute coordinates, while
     * width and height are stored unchanged.
     */
    public final void setClip(short x, short y, short width, short height) {
        // Adding the offset is cast back to short, so a sum outside the short range wraps.
        x = (short) (x + this.offsetX);
        y = (short) (y + this.offsetY);
        this.clipLeft = x;
        this.clipTop = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Draws a text run through a panel frame with horizontal alignment,
     * skipping it when it lies outside the clip region.
     *
     * @param string Text string to draw
     * @param x X offset
     * @param y Y offset
     * @param width Container width
     * @param height Container height
     * @param panel Text layout
     * @param alignment Horizontal alignment
     * @param startIndex Start index
     * @param endIndex End index
     * @param totalWidth Total text width
     */
    public final void drawChild(CString string, short x, short y, short width, short height,
                   PanelFrame panel, byte alignment, int startIndex, int endIndex, short totalWidth) {
        // A run that starts at a zero byte draws nothing.
        if (string.bytes[startIndex] != 0) {
            // Check if child fits within parent clip region
            short left = (short) (x + offsetX);
            short top = (short) (y + offsetY);
            // A run that lies fully inside the clip sets tiling so that clipping is skipped; a
            // partly visible run is clipped; a run fully outside returns.
            if (left < clipLeft || top < clipTop || (short) (left + width - 1) > (short) (clipLeft + this.width - 1) || (short) (top + height - 1) > (short) (clipTop + this.height - 1)) {
                // The right and bottom edges are exclusive here. A run whose left + width equals
                // clipLeft covers no visible pixel.
                if (left + width <= clipLeft || top + height <= clipTop || clipLeft + this.width <= left || clipTop + this.height <= top) {
                    return;
                }
            } else {
                tiling = true;
            }

            // paint receives relative coordinates, and only x is shifted by the alignment offset.
            panel.paint(this, string, (short) (x + computeOffset(alignment, width, totalWidth)), y, totalWidth, startIndex, endIndex);
            // Reset on every path that paints, whether or not the run needed clipping.
            tiling = false;
        }
    }
}
