/**
 * Rectangles as short[4] {x, y, width, height}.
 */
public final class RectUtils {
    /**
     * A new array is made on each call, holding the values in the order given.
     */
    public static short[] makeRect(short x, short y, short width, short height) {
        return new short[]{x, y, width, height};
    }

    /**
     * Edges at x and y are inside, edges at x + width and y + height are outside.
     */
    public static boolean isPointInRect(short x, short y, short width, short height, short px, short py) {
        // The sums are taken as int, so x + width cannot wrap. For example, x 10 and width 5 cover
        // 10 to 14.
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
