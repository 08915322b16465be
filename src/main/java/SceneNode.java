/**
 * Node of the drawn scene tree. Position is relative to the parent group's content, events bubble
 * from a node up through its parents until one handles them, and every change that shows on
 * screen marks the session at the top of the tree for repainting.
 */
public abstract class SceneNode extends Observer {
    /**
     * Coordinates are shorts; getRight and the absolute positions are cut back to short, so sums
     * past 32767 wrap.
     */
    public short x;
    public short y;
    public short width;
    public short height;
    public boolean visible = true;
    public boolean flipped;
    // A node that is not enabled lets events pass up without handling them.
    public boolean enabled = true;

    // Managed by Group: the group holding this node and the next node in its child list.
    public Group parent;
    public SceneNode nextSibling;

    public abstract void draw(Renderer g);

    /**
     * Reads position, size and visibility; subclasses read their own fields after these.
     */
    public void readFrom(StreamFrame f) {
        // The fields are read in the order the stream stores them, so subclasses must call this
        // before reading their own fields.
        x = f.readShort();
        y = f.readShort();
        width = f.readShort();
        height = f.readShort();
        visible = f.readBoolean();
    }

    /**
     * Marks the session this node is shown in for repainting; a node outside the session's tree
     * marks nothing.
     */
    public final void invalidate() {
        SceneNode top = this;
        while (top.parent != null) {
            top = top.parent;
        }
        if (top instanceof GameSession) {
            ((GameSession) top).visible = true;
        }
    }

    public final void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
        invalidate();
    }

    public final void setSize(short width, short height) {
        this.width = width;
        this.height = height;
        // onResize runs before the repaint mark, so a relayout it does is painted in the same
        // frame.
        onResize();
        invalidate();
    }

    public final void setBounds(short x, short y, short width, short height) {
        // setBounds marks the session twice, once for each step.
        setPosition(x, y);
        setSize(width, height);
    }

    /**
     * Called after setSize, so a node that lays out by its size can do it again.
     */
    public void onResize() {
    }

    public final short[] getPosition() {
        // A new array is returned on each call; changing it does not move the node.
        return new short[]{x, y};
    }

    public final short[] getSize() {
        return new short[]{width, height};
    }

    public final short getRight() {
        return (short) (x + width);
    }

    // Screen coordinates: each ancestor adds its position and removes its scroll origin, as
    // Group.draw does.
    public final short getAbsoluteX() {
        int ax = x;
        for (Group g = parent; g != null; g = g.parent) {
            ax += g.x - g.originX;
        }
        return (short) ax;
    }

    public final short getAbsoluteY() {
        int ay = y;
        for (Group g = parent; g != null; g = g.parent) {
            ay += g.y - g.originY;
        }
        return (short) ay;
    }

    /**
     * The point is in the parent's coordinates, like x and y.
     */
    public final boolean containsPoint(short px, short py) {
        // The right and bottom edges are outside: x 10 with width 5 covers 10 to 14.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    /**
     * Only this node is tested; an invisible node is never hit.
     */
    public SceneNode hitTest(short px, short py) {
        if (visible && containsPoint(px, py)) {
            return this;
        }
        return null;
    }

    /**
     * True when node is this node or lies anywhere below it.
     */
    public final boolean contains(SceneNode node) {
        // The walk starts at node itself, so contains(this) is true.
        for (SceneNode n = node; n != null; n = n.parent) {
            if (n == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves this node to the end of group's children, so it draws over them; null only detaches.
     */
    public final void attach(Group group) {
        if (parent != null) {
            // A node taken out of the tree takes the focus with it if the focus is in it: the
            // session gets it back (a screen that leaves does not keep the keys).
            GameSession session = clue.appState == null ? null : clue.appState.session;
            // The focus is only moved when the node is detached. Moving it to another group keeps
            // the focus where it is.
            if (group == null && session != null) {
                for (SceneNode n = session.root; n != null; n = n.parent) {
                    if (n == this) {
                        session.root = session;
                        break;
                    }
                }
            }
            // The node leaves its old group before parent changes. Attaching to the same group
            // therefore moves it to the end.
            parent.removeChild(this);
        }
        parent = group;
        if (group != null) {
            group.appendChild(this);
        }
    }

    public final void setVisible(boolean visible) {
        // Setting the same visibility again does not mark a repaint.
        if (this.visible != visible) {
            this.visible = visible;
            invalidate();
        }
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    /**
     * Offers the event to this node and then to each parent in turn, until one handles it.
     */
    public final boolean dispatch(SceneNode source, int code, int arg) {
        // A disabled node skips only its own handler; its parents still get the event.
        if (enabled && handleMessage(source, code, arg)) {
            return true;
        }
        if (parent != null) {
            return parent.dispatch(source, code, arg);
        }
        return false;
    }

    /**
     * Event hook; true stops the event from going further up.
     */
    public boolean handleMessage(SceneNode source, int code, int arg) {
        return false;
    }

    // Focus is the session's root: the node that key events are dispatched to first.
    public final boolean isFocused() {
        // Unlike attach, this expects clue.appState to be non-null.
        GameSession session = clue.appState.session;
        return session != null && session.root == this;
    }

    public final void activate() {
        // Takes the focus without checking that this node is in the session's tree.
        clue.appState.session.root = this;
    }

    public final void unfocus() {
        if (isFocused()) {
            GameSession session = clue.appState.session;
            session.root = session;
        }
    }
}
