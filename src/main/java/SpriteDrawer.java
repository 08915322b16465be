/**
 * Draws a Picture at a stored position, but only while dirty is set, shifted right by half the
 * picture's width and up by 3 pixels; setTarget derives the stride and limit from the picture's
 * size.
 */
public final class SpriteDrawer {

    int stride;
    int limit;
    int x;
    int y;
    boolean dirty;
    private Picture target;

    final void bind(Picture spr, int lo) {
        setTarget(spr);
    }

    final void setTarget(Picture spr) {
        target = spr;
        stride = spr.getWidth() << 1;
        limit = spr.getHeight() - 2;
    }

    final void draw(GraphicsWrapper g) {
        if (!dirty) {
            return;
        }
        // stride is twice the width, so stride / 4 is half of it: width 20 gives stride 40 and a
        // shift of 10.
        int drawX = x + stride / 4;
        int drawY = y - 3;
        target.draw(g, drawX, drawY);
    }

    final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

}
