/*
 * Wraps an image-based font held by the Strings renderer, and draws or measures text with it. load
 * must run first: it builds the font data from an image and a map resource, then caches the
 * baseline, line pitch and height. Strings keeps one current font and drawing target, so each
 * drawing or measuring method selects this font, and the target, again before use. Wrapping goes
 * through getLineBreaks, whose array holds the line count in entry 0 and line start offsets after
 * it; the draw, count, height and width methods all read that array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont {
    private Image image;
    private Object fontData;
    /**
     * 0 means left, 2 means centered, and any other value means right; the constructor sets 0.
     */
    int alignment;
    int linePitch;
    int baseline;
    int height;

    public BitmapFont() {
        alignment = 0;
    }

    public final void load(String imgPath, String mapPath) {
        try {
            // Resource paths are made absolute by prefixing "/".
            image = Image.createImage("/" + imgPath);
        } catch (Exception e) {
            Engine.fatal("could not load font image: " + imgPath);
        }

        // load font map data
        byte[] mapData = StreamUtil.loadResource(mapPath).bytes;
        this.fontData = Strings.createFont(image, mapData);
        // The font is selected before the metrics are read, so the getters report this font.
        Strings.setFont(this.fontData);

        // cache font metrics
        baseline = Strings.getBaseline();
        linePitch = Strings.getCharSpacing();
        height = Strings.getHeight();
    }

    /**
     * Every anchor includes TOP; only the horizontal part follows alignment.
     */
    private int getAnchor() {
        if (alignment == 0) {
            return Graphics.TOP | Graphics.LEFT;
        } else if (alignment == 2) {
            return Graphics.TOP | Graphics.HCENTER;
        } else {
            return Graphics.TOP | Graphics.RIGHT;
        }
    }

    public final short[] getLineBreaks(Text text, int maxWidth) {
        short[] breaks = null;
        Strings.setFont(this.fontData);

        try {
            // The first try passes no output array. If that throws, a 1024-entry array is filled
            // in place and the call's return value is ignored. If that also throws, the engine
            // stops.
            breaks = Strings.getLineBreaks(text, null, maxWidth, (short) 124);
        } catch (Exception e) {
            try {
                breaks = new short[1024];
                Strings.getLineBreaks(text, breaks, maxWidth, (short) 124);
            } catch (Exception e1) {
                Engine.fatal("maximum number of line breaks exceeded in FGFont.getLineBreaks");
            }
        }

        return breaks;
    }

    public final void drawLine(GraphicsWrapper g, Text text, int x, int baseY) {
        Strings.setTarget(g.getGraphics());
        Strings.setFont(fontData);
        Strings.drawString(text, x, baseY, getAnchor());
    }

    public final void drawAligned(GraphicsWrapper g, Text text, int x, int baseY, int maxWidth) {
        if (alignment == 2) {
            // Moves x from the box's left edge to its anchor point: with x=10 and maxWidth=100,
            // centering gives 60 and right alignment gives 110.
            x += maxWidth / 2;
        } else if (alignment == 1) {
            x += maxWidth;
        }

        Strings.setTarget(g.getGraphics());
        Strings.setFont(fontData);

        // get line breaks and draw
        short[] breaks = getLineBreaks(text, maxWidth);
        // Starts at entry 1, the first line start, and draws breaks[0] lines, which is every line.
        Strings.drawLines(text, breaks, 1, breaks[0], x, baseY, getAnchor());
    }

    public final void drawLines(GraphicsWrapper g, Text text, int x, int baseY, int maxWidth, int lineHeight, int firstLine) {
        // The +1 skips the count stored in entry 0.
        int startLine = firstLine + 1;
        // With lineHeight 50 and linePitch 12, four lines fit.
        int visibleLines = lineHeight / linePitch;

        // apply alignment
        if (alignment == 2) {
            x += maxWidth / 2;
        } else if (alignment == 1) {
            x += maxWidth;
        }

        Strings.setTarget(g.getGraphics());
        Strings.setFont(fontData);

        // draw lines from breaks array starting at offset
        short[] breaks = getLineBreaks(text, maxWidth);
        // Clamps to the lines that remain: with 10 lines, firstLine 8 and 4 visible, only 2 are
        // drawn.
        if (firstLine + visibleLines > breaks[0]) {
            visibleLines = breaks[0] - firstLine;
        }

        Strings.drawLines(text, breaks, startLine, visibleLines, x, baseY, getAnchor());
    }

    public final void drawText(GraphicsWrapper g, LineLayout layout, int x, int baseY) {
        int lineCount;

        Strings.setTarget(g.getGraphics());
        Strings.setFont(fontData);

        // Uses the layout's precomputed breaks, so no new wrapping is done here.
        lineCount = layout.lineBreaks[0] + 0;
        int remaining = lineCount - 1;
        if (remaining >= layout.lineBreaks[0]) {
            lineCount = layout.lineBreaks[0] + 1;
        }
        Strings.drawLines(layout.text, layout.lineBreaks, 1, lineCount, x, baseY, getAnchor());
    }

    public final int getTextHeight(Text text, int maxWidth) {
        // The total height of the wrapped lines.
        int lines = getLineCount(text, maxWidth);
        // For example, 3 lines with a pitch of 12 give 36.
        return lines * linePitch;
    }

    public final int getLineCount(Text text, int maxWidth) {
        short[] breaks = getLineBreaks(text, maxWidth);
        return breaks[0];
    }

    public final int measure(Text text) {
        Strings.setFont(fontData);
        return Strings.measure(text);
    }

    public final int getMaxLineWidth(Text text, int maxWidth) {
        Strings.setFont(fontData);

        // get line breaks, scan each line's width, return widest
        short[] breaks = getLineBreaks(text, maxWidth);
        int maxW = 0;
        short numLines = breaks[0];

        for (int i = 0; i < numLines; i++) {
            int lineStart = breaks[i + 1];
            // This is a character count, the next start minus this start; the last line reads the
            // entry after the final start.
            int lineEnd = breaks[i + 2] - lineStart;
            int lineW = Strings.getSubstringWidth(text, (short) lineStart, lineEnd);
            if (lineW > maxW) {
                maxW = lineW;
            }
        }

        return maxW;
    }
}
