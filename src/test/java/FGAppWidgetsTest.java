/*
 * Checks how sprites are drawn, how a paged text view moves through its pages, and which menu item
 * a tap selects. Image objects are anonymous subclasses that report a fixed size, and a Graphics
 * subclass records where the last region went and with which transform. The font is built from a
 * text description and set through reflection, and private counters are read the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

/** FGApp's sprites, text pages and menus, with stand-ins for the images and the screen. */
public class FGAppWidgetsTest {

    /** A screen that keeps where the last image was drawn, and its transform. */
    private static final class LastRegion extends Graphics {
        /**
         * Each draw overwrites these, so an assertion sees only the most recent call.
         */
        int x, y, transform;

        public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            this.x = x;
            this.y = y;
            this.transform = transform;
        }

        /**
         * Plain image draws go through drawRegion with TRANS_NONE, so they are recorded as well.
         */
        public void drawImage(Image img, int x, int y, int anchor) {
            drawRegion(img, 0, 0, 0, 0, Sprite.TRANS_NONE, x, y, anchor);
        }
    }

    /**
     * The Picture and its image both report w by h, so the code under test gets the same size from
     * either object.
     */
    private static Picture sprite(final int w, final int h) {
        Picture s = new Picture() {
            public int getWidth() { return w; }
            public int getHeight() { return h; }
        };
        s.image = new Image() {
            public int getWidth() { return w; }
            public int getHeight() { return h; }
        };
        return s;
    }

    /**
     * The 40 pixel high off image sets the row height the options test counts with; visible
     * decides whether a menu lets a tap land on the item.
     */
    private static ToggleButton button(boolean visible) {
        ToggleButton b = new ToggleButton();
        b.offImage = sprite(48, 40);
        b.visible = visible;
        return b;
    }

    /**
     * getDeclaredField searches only the runtime class, not its superclasses, so the named field
     * must be declared on that exact class.
     */
    private static int intField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }

    /** Glyphs a and space 10 pixels wide, lines 12 apart, glyphs 10 high. */
    private static BitmapFont tenPixelFont() throws Exception {
        BitmapFont font = new BitmapFont();
        Field data = BitmapFont.class.getDeclaredField("fontData");
        data.setAccessible(true);
        // fontData is private and is set by reflection; linePitch and height are then set by hand
        // to the spacing and height the description gives.
        data.set(font, Strings.createFont(null, "height 10\nbaseline 8\nspacing 12\nmissing 97\n97 0 0 10\n32 10 0 10\n".getBytes("US-ASCII")));
        font.linePitch = 12;
        font.height = 10;
        return font;
    }

    /** n words of three a's: 40 pixels a word with its space. */
    private static Text words(int n) {
        // Only the first word has no leading space, so a line of k words is 40k minus 10 pixels
        // wide.
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? "aaa" : " aaa");
        }
        return new Text(s.toString());
    }

    @Test
    public void drawFlippedTurnsTheSpriteUpsideDown() {
        ClippedSprite s = new ClippedSprite();
        s.image = sprite(20, 10).image;
        LastRegion g = new LastRegion();
        GraphicsWrapper gw = new GraphicsWrapper();
        gw.setGraphics(g);
        // TRANS_MIRROR_ROT180 is a mirror followed by a half turn, which is a reflection about the
        // horizontal axis.
        s.drawFlipped(gw, 5, 6);
        assertEquals(Sprite.TRANS_MIRROR_ROT180, g.transform);
    }

    @Test
    public void boundSpriteKeepsItsHalfWidthOffset() {
        SpriteDrawer d = new SpriteDrawer();
        d.bind(sprite(20, 10), 0);
        d.setPosition(100, 50);
        // Setting dirty makes draw paint the sprite even though nothing else has changed since
        // bind.
        d.dirty = true;
        LastRegion g = new LastRegion();
        GraphicsWrapper gw = new GraphicsWrapper();
        gw.setGraphics(g);
        d.draw(gw);
        // half of 20 to the right, 3 up
        assertEquals(110, g.x);
        assertEquals(47, g.y);
    }

    @Test
    public void newTextStartsAtTheFirstPage() throws Exception {
        PagedTextView view = new PagedTextView();
        view.setBounds(0, 0, 360, 100);
        view.setContent(tenPixelFont(), null, words(200), null, 0);
        // The two page turns move currentPage away from 0, so the assertion shows that setText
        // resets it.
        view.nextPage();
        view.nextPage();
        view.setText(words(100));
        assertEquals(0, intField(view, "currentPage"));
    }

    @Test
    public void lastLinesOfALongTextCanBeReached() throws Exception {
        PagedTextView view = new PagedTextView();
        // 4 lines a page; the body is drawn 346 wide: 8 words a line, so 72 words make 9 lines
        view.setBounds(0, 0, 360, 100);
        view.setContent(tenPixelFont(), null, words(72), null, 0);
        for (int i = 0; i < 5; i++) {
            view.nextPage();
        }
        assertEquals(9 - 4, intField(view, "scrollPos"));
    }

    @Test
    public void tapOnTheOnlyVisibleItemSelectsIt() {
        MenuPanel menu = new MenuPanel();
        // Items 0 and 2 are hidden, so a tap 50 pixels below the top margin can only land on item
        // 1. The selection and its pressed state are set by the tap itself.
        menu.items = new ToggleButton[] {button(false), button(true), button(false)};
        menu.itemCount = 3;
        menu.topMargin = 100;
        menu.contentHeight = 220;
        menu.onPointerPressed(180, 150);
        assertEquals(1, menu.selectedIndex);
        assertTrue(menu.items[1].pressed);
    }

    @Test
    public void optionsTapLowOnTheSecondRowSelectsIt() {
        OptionsMenu options = new OptionsMenu(false);
        // The array has seven slots, but itemCount limits the hit test to the first two.
        options.items = new ToggleButton[7];
        options.items[0] = button(true);
        options.items[1] = button(true);
        options.itemCount = 2;
        // the two 40 pixel rows as laid out on entry: 280 to 360
        options.topMargin = 280;
        options.contentHeight = 360;
        // A y of 355 is 5 pixels above the bottom of the second row, which runs from 320 to 360.
        options.onPointerPressed(180, 355);
        assertEquals(1, options.selectedIndex);
    }
}
