/**
 * Draws and measures a run of text through a Painter and its BlockData layout, with optional top,
 * side and bottom SceneNode strips. paint sizes each strip to the given x and width before drawing
 * it. The shorter measuring overloads pass true for the missing last argument before reaching the
 * painter.
 */
public final class PanelFrame {
    public SceneNode sidePart;
    public SceneNode bottomPart;
    public byte sideOffsetY;
    public byte sideHeight;
    public byte bottomOffsetY;
    public byte bottomHeight;
    public SceneNode topPart;
    public BlockData layout;
    public Painter renderer;

    public final void paint(Renderer sprite, CString string, short x, short y, short width, int start, int end) {
        if (topPart != null) {
            // The top strip's height is the painter's mode minus its kind.
            topPart.setBounds(x, y, width, (short) (renderer.getMode() - renderer.getKind()));
            topPart.draw(sprite);
        }

        // The text is painted after the top strip and before the side and bottom strips, so where
        // they overlap, the later strips lie on top.
        renderer.paintRegion(layout, sprite, string, x, y, start, end);
        if (sidePart != null) {
            // The side strip sits sideOffsetY below y, with height sideHeight.
            sidePart.setBounds(x, (short) (y + sideOffsetY), width, (short) sideHeight);
            sidePart.draw(sprite);
        }

        if (bottomPart != null) {
            bottomPart.setBounds(x, (short) (y + bottomOffsetY), width, (short) bottomHeight);
            bottomPart.draw(sprite);
        }
    }

    public final int measureRange(CString string, int start, int count, boolean highlight) {
        return measureRange(string, start, count, highlight, true);
    }

    public final int measureAligned(byte align, boolean highlight, boolean even) {
        return measureAligned(align, highlight, even, true);
    }

    public final int measureRange(CString string, int start, int count, boolean highlight, boolean fullWidth) {
        // An empty range measures 0 without calling the painter.
        if (count == 0) {
            return 0;
        } else {
            return renderer.computeSpan(layout, string, start, count, highlight, fullWidth);
        }
    }

    public final int measure(CString string) {
        // The length is taken from the byte array, and the whole run is measured with highlight
        // and full width on.
        int n = ByteUtils.lengthUntilZero(string.bytes);
        return measureRange(string, 0, n, true);
    }

    public final int measureAligned(byte align, boolean highlight, boolean even, boolean skipNull) {
        return renderer.computeExtent(layout, align, highlight, even, skipNull);
    }
}
