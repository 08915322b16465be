final class LineLayout
{
	public LineLayout()
	{
	}

	public final void setSource(Text text)
	{
		this.glyphSource = text;
		this.glyphs = null;
		this.width = 0;
		this.scaledPos = 0;
	}

	/**
	 * The source must be set first. At least one line break entry is needed, because scaledPos is
	 * the first entry times charSpacing.
	 */
	public final void measure(BitmapFont font, int maxWidth)
	{
		this.glyphs = font.getLineBreaks(this.glyphSource, maxWidth);
		this.width = font.getMaxLineWidth(this.glyphSource, maxWidth);
		this.scaledPos = font.charSpacing * this.glyphs[0];
	}

	Text glyphSource;
	short[] glyphs;
	int width;
	int scaledPos;
}
