/**
 * Draws one block of a sprite sheet, where each block is a packed record in samples giving its
 * source rectangle, its offset and its frame size. drawBlock places the block inside its frame,
 * mirrors that offset when a flip is requested, then either tiles the block over a region or draws
 * it once clipped.
 */
public final class BlockData {
    // Each block occupies eight consecutive shorts.
    public short[] samples;
    public ImageSource image;

    public final int getBlockCount() {
        // Shifting by three divides by the eight shorts per block, so any trailing partial record
        // is ignored.
        return this.samples.length >> 3;
    }

    public final void drawBlock(int i, Renderer sprite, short x, short y, short w, short h, boolean flipX, boolean flipY,
                                       boolean tiledX, boolean tiledY) {
        // The flip bits are masked to the low byte before the tiling bits are added, so the
        // renderer receives all four options in one int.
        int flags = WindowFlags.withFlags(WindowFlags.withMask(255, WindowFlags.buildFlags(flipX, flipY)), tiledX, tiledY);
        short flippedDstX;
        short flippedDstY;
        if (flipX) {
            // Mirrors the offset inside the frame: with frame width 32, offset 4 and block width
            // 10, the block lands at x + 18.
            flippedDstX = (short) ((x + this.samples[(i << 3) + 6]) - this.samples[(i << 3) + 4] - this.samples[(i << 3) + 2]);
        } else {
            flippedDstX = (short) (x + this.samples[(i << 3) + 4]);
        }
        if (flipY) {
            short dstY = (short) ((y + this.samples[(i << 3) + 7]) - this.samples[(i << 3) + 5]);
            flippedDstY = (short) (dstY - this.samples[(i << 3) + 3]);
        } else {
            flippedDstY = (short) (y + this.samples[(i << 3) + 5]);
        }
        // Tiling passes offsets relative to x and y plus the whole target area, then returns so
        // the single clipped draw below is skipped.
        if (tiledX || tiledY) {
            ImageSource imageSource = this.image;
            short frameWidth = this.samples[(i << 3) + 6];
            short frameHeight = this.samples[(i << 3) + 7];
            short offsetX = (short) (flippedDstX - x);
            short offsetY = (short) (flippedDstY - y);
            short srcX = this.samples[(i << 3) + 0];
            sprite.drawTiled(imageSource, frameWidth, frameHeight, offsetX, offsetY, srcX, this.samples[(i << 3) + 1], this.samples[(i << 3) + 2], this.samples[(i << 3) + 3], x, y, w, h, flags);
            return;
        }
        sprite.drawClipped(this.image, flippedDstX, flippedDstY, this.samples[(i << 3) + 0], this.samples[(i << 3) + 1], this.samples[(i << 3) + 2], this.samples[(i << 3) + 3], flags);
    }
}
