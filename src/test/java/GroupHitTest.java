import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * A pointer lands on the node drawn on top at that point: nested groups, their scroll origins and
 * the child order must agree with the position the node is drawn at.
 */
public class GroupHitTest {
    @Test
    public void pointerFindsTheTopmostVisibleNodeThroughScrolledGroups() {
        Group root = new Group();
        root.setBounds((short) 0, (short) 0, (short) 100, (short) 100);
        Group list = new Group();
        list.setBounds((short) 10, (short) 10, (short) 50, (short) 50);
        list.attach(root);
        // scrolled down by 20: content at y 20 shows at the list's top
        list.setOrigin((short) 0, (short) 20);
        FlaggedSprite under = new FlaggedSprite();
        under.setBounds((short) 0, (short) 20, (short) 10, (short) 10);
        under.attach(list);
        FlaggedSprite over = new FlaggedSprite();
        over.setBounds((short) 0, (short) 20, (short) 10, (short) 10);
        over.attach(list);

        // Absolute position adds the list's 10 and the node's offset, then subtracts the origin: x
        // 10+0-0, y 10+20-20, so 10 each.
        assertEquals(10, over.getAbsoluteX());
        assertEquals(10, over.getAbsoluteY());
        // Both children cover this point; the one attached later is drawn on top and wins.
        assertSame(over, root.hitTest((short) 15, (short) 15));
        over.setVisible(false);
        // A hidden node is skipped, so the one beneath is found.
        assertSame(under, root.hitTest((short) 15, (short) 15));
        // inside the list but on no child, then outside the list, then outside everything
        assertSame(list, root.hitTest((short) 40, (short) 40));
        // Point 80 lies past the list's right edge at 60 but inside the root.
        assertSame(root, root.hitTest((short) 80, (short) 80));
        // Beyond the root's width of 100 nothing is hit.
        assertNull(root.hitTest((short) 120, (short) 5));

        // moving the last child to the back puts the other one on top again
        over.setVisible(true);
        list.moveAfter(over, under);
        assertSame(under, root.hitTest((short) 15, (short) 15));
    }
}
