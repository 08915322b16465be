/**
 * Sprite drawn with three extra values kept in {@code rgb}.
 * Command 8 copies these values to or from a {@link Sprite}.
 */
public final class ActorState
        extends SceneNode {
    /**
     * Three values that draw passes as the colour arguments to drawPart, with 255 as the fourth;
     * setColor redraws only when one of them actually changes.
     */
    public short[] rgb;

    public ActorState() {
        rgb = new short[3];
    }

    /**
     * Copies the node's bounds into locals and draws that rectangle using the three rgb values.
     */
    public final void draw(Renderer canvas) {
        short x = this.x;
        short y = this.y;
        short w = this.width;
        short h = this.height;
        canvas.drawPart(x, y, w, h,
                true,
                rgb[0],
                rgb[1],
                rgb[2], 255);
    }

    public final void readFrom(StreamFrame stream) {
        // The base fields are read first, then readParams fills the three rgb entries from the
        // same stream.
        super.readFrom(stream);
        ShortParams.readParams(stream, rgb);
    }

    public final void onStateChange(int code, boolean adjacent,
                                   Sprite sprite) {
        switch (code) {
            case 8:
                // With adjacent set, the sprite's cells are read into rgb. Without it, rgb
                // are written into cells 4 to 6.
                if (adjacent) {
                    int[] cells =
                            sprite.cells;
                    short[] values = new short[3];
                    if (sprite.facing != 0) {
                        // With facing set, each value is the low eight bits of a pair's sum, e.g.
                        // cells[0] 200 and cells[4] 100 sum to 300, which becomes 44.
                        values[0] = (short)
                                ((byte) (cells[0] + cells[4]) & 0xff);
                        values[1] = (short)
                                ((byte) (cells[1] + cells[5]) & 0xff);
                        values[2] = (short)
                                ((byte) (cells[2] + cells[6]) & 0xff);
                    } else {
                        // Without facing, only the low eight bits of cells 0 to 2 are kept, e.g.
                        // 260 becomes 4.
                        values[0] = (short)
                                ((byte) cells[0] & 0xff);
                        values[1] = (short)
                                ((byte) cells[1] & 0xff);
                        values[2] = (short)
                                ((byte) cells[2] & 0xff);
                    }
                    setColor(values);
                    break;
                }
                sprite.cells[4] = rgb[0];
                sprite.cells[5] = rgb[1];
                sprite.cells[6] = rgb[2];
                break;
            default:
                // Codes other than 8 go to the base handler.
                super.onStateChange(code, adjacent, sprite);
        }
    }

    public final void setColor(short[] values) {
        // Copies element by element, so the caller's array is not kept, and calls invalidate only
        // when at least one value differs.
        if (rgb[0] != values[0] || rgb[1] != values[1]
                || rgb[2] != values[2]) {
            rgb[0] = values[0];
            rgb[1] = values[1];
            rgb[2] = values[2];
            invalidate();
        }
    }
}
