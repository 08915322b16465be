/**
 * Sprite drawn with three extra values kept in {@code coords}.
 * Command 8 copies these values to or from a {@link Sprite}.
 */
public final class ActorState
        extends SceneNode {
    public short[] coords;

    public ActorState() {
        coords = new short[3];
    }

    public final void draw(Renderer canvas) {
        short x = this.x;
        short y = this.y;
        short w = this.width;
        short h = this.height;
        canvas.drawPart(x, y, w, h,
                true,
                coords[0],
                coords[1],
                coords[2], 255);
    }

    public final void readFrom(StreamFrame stream) {
        super.readFrom(stream);
        ShortParams.readParams(stream, coords);
    }

    public final void onStateChange(int code, boolean adjacent,
                                   Sprite sprite) {
        switch (code) {
            case 8:
                // With adjacent set, the sprite's cells are read into coords. Without it, coords
                // are written into cells 4 to 6.
                if (adjacent) {
                    int[] cells =
                            sprite.cells;
                    short[] values = new short[3];
                    if (sprite.facing != 0) {
                        // When facing is not 0, the values in cells 0 to 2 and 4 to 6 are added
                        // together. The sum wraps to 0..255: 200 + 100 gives 44.
                        values[0] = (short)
                                ((byte) (cells[0] + cells[4]) & 0xff);
                        values[1] = (short)
                                ((byte) (cells[1] + cells[5]) & 0xff);
                        values[2] = (short)
                                ((byte) (cells[2] + cells[6]) & 0xff);
                    } else {
                        values[0] = (short)
                                ((byte) cells[0] & 0xff);
                        values[1] = (short)
                                ((byte) cells[1] & 0xff);
                        values[2] = (short)
                                ((byte) cells[2] & 0xff);
                    }
                    setCoords(values);
                    break;
                }
                sprite.cells[4] = coords[0];
                sprite.cells[5] = coords[1];
                sprite.cells[6] = coords[2];
                break;
            default:
                super.onStateChange(code, adjacent, sprite);
        }
    }

    public final void setCoords(short[] values) {
        // Only a real change marks the sprite dirty, so an unchanged value set causes no redraw.
        if (coords[0] != values[0] || coords[1] != values[1]
                || coords[2] != values[2]) {
            coords[0] = values[0];
            coords[1] = values[1];
            coords[2] = values[2];
            invalidate();
        }
    }
}
