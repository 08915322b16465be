final class LineLayout
{
	public LineLayout()
	{
	}

	public final void setSource(Text text)
	{
		this.text = text;
		this.lineBreaks = null;
		this.width = 0;
		this.height = 0;
	}

	/**
	 * The source must be set first. At least one line break entry is needed, because height is
	 * the first entry times linePitch.
	 */
	public final void measure(BitmapFont font, int maxWidth)
	{
		this.lineBreaks = font.getLineBreaks(this.text, maxWidth);
		this.width = font.getMaxLineWidth(this.text, maxWidth);
		this.height = font.linePitch * this.lineBreaks[0];
	}

	Text text;
	short[] lineBreaks;
	int width;
	int height;
}
