/**
 * Static helpers of the screens: playing the pack's animation groups (GameState), placing
 * sprites, and editing menu lists.
 */
public final class LayoutUtils {

    /**
     * Plays the group forward from time 0.
     */
    public static void playForward(GameState state) {
        state.time = 0;
        state.setSpeed(FixedMath.fixedOne(16));
        state.register();
    }

    /**
     * Plays the group backward from time t, so its time falls to 0 and below.
     */
    public static void playBackward(GameState state, int t) {
        state.time = t;
        state.setSpeed(-FixedMath.fixedOne(16));
        state.register();
    }

    /**
     * Plays the group forward so that it reaches time 0 after the delay.
     */
    public static void startDelayed(GameState state, int delay) {
        // A negative start time is the delay: with delay 300 the group runs 300 before reaching
        // time 0.
        state.time = -delay;
        state.setSpeed(FixedMath.fixedOne(16));
        state.register();
    }

    /**
     * Stops the group where it is.
     */
    public static void stop(GameState state) {
        state.unregister();
    }

    /**
     * Sizes the sprite to its image and places it in its parent by keypad position: 1 top left,
     * 2 top centre, 3 top right, ... 5 centre ... 9 bottom right.
     */
    public static void placeAt(FlaggedSprite sprite, int position) {
        short w = sprite.image.width;
        short h = sprite.image.height;
        sprite.setSize(w, h);
        Group parent = sprite.parent;
        if (parent != null) {
            // Position must be 1 to 9. Position 6 gives column 2, row 1: x is the full free width,
            // y half the free height.
            int column = (position - 1) % 3;
            int row = (position - 1) / 3;
            // Multiplies before dividing, so an odd free width loses at most one pixel.
            sprite.setPosition((short) (column * (parent.width - w) / 2), (short) (row * (parent.height - h) / 2));
        }
    }

    /**
     * Appends the character with the given code (the fonts draw some codes as symbols).
     */
    public static void appendGlyph(CString text, int glyph) {
        // The byte cast keeps only the low eight bits of glyph.
        text.concat(CString.fromByte((byte) glyph));
    }

    /**
     * Shortens the text until it fits the width in the style, ending it with "..." when cut.
     */
    public static void ellipsize(CString text, short width, PanelFrame style) {
        if (style.measure(text) <= width) {
            return;
        }
        CString dots = ByteUtils.toByteBuffer("...");
        int length = ByteUtils.lengthUntilZero(text.bytes);
        CString cut;
        // Cuts one byte per pass; at length 0 the result is just "..." even if it is still too
        // wide.
        do {
            length--;
            cut = new CString(text, 0, length);
            cut.concat(dots);
        } while (length > 0 && style.measure(cut) > width);
        text.append(cut);
    }

    /**
     * Shows a two-state item (a setting, a notebook mark) on or off: its icon's frame 0 is "on",
     * frame 1 "off".
     */
    public static void showToggle(ToggleWidget item, AnimatedSprite icon, boolean off) {
        icon.setFrame(off ? 1 : 0);
    }

    /**
     * The arrows beside a list item show while the item is the selected one.
     */
    public static void updateArrows(ToggleWidget item, Group arrows) {
        arrows.setVisible(item.visible && item.selected);
    }

    /**
     * Puts the item into the list at index; the items from there on move down one place.
     */
    public static void insertAt(ElementGroup list, ToggleWidget item, int index) {
        SceneNode[] items = list.items;
        // items needs a free slot at visibleCount; index must be 0 to visibleCount.
        for (int i = list.visibleCount; i > index; i--) {
            items[i] = items[i - 1];
        }
        items[index] = item;
        list.visibleCount++;
        item.attach(list.layout);
    }

    /**
     * The value held between lo and hi.
     */
    public static int clamp(int value, int lo, int hi) {
        // If lo is above hi, values below lo give lo and all others give hi.
        return value < lo ? lo : (value > hi ? hi : value);
    }

    /**
     * Place of the sprite among its parent's children (0 is drawn first), or -1 without a parent.
     */
    public static int indexInParent(SceneNode sprite) {
        Group parent = sprite.parent;
        if (parent != null) {
            int i = 0;
            // Walks the sibling chain from firstChild, so the cost grows with the number of
            // children.
            for (SceneNode child = parent.firstChild; child != null; child = child.nextSibling, i++) {
                if (child == sprite) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Index of the first item of the list whose command is tag, or -1.
     */
    public static int findByTag(ElementGroup list, int tag) {
        // Only the first visibleCount items are searched.
        for (int i = 0; i < list.visibleCount; i++) {
            if (list.getWidget(i).value == tag) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the item out of the list and its view; the items after it move up one place.
     */
    public static void removeAt(ElementGroup list, int index) {
        SceneNode[] items = list.items;
        // Detached from its view before the shift.
        items[index].attach(null);
        for (int i = index + 1; i < list.visibleCount; i++) {
            items[i - 1] = items[i];
        }
        list.visibleCount--;
        // The freed last slot is cleared so no old reference stays in the array.
        items[list.visibleCount] = null;
        // Keeps the selection in range; removing the only item leaves it at -1.
        if (list.selectedIndex >= list.visibleCount) {
            list.selectedIndex = list.visibleCount - 1;
        }
    }
}
