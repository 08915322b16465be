/** Picture wrapper that exposes clipping, centering, mirroring, and flipping helpers. */
final class ClippedSprite extends Picture {

	/** X offset applied to the sprite when drawn (source rectangle origin). */
	int offsetX;
	/** Y offset applied to the sprite when drawn (source rectangle origin). */
	int offsetY;
	/** Clipped width of the sprite in pixels. */
	int width;
	/** Clipped height of the sprite in pixels. */
	int height;
	/** Anchor point X offset for positioning. */
	int originX;
	/** Anchor point Y offset for positioning. */
	int originY;
	/** Whether to subtract the origin offset when drawing the sprite. */
	boolean useOrigin;

	/** Creates a new clipped sprite. */
	public ClippedSprite() {
	}

	/** Returns the sprite width in pixels. */
	public final int getWidth() {
		return width;
	}

	/** Returns the sprite height in pixels. */
	public final int getHeight() {
		return height;
	}

	/** Draws the sprite's whole region at the given position. */
	public final void draw(GraphicsWrapper g, int xPos, int yPos) {
		if (useOrigin) {
			xPos -= originX;
			yPos -= originY;
		}
		// The region starts at the sprite's source origin and spans its clipped size.
		super.drawClipped(g, xPos, yPos, offsetX, offsetY, width, height);
	}

	/** Draws the sprite horizontally centered at the given position. */
	public final void drawCentered(GraphicsWrapper g, int centerX, int yPos, int fontHeight) {
		draw(g, centerX - width / 2, yPos);
	}

	/** Draws a clipped region of the sprite at the given position. */
	public final void drawClipped(GraphicsWrapper g, int x, int y, int left, int top, int clipW, int clipH) {
		// The clip rectangle is clamped to the sprite before being moved by its source origin.
		left = left < 0 ? 0 : left;
		top = top < 0 ? 0 : top;

		if (left + clipW > width) {
			clipW = width - left;
		}
		if (top + clipH > height) {
			clipH = height - top;
		}

		left += offsetX;
		top += offsetY;

		if (useOrigin) {
			x -= originX;
			y -= originY;
		}
		super.drawClipped(g, x, y, left, top, clipW, clipH);
	}

	/** Draws the sprite mirrored horizontally at the given position. */
	public final void drawMirrored(GraphicsWrapper g, int xPos, int yPos) {
		int savedOrigin = originX;
		// Mirrors the anchor across the width, for example width 20 and originX 5 give 14; the old
		// value is restored afterwards.
		originX = width - originX - 1;
		super.drawMirrored(g, xPos, yPos);
		originX = savedOrigin;
	}

	/** Draws the sprite with its vertical origin flipped at the given position. */
	public final void drawFlipped(GraphicsWrapper g, int xPos, int yPos) {
		int savedOrigin = originY;
		originY = height - originY - 1;
		// The parent's upside-down draw, as drawMirrored uses its left-right one.
		super.drawTop(g, xPos, yPos);
		originY = savedOrigin;
	}
}
