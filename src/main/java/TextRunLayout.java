/**
 * Lays out a zero-terminated byte string for drawing in one or more styles, either on a single
 * line or wrapped to the node's width. Setting text through setText or readFrom stores it, can
 * replace it with '*' bytes for password mode, and strips "<n>" and "</>" tags into parallel
 * arrays of run starts and style indexes. It then measures, which fills lineWidths and, when
 * wrapping, the packed lineBounds that draw reads. Every style or text change measures again after
 * runs and styles are in place, then invalidates. Drawing takes one of four paths: styled or
 * plain, wrapped or single-line.
 */
public final class TextRunLayout extends SceneNode {
    /**
     * Bytes actually measured and drawn: the '*' mask in password mode, and the tag-stripped text
     * once markup is parsed.
     */
    private CString text;
    /**
     * Byte count before the zero terminator; single-line measuring shortens it so trailing bytes
     * 32 and 29 are dropped.
     */
    private int textLength;
    /**
     * Style index of each run, pointing into styles; null when the text has no markup or only one
     * run in style 0.
     */
    private byte[] runStyleIndexes;
    public short lineCount;
    /**
     * Start offset of each run in the stripped text, parallel to runStyleIndexes; the last entry
     * is a sentinel one past the text end, so run scans always stop.
     */
    private short[] runStarts;
    /**
     * Style table indexed by the run style indexes; slot 0 is kept equal to currentStyle.
     */
    private PanelFrame[] styles;
    /**
     * Pixel width of each laid-out line; a single entry when not wrapping.
     */
    private short[] lineWidths;
    public PanelFrame currentStyle;
    private boolean wrapMode;
    private boolean passwordMode;
    /**
     * Unmasked text, kept while password mode shows '*' bytes.
     */
    private CString originalText;
    /**
     * Line that the plain wrapped drawing path starts from.
     */
    private short firstLine;
    /**
     * Passed to Renderer.computeOffset with the node and line widths to get each line's x offset,
     * and passed on to drawChild.
     */
    private byte direction;
    /**
     * Node width the wrapped layout was built for; onResize measures again only when the width has
     * changed.
     */
    private short cachedWidth;
    /**
     * One int per wrapped line, with the start index in the low 16 bits and the inclusive end
     * index in the high 16 bits, plus a final entry whose start lies past the last line.
     */
    private int[] lineBounds;

    /**
     * Starts as one empty line with no runs, style table or layout arrays.
     */
    public TextRunLayout() {
        this.lineBounds = null;
        this.lineWidths = null;
        this.runStarts = null;
        this.runStyleIndexes = null;
        this.styles = null;
        this.direction = 0;
        this.text = new CString();
        this.lineCount = 1;
    }

    /**
     * In password mode returns the text the caller set, not the '*' mask.
     */
    public final CString getText() {
        return this.passwordMode ? this.originalText : this.text;
    }

    /**
     * Turns wrapping on once and lays the text out at the current width; once wrap mode is on,
     * later calls change nothing.
     */
    public final void enableWrap(final boolean wrapMode) {
        if (!this.wrapMode) {
            this.wrapMode = true;
            if (this.wrapMode) {
                this.measure();
            }
            this.invalidate();
        }
    }

    /**
     * A repeated style is ignored. A null style is stored without measuring; otherwise slot 0 of
     * the style table is updated too, because text outside any tag uses style index 0.
     */
    public final void setStyle(final PanelFrame currentStyle) {
        if (this.currentStyle == currentStyle) {
            return;
        }
        this.currentStyle = currentStyle;
        if (this.currentStyle == null) {
            return;
        }
        if (this.styles != null) {
            this.styles[0] = this.currentStyle;
        }
        this.measure();
        this.invalidate();
    }

    /**
     * Line height is the current style renderer's getMode value, so currentStyle must be set;
     * measure and draw both step lines by it.
     */
    public final short getLineHeight() {
        return (short)this.currentStyle.renderer.getMode();
    }

    /**
     * Copies the first count styles into a new table and makes the first one the current style;
     * newStyles must be non-empty and hold at least count entries.
     */
    public final void setStyles(final PanelFrame[] newStyles, final short count) {
        if (this.styles != null) {
            this.styles = null;
        }
        this.currentStyle = newStyles[0];
        final PanelFrame[] styles = new PanelFrame[count];
        for (int i = 0; i < count; ++i) {
            styles[i] = newStyles[i];
        }
        this.styles = styles;
        this.measure();
        this.invalidate();
    }

    /**
     * Replaces one entry of the style table, which must already exist with index inside it;
     * measures again only when the entry changes.
     */
    public final void setStyleAt(final PanelFrame style, final int index) {
        if (this.styles[index] == style) {
            return;
        }
        this.styles[index] = style;
        this.measure();
        this.invalidate();
    }

    /**
     * Draws count bytes from start as consecutive style segments, beginning in run run, where
     * segmentStart is the offset from which that run's remaining length is counted. Each segment
     * is clamped to end, drawn with drawChild, and x advances by its width; the run reached is
     * returned. Example: runStarts {0,4,10}, start 2, count 5: run 0 gives bytes 2-3, run 1 gives
     * 4-9 clamped to 4-6, and 1 is returned.
     */
    private int drawRun(final Renderer renderer, final CString chars, int start, final int count, final short x, final short y, final short width, int segmentStart, int run, final short lineWidth) {
        final int end = start + count;
        PanelFrame panel = this.styles[this.runStyleIndexes[run]];
        // The whole line is shifted once by the alignment offset of its measured width inside the
        // node width.
        short drawX = (short)(x + Renderer.computeOffset(this.direction, width, lineWidth));
        boolean first = true;
        while (start < end) {
            int length;
            // Length of the current run from segmentStart; a run with no bytes left draws nothing
            // and the loop moves on.
            if ((length = this.runStarts[run + 1] - segmentStart) > 0) {
                // align every style on the baseline of the current style
                final int shift = this.currentStyle.renderer.getPriority() - panel.renderer.getPriority();
                // The last segment stops at end even if its run goes on, for example into the next
                // wrapped line.
                if (start + length > end) {
                    length = end - start;
                }
                // Measured with flags telling whether the segment is the first one and whether it
                // reaches end.
                final short measured = (short)panel.measureRange(chars, start, length, start + length >= end, first);
                int gap = 0;
                // Only later segments take a gap from the renderer for their first byte, which is
                // subtracted from the last width passed to drawChild.
                if (!first) {
                    gap = panel.renderer.getOffset(panel.layout, chars.bytes[start], start == end - 1);
                }
                renderer.drawChild(chars, drawX, (short)(y + shift), measured, (short)panel.renderer.getMode(), panel, this.direction, start, length, (short)(measured - gap));
                drawX += measured;
                first = false;
                start += length;
            }
            // The loop advances to the next run only while bytes remain, so the returned index is
            // the run holding the last drawn byte.
            if (start < end) {
                segmentStart = this.runStarts[++run];
                panel = this.styles[this.runStyleIndexes[run]];
            }
        }
        return run;
    }

    /**
     * Computes line widths for the current text and styles. Without wrapping it yields one width
     * for the trimmed text; with wrapping it breaks the text greedily at the node width and sets
     * lineBounds, lineWidths, lineCount and the node height.
     */
    private void measure() {
        if (!this.wrapMode) {
            this.lineCount = 1;
            final CString text = this.text;
            int length = this.textLength;
            if (text != null && this.currentStyle != null) {
                // trailing spaces and code 29 are not counted
                while (length > 0 && (text.bytes[length - 1] == 32 || text.bytes[length - 1] == 29)) {
                    --length;
                }
                // The trimmed length is kept, so drawing and later measures ignore those bytes.
                // Example: "ab  " with length 4 becomes length 2.
                this.textLength = length;
                final short[] widths = new short[1];
                // Styled text is measured byte by byte so that each byte uses its own run's style;
                // with no style table or no bytes the width is 0.
                if (this.runStyleIndexes != null) {
                    short total;
                    if (this.styles != null && length != 0) {
                        int sum = 0;
                        final int last = length - 1;
                        // boundary is where the next run starts; when i reaches it the style
                        // switches and boundary moves on. Runs built by parseMarkup never hold
                        // zero bytes, so one step per byte is enough.
                        int run = this.findRunIndex((short)0);
                        PanelFrame panel = this.styles[this.runStyleIndexes[run]];
                        short boundary = this.runStarts[++run];
                        for (int i = 0; i <= last; ++i) {
                            if (i >= boundary) {
                                panel = this.styles[this.runStyleIndexes[run]];
                                boundary = this.runStarts[++run];
                            }
                            sum += panel.measureAligned(text.bytes[i], i == 0, i == last, true);
                        }
                        total = (short)sum;
                    }
                    else {
                        total = 0;
                    }
                    widths[0] = total;
                }
                else {
                    // Unstyled text is measured in one call with the current style.
                    widths[0] = (short)this.currentStyle.measureRange(text, 0, length, true);
                }
                this.lineWidths = widths;
                return;
            }
            // With no text the length becomes 0; with no style nothing is measured and the old
            // widths stay.
            if (text == null) {
                this.textLength = 0;
            }
            return;
        }
        // Wrapped layout needs a non-zero width and a style, and styled text also needs the style
        // table; otherwise the previous layout is kept.
        final short maxWidth = this.width;
        final PanelFrame style = this.currentStyle;
        if (this.runStyleIndexes != null && this.styles == null) {
            return;
        }
        if (maxWidth != 0 && style != null) {
            // Rows of three ints (start, end, width) per line are collected here before being
            // packed.
            final GrowableIntArray table = new GrowableIntArray(192, 192);
            final CString text = this.text;
            short line = 1;
            // 4 while no break candidate is known; lower values mark stronger candidates
            int breakMode = 4;
            short breakPos = -1;
            int lineWidth = 0;
            int breakWidth = 0;
            // Set when byte 13 is directly followed by byte 10, so a break at the 10 swallows both
            // bytes.
            boolean crlf = false;
            // Number of bytes at the end of the chosen break that are dropped from the line.
            short skip = 0;
            ensureRows(table, 2);
            setLineStart(table, 0, 0);
            short pos = 0;
            // The loop reads one byte ahead: next, nextStyle and nextClass describe the byte after
            // pos, and byte 0 ends the text.
            byte next = text.bytes[0];
            PanelFrame nextStyle = this.styleAt((short)0);
            int nextClass = CharClassifier.classify(next);
            // Empty text still yields one empty line: row 0 spans 0..0 and row 1 starts at 1, so
            // lineCount becomes 1.
            if (next == 0) {
                setLineEnd(table, 0, 0);
                setLineStart(table, 1, 1);
                line = 2;
            }
            while (next != 0) {
                final byte current = next;
                final int currentClass = nextClass;
                nextClass = CharClassifier.classify(next = text.bytes[pos + 1]);
                final PanelFrame charStyle = nextStyle;
                nextStyle = this.styleAt((short)(pos + 1));
                boolean fits = true;
                final int widthWithChar;
                // The fit test measures the byte as if it ended the line; a byte landing exactly
                // on the width fits only when the byte after it is of a flag-8 class.
                if ((widthWithChar = lineWidth + charStyle.measureAligned(current, lineWidth == 0, true)) > maxWidth) {
                    fits = false;
                }
                else if (widthWithChar == maxWidth) {
                    fits = CharClassifier.hasFlag8(nextClass);
                }
                // The running width adds the byte measured as a non-final byte.
                lineWidth += charStyle.measureAligned(current, lineWidth == 0, false);
                boolean breakHere = false;
                // A 13 directly before a 10 is not a candidate by itself; it only marks the pair.
                if (current == 13 && next == 10) {
                    crlf = true;
                }
                else {
                    // A flag-16 byte forces a break (mode 0) that swallows the byte, or both bytes
                    // of a 13-10 pair, and also a mode-1 candidate right before it. Example: a
                    // flag-8 byte at 2 gives skip 1, a flag-16 byte at 3 raises skip to 2, and the
                    // line ends at byte 1.
                    if (CharClassifier.hasFlag16(currentClass)) {
                        final short breakLength = (short)((crlf ? 1 : 0) + 1);
                        if (breakMode == 1 && breakPos == pos - breakLength) {
                            skip += breakLength;
                        }
                        else {
                            skip = breakLength;
                        }
                        breakMode = 0;
                        breakHere = true;
                    }
                    else if (breakMode >= 1 && CharClassifier.hasFlag8(currentClass)) {
                        // a soft hyphen (-83) only breaks where it fits
                        if (current != -83 || fits) {
                            // A flag-8 candidate (mode 1) is dropped from the line, except byte
                            // -83, which stays visible; such bytes directly after each other add
                            // up in skip.
                            int skipped = 1;
                            if (current == -83) {
                                skipped = 0;
                            }
                            if (breakMode == 1 && breakPos == pos - 1) {
                                skip += skipped;
                            }
                            else {
                                skip = (short)skipped;
                            }
                            breakMode = 1;
                            breakHere = true;
                        }
                    }
                    else if (breakMode >= 3 && CharClassifier.hasFlag32(currentClass)) {
                        breakMode = 3;
                        skip = 1;
                        breakHere = true;
                    }
                    if (fits) {
                        // A mode-2 break between a flag-4 byte and a following flag-2 byte keeps
                        // both bytes, and is taken only while the current byte fits.
                        if (breakMode >= 2 && CharClassifier.hasFlag4(currentClass) && CharClassifier.hasFlag2(nextClass)) {
                            breakMode = 2;
                            skip = 0;
                            breakHere = true;
                        }
                        // At the last byte a fitting line always ends in a forced break, so the
                        // final line gets its row; a candidate found at this byte keeps its skip.
                        if (breakMode != 0 && next == 0) {
                            breakMode = 0;
                            if (!breakHere) {
                                skip = 0;
                            }
                            breakHere = true;
                        }
                    }
                    else if (breakMode == 4) {
                        breakPos = (short)(pos - 1);
                        breakWidth = lineWidth - charStyle.measureAligned(current, lineWidth == 0, false);
                    }
                    // A new candidate remembers its position and the width including it, for use
                    // if a later byte overflows.
                    if (breakHere) {
                        breakPos = pos;
                        breakWidth = lineWidth;
                    }
                    // On a forced break or an overflow the scan rewinds to the candidate and the
                    // next line restarts right after it.
                    if (breakMode == 0 || !fits) {
                        pos = breakPos;
                        byte breakChar = text.bytes[breakPos];
                        PanelFrame breakStyle = this.styleAt(breakPos);
                        // characters swallowed by the break do not count towards the line width
                        while (pos - skip < breakPos) {
                            breakWidth -= breakStyle.measureAligned(breakChar, breakWidth == 0, false);
                            if (--breakPos >= 0) {
                                breakChar = text.bytes[breakPos];
                                breakStyle = this.styleAt(breakPos);
                            }
                        }
                        // If bytes remain on the line, its new last byte is measured again as a
                        // final byte in place of its non-final width.
                        if (breakPos > getLineStart(table, line - 1)) {
                            final int trimmed = breakWidth - breakStyle.measureAligned(breakChar, breakWidth == 0, false);
                            breakWidth = trimmed + breakStyle.measureAligned(breakChar, trimmed == 0, true);
                        }
                        // Closes row line-1 with its width and end and opens row line at the byte
                        // after the break; the look-ahead is reloaded from there, the candidate
                        // state is cleared, and the ++pos below moves onto that byte.
                        ensureRows(table, line + 1);
                        table.values[(line - 1) * 3 + 2] = breakWidth;
                        setLineEnd(table, line - 1, breakPos);
                        setLineStart(table, line, pos + 1);
                        ++line;
                        next = text.bytes[pos + 1];
                        nextStyle = this.styleAt((short)(pos + 1));
                        nextClass = CharClassifier.classify(next);
                        breakPos = -1;
                        lineWidth = 0;
                        crlf = false;
                        breakMode = 4;
                        skip = 0;
                    }
                }
                ++pos;
            }
            ensureRows(table, line + 1);
            setLineStart(table, line, pos);
            setLineEnd(table, line, -1);
            // lines counts the closed rows; lineBounds also copies the row opened by the last
            // break, whose start lies past the last line.
            final int lines = line - 1;
            final int[] lineBounds = new int[lines + 1];
            for (int j = 0; j <= lines; ++j) {
                // low half holds the first index, high half the last index of the line
                final short lineStart = (short)getLineStart(table, j);
                lineBounds[j] = lineBounds[j] & ~0xFFFF | lineStart;
                final int lineEnd = table.values[j * 3 + 1];
                // Example: start 5 and end 12 pack to 12 << 16 | 5.
                lineBounds[j] = lineBounds[j] & 0xFFFF | lineEnd << 16;
            }
            final short[] widths = new short[lines];
            for (int k = 0; k < lines; ++k) {
                widths[k] = (short)table.values[k * 3 + 2];
            }
            this.lineBounds = lineBounds;
            this.lineWidths = widths;
            // The width is recorded so onResize can tell when this layout is out of date.
            this.cachedWidth = maxWidth;
            this.lineCount = (short)lines;
            // Height is lines times line height, less the style renderer's getKind value for
            // unstyled text; draw takes the same amount off the first line.
            this.setSize(maxWidth, (short)(lines * this.getLineHeight() - (this.runStyleIndexes != null ? (byte)0 : this.currentStyle.renderer.getKind())));
        }
    }

    // each table row holds start, end and width of one line
    private static void ensureRows(final GrowableIntArray table, final int rows) {
        int capacity = table.capacity();
        final int needed = rows * 3;
        // The table is sized to at least three ints per requested row, and a larger capacity is
        // kept.
        if (capacity <= needed) {
            capacity = needed;
        }
        table.setSize(capacity);
    }

    private static int getLineStart(final GrowableIntArray table, final int row) {
        return table.values[0 + row * 3];
    }

    private static void setLineStart(final GrowableIntArray table, final int row, final int value) {
        table.values[0 + row * 3] = value;
    }

    private static void setLineEnd(final GrowableIntArray table, final int row, final int value) {
        table.values[1 + row * 3] = value;
    }

    /**
     * Strips style tags from the text and records where each style run starts. "<d>" with a digit
     * d opens style d and pushes it, "</>" returns to the enclosing style, and any other '<' stays
     * as text. Example: "ab<1>cd</>e" gives text "abcde", runStarts {0,2,4,6} and style indexes
     * {0,1,0,0}.
     */
    private void parseMarkup() {
        if (this.runStyleIndexes != null) {
            this.runStyleIndexes = null;
        }
        if (this.runStarts != null) {
            this.runStarts = null;
        }
        final int textLength;
        // Only texts of at least 4 bytes are scanned; shorter ones keep no runs.
        if ((textLength = this.textLength) > 3) {
            // A new run needs a 3-byte tag plus at least one plain byte, so at most length/4 runs
            // follow the first, plus one slot for the sentinel; length 20 gives 7.
            final int capacity = (textLength >> 2) + 2;
            final byte[] styleIndexes = new byte[capacity];
            final short[] starts = new short[capacity];
            final CString text = new CString(this.text);
            int depth = 0;
            final int length = ByteUtils.lengthUntilZero(text.bytes);
            final byte[] styleStack = new byte[capacity];
            final byte[] plain = new byte[length];
            starts[0] = 0;
            int count = 1;
            styleIndexes[0] = 0;
            styleStack[0] = 0;
            short out = 0;
            for (short i = 0; i < (short)length; ++i) {
                // A tag is exactly three bytes: '<', one byte, '>'.
                if (i + 3 <= (short)length && text.bytes[i] == 60 && text.bytes[i + 2] == 62) {
                    if (text.bytes[i + 1] == 47) {
                        // "</>" returns to the enclosing style
                        if (depth > 0) {
                            --depth;
                        }
                        // A new run starts only if the current run already has bytes and the style
                        // really changes; otherwise the current run's style is overwritten, so
                        // tags in a row never leave a run with no bytes.
                        if (starts[count - 1] != out && styleIndexes[count - 1] != styleStack[depth]) {
                            starts[count] = out;
                            styleIndexes[count++] = styleStack[depth];
                        }
                        else {
                            styleIndexes[count - 1] = styleStack[depth];
                        }
                        i += 2;
                    }
                    else if (text.bytes[i + 1] >= 48 && text.bytes[i + 1] <= 57) {
                        // "<n>" switches to style n
                        final byte index = (byte)(text.bytes[i + 1] - 48);
                        if (starts[count - 1] != out && styleIndexes[count - 1] != index) {
                            starts[count] = out;
                            styleIndexes[count++] = index;
                        }
                        else {
                            styleIndexes[count - 1] = index;
                        }
                        // The opened style is pushed so that a later "</>" returns to the style
                        // beneath it.
                        ++depth;
                        styleStack[depth] = index;
                        i += 2;
                    }
                    else {
                        plain[out++] = text.bytes[i];
                    }
                }
                else {
                    plain[out++] = text.bytes[i];
                }
            }
            // The sentinel run starts one past the end, so findRunIndex stops for every position
            // up to the text end.
            starts[count] = (short)(out + 1);
            final int total = count + 1;
            styleIndexes[count] = 0;
            // The text is replaced with the stripped bytes whenever a tag was found.
            if (out != length) {
                text.setBytes(plain, 0, out);
            }
            int runs = (short)total;
            this.text = text;
            this.textLength = ByteUtils.lengthUntilZero(this.text.bytes);
            // One run in the base style and the sentinel are plain text, so no run arrays are kept.
            if (runs > 2 || styleIndexes[0] != 0) {
                final byte[] runStyleIndexes = new byte[runs];
                final short[] runStarts = new short[runs];
                while (--runs >= 0) {
                    runStyleIndexes[runs] = styleIndexes[runs];
                    runStarts[runs] = starts[runs];
                }
                this.runStyleIndexes = runStyleIndexes;
                this.runStarts = runStarts;
            }
        }
    }

    /**
     * Scans runs from 0 and returns the first whose following start is after position; needs
     * runStarts set and relies on its sentinel to stop.
     */
    private int findRunIndex(final short position) {
        int i = 0;
        while (position >= this.runStarts[i + 1]) {
            ++i;
        }
        return i;
    }

    /**
     * Gives the style for one byte: the current style for unstyled text, else the style of the run
     * that holds the byte.
     */
    private PanelFrame styleAt(final short position) {
        PanelFrame panelFrame;
        if (this.runStyleIndexes == null) {
            panelFrame = this.currentStyle;
        }
        else {
            panelFrame = this.styles[this.runStyleIndexes[this.findRunIndex(position)]];
        }
        return panelFrame;
    }

    /**
     * In password mode swaps the text for textLength '*' bytes and keeps the original for getText;
     * the mask has the same length, so textLength stays valid.
     */
    private void maskText() {
        if (this.passwordMode && this.text != null) {
            this.originalText = this.text;
            final CString text = new CString();
            final CString star = CString.fromByte((byte)42);
            for (int i = 0; i < this.textLength; ++i) {
                text.concat(star);
            }
            this.text = text;
        }
    }

    /**
     * Rebuilds the length, password mask, markup runs and layout in that order, then invalidates
     * the node.
     */
    public final void setText(final CString text) {
        this.text = text;
        this.textLength = ByteUtils.lengthUntilZero(this.text.bytes);
        this.maskText();
        this.parseMarkup();
        this.measure();
        short firstLine;
        if (0 >= this.lineCount && this.lineCount > 0) {
            firstLine = (short)(this.lineCount - 1);
        }
        else {
            firstLine = 0;
        }
        this.firstLine = firstLine;
        this.invalidate();
    }

    /**
     * Valid only once measure has produced widths.
     */
    public final short getFirstLineWidth() {
        return this.lineWidths[0];
    }

    /**
     * Draws nothing for empty text or without a style. Wrapped text of more than one line is drawn
     * line by line, styled through drawRun or plain with clip culling; anything else is drawn as
     * one line.
     */
    public final void draw(final Renderer renderer) {
        final CString text = this.text;
        final PanelFrame currentStyle = this.currentStyle;
        if (text.isEmpty() || currentStyle == null) {
            return;
        }
        if (this.wrapMode && this.lineCount > 1) {
            if (this.runStyleIndexes != null) {
                final int[] lineBounds = this.lineBounds;
                final int textLength = this.textLength;
                int line = this.firstLine;
                // The start comes from the low half of the packed entry.
                short start = (short)lineBounds[line];
                final short styleWidth = this.getLineHeight();
                final short x = this.x;
                short y = this.y;
                final short width = this.width;
                // Styled wrapped lines are drawn from the first line down until the next line
                // start reaches the end of the text, which the sentinel row in lineBounds
                // guarantees.
                do {
                    // Each line draws end - start + 1 bytes, starting from the run that holds its
                    // first byte, one line height lower each time.
                    this.drawRun(renderer, text, start, (lineBounds[line] >> 16) - start + 1, x, y, width, start, this.findRunIndex(start), this.lineWidths[line]);
                    y += styleWidth;
                    ++line;
                } while ((start = (short)lineBounds[line]) < textLength);
                return;
            }
            final int[] lineBounds = this.lineBounds;
            final short lineCount = this.lineCount;
            final short x = this.x;
            final short y = this.y;
            final short width = this.width;
            final short height = this.height;
            final short firstLine = this.firstLine;
            final byte direction = this.direction;
            final short[] lineWidths = this.lineWidths;
            if (currentStyle != null) {
                final byte lineHeight = currentStyle.renderer.getMode();
                // The first visible line is shorter by the renderer's getKind value, which matches
                // the height set by measure.
                int firstHeight = lineHeight - currentStyle.renderer.getKind();
                final short screenX = (short)(x + renderer.offsetX);
                final short offsetY = renderer.offsetY;
                final short screenY = (short)(y + offsetY);
                // inside is true when the whole node width lies within the clip rectangle
                // horizontally.
                final boolean inside = screenX >= renderer.clipLeft && (short)(screenX + width - 1) <= (short)(renderer.clipLeft + renderer.width - 1);
                final short clipTop = renderer.clipTop;
                final short clipBottom = (short)(renderer.clipTop + renderer.height - 1);
                final short bottom = (short)(screenY + height - 1);
                // hidden is how many pixel rows of the node lie above the clip top.
                final int hidden = clipTop - screenY;
                int line = firstLine;
                int visibleTop = screenY;
                // skip the lines above the clip area
                if (hidden > 0) {
                    visibleTop = screenY + hidden;
                    // Example: line height 10, getKind 2, hidden 25: lines of 8, 10 and 10 rows
                    // start at 0, 8 and 18, so drawing starts at firstLine + 1 + 17 / 10 =
                    // firstLine + 2, with a full-height first line.
                    if (hidden > firstHeight) {
                        line = firstLine + 1 + (hidden - firstHeight) / lineHeight;
                        firstHeight = lineHeight;
                    }
                }
                // If every line is above the clip, nothing is drawn.
                if (line <= lineCount - 1) {
                    short visibleBottom = bottom;
                    if (bottom > clipBottom) {
                        visibleBottom = clipBottom;
                    }
                    final int offset = (line - firstLine) * lineHeight;
                    // drawY and lineTop are in node coordinates; top and limit are the visible
                    // band converted back from screen coordinates.
                    short drawY = (short)(screenY - renderer.offsetY + offset);
                    final int top = visibleTop - offsetY;
                    final int limit = visibleBottom - offsetY;
                    int lineTop = y + offset;
                    int lineBottom = lineTop + firstHeight;
                    // The loop stops after the last line or once a line starts below the visible
                    // bottom.
                    do {
                        // Tiling is on only for lines lying fully inside the clip in both
                        // directions, and it is switched off after the loop.
                        renderer.tiling = inside && lineTop >= top && lineBottom - 1 <= limit;
                        final int start = lineBounds[line] & 0xFFFF;
                        final int count = (lineBounds[line] >> 16) - start + 1;
                        currentStyle.paint(renderer, text, (short)(x + Renderer.computeOffset(direction, width, lineWidths[line])), drawY, lineWidths[line], start, count);
                        drawY += lineHeight;
                        ++line;
                        lineTop = lineBottom;
                        lineBottom += lineHeight;
                    } while (line < lineCount && lineTop <= limit);
                    renderer.tiling = false;
                    return;
                }
            }
            return;
        }
        if (this.runStyleIndexes != null) {
            // A single styled line draws all bytes from run 0, aligned by the one measured width.
            this.drawRun(renderer, text, 0, this.textLength, this.x, this.y, this.width, 0, 0, this.lineWidths[0]);
            return;
        }
        // A single unstyled line is drawn in one drawChild call.
        renderer.drawChild(text, this.x, this.y, this.width, this.height, currentStyle, this.direction, 0, this.textLength, this.lineWidths[0]);
    }

    /**
     * Reads in the stream's fixed order: base node, text, style, direction, style count and extra
     * styles, password flag, one short that is not kept, and wrap flag. Markup is parsed only when
     * more than one style is read, and the layout is measured at the end.
     */
    public final void readFrom(final StreamFrame streamFrame) {
        super.readFrom(streamFrame);
        this.text = null;
        this.text = (CString)streamFrame.readObject((byte)35, false, false);
        this.textLength = ByteUtils.lengthUntilZero(this.text.bytes);
        this.currentStyle = (PanelFrame)streamFrame.readObject((byte)36, false, false);
        this.direction = streamFrame.readByte();
        final short styleCount = streamFrame.readShort();
        // The read style fills slot 0 and the remaining styles follow in order.
        if (styleCount > 1) {
            this.styles = new PanelFrame[styleCount];
            this.styles[0] = this.currentStyle;
            for (int i = 1; i < styleCount; ++i) {
                this.styles[i] = (PanelFrame)streamFrame.readObject((byte)36, false, false);
            }
            this.parseMarkup();
        }
        this.passwordMode = streamFrame.readBoolean();
        if (this.passwordMode) {
            this.maskText();
        }
        streamFrame.readShort();
        this.wrapMode = streamFrame.readBoolean();
        this.measure();
    }

    public final void onRelease() {
        // Only visible wrapped text is repainted.
        if (visible && this.wrapMode) {
            this.invalidate();
        }
    }

    public final void onResize() {
        // Only wrapped layouts depend on the width, and they are redone only when it differs from
        // the width they were built for.
        if (this.wrapMode && this.cachedWidth != this.width) {
            this.measure();
        }
    }
}
