import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class StringsTest {

    /** A font whose glyphs a, b, c and space are all 10 pixels wide, on a 12 pixel line pitch. */
    private static BitmapFont tenPixelFont() throws Exception {
        String map = "height 10\nbaseline 8\nspacing 12\nmissing 97\n"
                + "97 0 0 10\n98 10 0 10\n99 20 0 10\n32 30 0 10\n";
        BitmapFont font = new BitmapFont();
        // load() needs a display for the image; the map alone decides the layout.
        Field data = BitmapFont.class.getDeclaredField("fontData");
        data.setAccessible(true);
        data.set(font, Strings.createFont(null, map.getBytes("US-ASCII")));
        // load() is skipped, so the pitch is set by hand to match the map's spacing of 12.
        font.linePitch = 12;
        return font;
    }

    @Test
    public void lineLayoutWrapsAtSpacesAndAtBars() throws Exception {
        LineLayout layout = new LineLayout();
        layout.setSource(new Text("aaa bbb|cc"));
        // "aaa bbb" is 7 glyphs, 70 pixels, past the 60-pixel limit, so it breaks at the space;
        // the bar forces a break before "cc".
        layout.measure(tenPixelFont(), 60);

        // three lines starting at 0, 4 and 8; the text ends at 10
        assertArrayEquals(new short[] {3, 0, 4, 8, 10}, layout.lineBreaks);
        assertEquals(40, layout.width);
        // Three lines at the 12-pixel pitch give 36.
        assertEquals(36, layout.height);
    }

    @Test
    public void gameStringFillsPlaceholdersInOrder() {
        GameString s = new GameString();
        // %0 is the first argument and %1 the second, whatever order they appear in; %% gives a
        // single %.
        s.formatWith2(new Text("%1 pays %0 (100%%)"), new Text("$500"), new Text("Anna"));
        assertEquals("Anna pays $500 (100%)", s.toSdkString().toString());
    }
}
