/**
 * A scene node that holds children in a singly linked list from firstChild through nextSibling to
 * lastChild and shows them through a scrollable window. originX and originY shift the content, and
 * clipChildren limits drawing to the group's own rectangle. Children draw from first to last,
 * while hitTest walks from last to first, so later children are on top both visually and for
 * input. Reordering, removal and the reverse walk all use findPrevious, a linear scan.
 * computeOffset and snapTo scroll the origin so that a nested node comes into view.
 */
public class Group extends SceneNode {

    public SceneNode firstChild;

    public SceneNode lastChild;

    /**
     * When set, draw clips children to the group's width and height at the current origin.
     */
    public boolean clipChildren;
    /**
     * Scroll offset: content point (originX, originY) appears at the group's top-left corner.
     */
    public short originX, originY;
    /**
     * Defaults to -1; readFrom overwrites it.
     */
    public byte depth = -1;

    public SceneNode hitTest(short x, short y) {
        if (!visible || !containsPoint(x, y)) {
            return null;
        }
        // Converts to child coordinates by subtracting the group's position and adding the scroll
        // origin, the inverse of the translation in draw.
        short cx = (short) (x - this.x + originX);
        short cy = (short) (y - this.y + originY);
        // Topmost (last) child is tested first
        SceneNode child = lastChild;
        while (child != null) {
            SceneNode hit;
            if ((hit = child.hitTest(cx, cy)) != null) {
                return hit;
            }
            child = findPrevious(child);
        }
        // With no child hit, the group itself gets the base test.
        return super.hitTest(x, y);
    }

    public final void setOrigin(short x, short y) {
        originX = x;
        originY = y;
        super.invalidate();
    }

    /**
     * Adds to the origin instead of replacing it; snapTo and onStateChange rely on that.
     */
    public final void translate(short x, short y) {
        originX += x;
        originY += y;
        super.invalidate();
    }

    /**
     * Scrolls by the delta computeOffset finds, so the child ends up inside the visible window,
     * and pin picks which edge aligns when the child is larger.
     */
    public final void snapTo(SceneNode child, boolean pin) {
        short[] outputElement = new short[2];
        computeOffset(outputElement, child, pin);
        translate(outputElement[0], outputElement[1]);
    }

    /**
     * Moving the child to the list's end makes it draw last and be hit-tested first. Nothing
     * happens with one or no child.
     */
    public final void bringToFront(SceneNode child) {
        if (lastChild != firstChild) {
            removeChild(child);
            appendChild(child);
        }
    }

    /**
     * Places moved directly before target, and moved becomes firstChild when target was first.
     * Nothing happens with one or no child, or when both are the same node.
     */
    public final void moveAfter(SceneNode moved, SceneNode target) {
        if (lastChild != firstChild) {
            if (moved != target) {
                removeChild(moved);
                SceneNode previous = findPrevious(target);
                moved.nextSibling = target;
                if (previous != null) {
                    previous.nextSibling = moved;
                    return;
                }
                this.firstChild = moved;
                return;
            }
        }
    }

    /**
     * Counts by walking the whole list, and the result is a short.
     */
    public final short childCount() {
        short x = 0;
        for (SceneNode i = this.firstChild; i != null; x++, i = i.nextSibling) {
        }
        return x;
    }

    /**
     * No bounds check: an index equal to the count yields null, and a larger one throws on the
     * null sibling.
     */
    public final SceneNode childAt(int index) {
        SceneNode i = this.firstChild;
        for (int x = 0; x < index; x++) {
            i = i.nextSibling;
        }
        return i;
    }

    private void drawChildren(Renderer g) {
        SceneNode child = this.firstChild;
        while (child != null) {
            if (child.visible) {
                child.draw(g);
            }
            child = child.nextSibling;
        }
    }

    /**
     * Clearing nextSibling first keeps the list terminated when newChild still points at an old
     * sibling.
     */
    public final void appendChild(SceneNode newChild) {
        SceneNode oldChild = this.lastChild;
        newChild.nextSibling = null;
        if (oldChild != null) {
            oldChild.nextSibling = newChild;
        } else {
            firstChild = newChild;
        }
        this.lastChild = newChild;
        newChild.invalidate();
    }

    /**
     * Relinks both neighbors and fixes firstChild or lastChild when the child was at an end. The
     * removed node is left with no sibling and invalidated.
     */
    public final void removeChild(SceneNode child) {
        SceneNode after = child.nextSibling;
        SceneNode before = findPrevious(child);
        if (after == null) {
            lastChild = before;
        }
        if (before != null) {
            before.nextSibling = after;
        } else {
            firstChild = after;
        }
        child.nextSibling = null;
        child.invalidate();
    }

    /**
     * Returns the node before node, or null when node is firstChild.
     */
    private SceneNode findPrevious(SceneNode node) {
        SceneNode i = null;
        SceneNode current = firstChild;
        while (current != null) {
            if (node == current) break;
            i = current;
            current = current.nextSibling;
        }
        return i;
    }

    // Scroll delta that brings the sprite into this group's visible area
    public final void computeOffset(short[] out, SceneNode sprite, boolean pin) {
        // Sums, for each group between the sprite and this one, its position minus its origin,
        // which gives the sprite's position in this group's scrolled view. If this group is not an
        // ancestor, the delta is zero.
        int offsetX = 0;
        int offsetY = 0;
        int childX = 0;
        int childY = 0;
        Group search = sprite.parent;
        while (true) {
            if (search == null || search == this) break;
            childX += search.x;
            childX -= search.originX;
            childY += search.y;
            childY -= search.originY;
            search = search.parent;
        }
        if (search == null) {
            out[0] = 0;
            out[1] = 0;
            return;
        }
        childX += sprite.x;
        childX -= this.originX;
        childY += sprite.y;
        childY -= this.originY;
        // farX is how far the sprite's right edge passes this group's right edge. Example: width
        // 100, origin 0, and a sprite at 90 with width 30 give childX 90 and farX 20, so the delta
        // is 20, and translating by it shows the sprite at 70 to 100.
        int farX = childX + sprite.width - this.width;
        int farY = childY + sprite.height - this.height;
        boolean condX = sprite.width > this.width;
        boolean condY = sprite.height > this.height;
        // A sprite wider than the group cannot fit, so pin aligns its right edge and otherwise its
        // left edge. A fitting sprite scrolls only when it sticks out, and both overshoot checks
        // cannot hold at once since farX is then at most childX.
        if (condX) {
            offsetX = pin ? farX : childX;
        } else {
            if (childX < 0) {
                offsetX = childX;
            }
            if (farX > 0) {
                offsetX = farX;
            }
        }
        if (condY) {
            offsetY = pin ? farY : childY;
        } else {
            if (childY < 0) {
                offsetY = childY;
            }
            if (farY > 0) {
                offsetY = farY;
            }
        }
        out[0] = (short) offsetX;
        out[1] = (short) offsetY;
    }

    /**
     * Flips the children before the group itself, then dispatches event -122 with 1 or 0.
     */
    public final void setFlipped(boolean flipped) {
        SceneNode child = this.firstChild;
        while (child != null) {
            child.setFlipped(flipped);
            child = child.nextSibling;
        }
        super.setFlipped(flipped);
        int arg = flipped ? 1 : 0;
        dispatch(this, -122, arg);
    }

    /**
     * Children draw in scrolled space: translating by position minus origin puts content point
     * (originX, originY) at the group's corner, and the translation is undone at the end.
     */
    public final void draw(Renderer g) {
        short drawX = (short) (x - originX);
        short drawY = (short) (y - originY);
        g.translate(drawX, drawY);
        if (clipChildren) {
            // The current clip, in local coordinates, is intersected below with the window from
            // origin to origin plus size. Example: clip 0,0,200,150 with origin 50,20 and size 100
            // by 100 gives clip 50,20,100,100. An empty intersection skips drawing every child.
            short originalClipX = (short) (g.clipLeft - g.offsetX);
            short originalClipY = (short) (g.clipTop - g.offsetY);
            short originalClipWidth = g.width;
            short originalClipHeight = g.height;
            short clipX = originX;
            short clipY = originY;
            int originalClipRight = originalClipX + originalClipWidth;
            int targetClipRight = clipX + width;
            int originalClipBottom = originalClipY + originalClipHeight;
            int targetClipBottom = clipY + height;
            clipX = originalClipX > clipX ? originalClipX : clipX;
            clipY = originalClipY > clipY ? originalClipY : clipY;
            targetClipRight = originalClipRight < targetClipRight ? originalClipRight : targetClipRight;
            targetClipBottom = originalClipBottom < targetClipBottom ? originalClipBottom : targetClipBottom;
            short clipWidth = (short) (targetClipRight - clipX);
            short clipHeight = (short) (targetClipBottom - clipY);
            if (clipWidth > 0 && clipHeight > 0) {
                g.setClip(clipX, clipY, clipWidth, clipHeight);
                drawChildren(g);
                // Restores the outer clip so later siblings are drawn with it.
                g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
            }
        } else {
            drawChildren(g);
        }
        g.translate((short) (-drawX), (short) (-drawY));
    }

    /**
     * Reads fields in a fixed order that the stream must match: base fields, origin, clip flag,
     * depth, child count, then each child object, which is attached to this group.
     */
    public void readFrom(StreamFrame f) {
        super.readFrom(f);
        originX = f.readShort();
        originY = f.readShort();
        clipChildren = f.readBoolean();
        depth = f.readByte();
        short len = f.readShort();
        for (int index = 0; index < len; index++) {
            SceneNode child = (SceneNode) f.readObject((byte) 67, true, false);
            child.attach(this);
        }
    }

    /**
     * Command 14 with apply moves the group to the given bounds and shifts the origin by the same
     * delta. x minus originX is then unchanged, so children stay where they were drawn. Without
     * apply, it writes the current bounds into props, and other commands go to the base class.
     */
    public final void onStateChange(int cmd, boolean apply, Sprite props) {
        if (apply) {
            switch (cmd) {
                case 14:
                    short[] shortArray = props.getBounds();
                    short bX = shortArray[0];
                    short bY = shortArray[1];
                    short sWidth = shortArray[2];
                    short sHeight = shortArray[3];
                    short oldX = this.x;
                    short oldY = this.y;
                    this.setBounds(bX, bY, sWidth, sHeight);
                    translate((short) (bX - oldX), (short) (bY - oldY));
                    return;
                default:
                    break;
            }
        } else {
            switch (cmd) {
                case 14:
                    props.setBounds(this.x, this.y, this.width, this.height);
                    return;
                default:
                    break;
            }
        }
        super.onStateChange(cmd, apply, props);
    }
}
