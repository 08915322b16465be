/*
 * Measures TextRunLayout first-line widths using fake styles that report every character as a
 * fixed width, so each width shows which style measured each character. The markup <n> ... </>
 * picks style n from the table given to setStyles. setStyleAt replaces one table entry, and
 * setStyle replaces the base style used outside tags. The stripped text is also checked, so markup
 * bytes must disappear even when the tags don't balance.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Styled text: the style table, the markup "<n>" ... "</>" and the width measured with each style.
 */
public class TextRunLayoutTest {
    /** A style whose every character is the given number of pixels wide. */
    private static PanelFrame style(final int charWidth) {
        PanelFrame style = new PanelFrame();
        style.renderer = new Painter() {
            public byte getKind() {
                return 0;
            }

            public byte getMode() {
                return 10;
            }

            public void paintRegion(BlockData layout, Renderer canvas, CString text, short x, short y, int start, int end) {
            }

            public int computeSpan(BlockData layout, CString text, int start, int count, boolean a, boolean b) {
                // Width is count times charWidth, so a run of three characters in a style of width
                // 2 measures 6.
                return count * charWidth;
            }

            public int computeExtent(BlockData layout, byte b, boolean a, boolean c, boolean d) {
                return charWidth;
            }
        };
        return style;
    }

    private static TextRunLayout layout(PanelFrame[] styles, String text) {
        TextRunLayout layout = new TextRunLayout();
        layout.setStyles(styles, (short) styles.length);
        layout.setText(ByteUtils.toByteBuffer(text));
        return layout;
    }

    @Test
    public void setStylesKeepsEveryStyleGiven() {
        // a in base style width 1, plus bb in style 2 of width 3: 1 + 3 * 2 = 7.
        assertEquals(1 + 3 * 2, layout(new PanelFrame[] {style(1), style(2), style(3)}, "a<2>bb</>").getFirstLineWidth());
        // With a single style both characters use width 1, giving 2.
        assertEquals(2, layout(new PanelFrame[] {style(1)}, "ab").getFirstLineWidth());
    }

    @Test
    public void setStyleAtReplacesTheRequestedStyle() {
        TextRunLayout layout = layout(new PanelFrame[] {style(1), style(2), style(3)}, "a<2>b</>");
        // Entry 2 now has width 5, so b measures 5 instead of 3.
        layout.setStyleAt(style(5), 2);
        assertEquals(1 + 5, layout.getFirstLineWidth());
    }

    @Test
    public void setStyleMeasuresWithTheNewBaseStyle() {
        TextRunLayout layout = layout(new PanelFrame[] {style(1), style(2)}, "a<1>b</>");
        layout.setStyle(style(4));
        // a takes the new base width 4, while b inside <1> still takes style 1's width 2.
        assertEquals(4 + 2, layout.getFirstLineWidth());
    }

    @Test
    public void markupIsStrippedWhenTagsAreUnbalanced() {
        PanelFrame[] styles = {style(1), style(2)};
        // a closing tag with nothing open stays in the base style
        TextRunLayout layout = layout(styles, "ab</>c");
        // The stray closing tag's bytes are removed, leaving abc at width 1 each.
        assertEquals("abc", new String(layout.getText().bytes, 0, 3));
        assertEquals(3, layout.getFirstLineWidth());
        // a tag at the start that is never closed styles the whole text
        layout = layout(styles, "<1>abc");
        // lengthUntilZero returning 3 shows that the text ends right after abc, with no markup
        // left behind.
        assertEquals(3, ByteUtils.lengthUntilZero(layout.getText().bytes));
        assertEquals("abc", new String(layout.getText().bytes, 0, 3));
        // The unclosed tag applies style 1, width 2, to all three characters.
        assertEquals(3 * 2, layout.getFirstLineWidth());
    }
}
