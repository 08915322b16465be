/**
 * Builds a screen of 13 stacked rows, each a label, a value, a colored bar and a marker taken from
 * the screen's context by index. Rows whose bit is set in the session's flag set use the
 * alternative styles, colors and skin, and show their marker. Each row is placed below the
 * previous one, so rows are laid out in order. The constructor passes the fixed kind 15 to its
 * parent.
 */
public final class BoardBuilder extends ActionScreen {

    public BoardBuilder(int kind, int resourceKey) {
        super(15, resourceKey);
    }

    public final void alignChildrenHorizontally() {
        short prevY = 0;
        short prevHeight = 0;
        // Every row's parts attach to the first child of the board's layout.
        Group board = (Group) this.board.layout.childAt(0);
        for (int i = 0; i < 13; i++) {
            boolean flagged = ((ClueSession) clue.appState.session).state.flagSet.isSet(i);
            // flagged rows use the alternative styles and colors
            int labelStyleId = 12;
            int valueStyleId = 10;
            int colorsId = 13;
            if (flagged) {
                labelStyleId = 11;
                valueStyleId = 9;
                colorsId = 14;
            }
            PanelFrame labelStyle = (PanelFrame) context.getValue(labelStyleId);
            PanelFrame valueStyle = (PanelFrame) context.getValue(valueStyleId);
            short[] colors = (short[]) context.getValue(colorsId);
            // The labels and values alternate from index 54: for i=12 the label is 78 and the
            // value 79, the row 27, the bar 40 and the marker 53.
            TextRunLayout label = (TextRunLayout) context.getValue(54 + i * 2);
            TextRunLayout value = (TextRunLayout) context.getValue(54 + (i * 2 + 1));
            Group row = (Group) context.getValue(i + 15);
            ActorState bar = (ActorState) context.getValue(i + 28);
            FlaggedSprite marker = (FlaggedSprite) context.getValue(i + 41);
            row.attach(board);
            // Both start at 0, so the first row sits at y=0.
            row.setPosition((short) 0, (short) (prevY + prevHeight));
            // Skin 7 for flagged rows, 8 otherwise.
            int skinId = 7;
            if (!flagged) {
                skinId = 8;
            }
            MenuBuilder.attachB(row, 0, (BlockData) context.getValue(skinId));
            label.attach(board);
            label.setPosition(label.x, (short) (prevY + prevHeight));
            label.setStyle(labelStyle);
            // Rows 1, 2 and 3 get glyph 16, 26 or 38 appended to a copy of the value text, which
            // is then set back.
            if (i == 1 || i == 2 || i == 3) {
                CString text = new CString(value.getText());
                if (i == 1) {
                    LayoutUtils.appendGlyph(text, 16);
                } else if (i == 2) {
                    LayoutUtils.appendGlyph(text, 26);
                } else {
                    LayoutUtils.appendGlyph(text, 38);
                }
                value.setText(text);
            }
            value.attach(board);
            value.setPosition(value.x, (short) (label.y + label.height));
            value.setStyle(valueStyle);
            short h;
            // The bar takes the taller of the value and the marker, so the marker always fits
            // inside it.
            if ((h = value.height) < marker.height) {
                h = marker.height;
            }
            bar.attach(board);
            bar.setSize(bar.width, h);
            bar.setPosition(bar.x, value.y);
            bar.setColor(colors);
            value.invalidate();
            marker.attach(board);
            // Centers the marker on the value: with value.y 40, a value height of 20 and a marker
            // height of 10, it goes at 45.
            marker.setPosition(bar.x, (short) (value.y + (value.height - marker.height) / 2));
            marker.setVisible(flagged);
            // The next row starts below this row's bar, not below the row's own height.
            prevY = value.y;
            prevHeight = bar.height;
        }
    }
}
