/**
 * Panel that attaches a loaded sprite to a source group and fills in
 * the labels for its index.
 */
public final class WriteLinkTask extends ActionScreen {
    private FlaggedSprite target;
    private Group source;
    private ButtonState buttonState;
    private int itemIndex;

    public final void alignChildrenHorizontally() {
        ActorState nineSlice =
                (ActorState) context.getValue(6);
        TextRunLayout input =
                (TextRunLayout) context.getValue(7);
        // x puts the row 5 past the width difference, e.g. source 100 and target 40 give 65. y is
        // then reused as the input's x, 65 - 12 = 53.
        short x = (short) (source.width - target.width + 5);
        short y = board.height;
        board.childAt(0).setPosition(x, y);
        nineSlice.setPosition(x, nineSlice.height);
        y = (short) (x - 5 - 4 - 3);
        input.setPosition(y, input.height);
        // The resource text and the label for the item index go to two different text layouts. The
        // inner group at child 0 of group 8 is moved to (x, 0).
        input.setText(MenuBuilder.resourceOf(itemIndex));
        Group inputField =
                (Group) context.getValue(8);
        input = (TextRunLayout) inputField.childAt(1);
        input.setText(MenuBuilder.labelOf(itemIndex));
        inputField = (Group) inputField.childAt(0);
        inputField.setPosition(x, (short) 0);
        board.repositionView();
    }

    public final void release() {
        if (target != null) target.attach(null);
        // Releases the resource fetched in loadTable for itemIndex with 1.
        ResourceCache.release(buttonState);
        super.release();
    }

    public final void loadTable() {
        super.loadTable();
        buttonState =
                ResourceCache.fetch(MenuBuilder.idFor(itemIndex, 1));
    }

    public WriteLinkTask(int kind, int resourceKey, int itemIndex) {
        super(14, resourceKey);
        this.itemIndex = itemIndex;
    }

    public final void bindContext() {
        super.bindContext();
        source = (Group) context.getValue(9);
        StreamFrame frame =
                buttonState.state;
        target = (FlaggedSprite) frame.getValue(0);
        target.attach(source);
        // placeAt 2 when the source is shorter than the target, else 8; either way the target then
        // moves 6 down.
        if (source.height < target.height)
            LayoutUtils.placeAt(target, 2);
        else
            LayoutUtils.placeAt(target, 8);
        target.setPosition(target.x,
                (short) (target.y + 6));
        target.setVisible(true);
        DataBlock block =
                (DataBlock)
                        frame.getValue(2);
        // The image renders the DataBlock from the resource's value 2.
        target.image.render(block);
    }
}
