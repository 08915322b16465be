/**
 * Shows the products that the purchase manager lists and lets the player act on the one selected.
 * linkTargets builds one cell per context entry, keeps the listed products in list order, trims
 * the scene controller's items to match and lays them side by side between two arrow buttons. When
 * the selected item reports message -127 with param 1, handleMessage shows that cell's colour and
 * texts and rebuilds the board with buy and cat buttons according to the purchase manager's codes.
 * isInputActive turns a key matching those codes into a buffered product name and the board's
 * selected button value. forwardEvent shows a shared toggle group only when the board holds more
 * than one button.
 */
public final class PlayScreen extends TimedScene {
    /**
     * After linkTargets, cells[i] matches the scene controller's item i; cellCount is the number
     * of kept cells.
     */
    private SpriteFrame[] cells = null;
    private int cellCount;

    private ElementGroup board;

    public final boolean handleMessage(SceneNode caller, int msgId, int param) {
        boolean result = super.handleMessage(caller, msgId, param);

        switch (msgId) {
            case -127: {
                if (param == 1) {
                    // An index of -1 means no item is selected; only the currently selected item's
                    // own message is acted on.
                    if (sceneController.selectedIndex != -1) {
                        if (caller == sceneController.getWidget(sceneController.selectedIndex)) {
                            int currentIndex = sceneController.selectedIndex;

                            SpriteFrame frame = cells[currentIndex];

                            ((ActorState) context.getValue(32)).setColor(frame.coords);
                            ((TextRunLayout) context.getValue(9)).setText(new CString(frame.primaryText));
                            ((TextRunLayout) context.getValue(10)).setText(new CString(frame.secondaryText));

                            ToggleWidget buyBtn = (ToggleWidget) context.getValue(6);
                            ToggleWidget catBtn = (ToggleWidget) context.getValue(7);

                            PurchaseManager purchaseManager = ClueSession.instance().state.menuState;

                            // Both buttons are only ever inserted at the front, so removing index
                            // 0 up to twice clears any that remain from an earlier selection.
                            if (board.contains(buyBtn)) LayoutUtils.removeAt(board, 0);

                            if (board.contains(catBtn)) LayoutUtils.removeAt(board, 0);

                            // A code of 0 leaves the button off the board. Otherwise the code,
                            // cast to a byte, becomes the button's value, which isInputActive
                            // matches against keys. The cat button goes after the buy button when
                            // both are shown.
                            int buyCode = purchaseManager.validateBuy(frame.productName);
                            buyBtn.value = (byte) buyCode;
                            boolean buyAdded = false;
                            if (buyCode != 0) {
                                LayoutUtils.insertAt(board, buyBtn, 0);
                                buyAdded = true;
                            }

                            int catCode = purchaseManager.validateCat(frame.productName);
                            catBtn.value = (byte) catCode;
                            if (catCode != 0) {
                                LayoutUtils.insertAt(board, catBtn, buyAdded ? 1 : 0);
                            }

                            // The first button is highlighted and the second cleared. With no
                            // button, the key codes lose their first two entries.
                            if (board.visibleCount > 0) {
                                board.select(0, true);
                                board.getWidget(0).setHighlight(true);
                                if (board.visibleCount > 1) {
                                    board.getWidget(1).setHighlight(false);
                                }
                                setKeys(7, -2, 1, -60);
                            } else {
                                setKeys(0, 0, 1, -60);
                            }

                            forwardEvent(board.getWidget(0), 0, 0);
                        }
                    }
                }
            }
            break;
            default:
                break;
        }

        return result;
    }

    /**
     * Linear search that skips null entries and returns the first cell whose product name equals
     * text, or null.
     */
    private SpriteFrame findCell(SpriteFrame[] arr, int len, CString text) {
        for (int i = 0; i < len; i++) {
            SpriteFrame f = arr[i];
            if (f != null) {
                if (f.productName.contentEquals(text)) {
                    return f;
                }
            }
        }
        return null;
    }

    public final boolean isInputActive(int key) {
        boolean flag = false;

        ToggleWidget buyBtn = (ToggleWidget) context.getValue(6), catBtn = (ToggleWidget) context.getValue(7);

        // Key 0 never matches. For example, with buyBtn.value 3, key 3 appends the selected
        // product's name to the buffer and then passes on the value of the board's selected
        // button, not the key itself.
        if (key != 0 && (key == -45 || key == buyBtn.value || key == catBtn.value)) {
            PurchaseManager purchaseManager = ClueSession.instance().state.menuState;
            purchaseManager.buffer.append(cells[sceneController.selectedIndex].productName);
            if (board.visibleCount > 0) {
                ToggleWidget targetChild = board.getWidget(board.selectedIndex);
                flag = super.isInputActive(targetChild.value);
            }
        } else {
            // Keys 102 and 103 send -119 to the board with 1 or 2 before the normal key handling.
            switch (key) {
                case 102:
                    board.dispatch(board, -119, 1);
                    break;
                case 103:
                    board.dispatch(board, -119, 2);
                    break;
                default:
                    break;
            }
            flag = super.isInputActive(key);
        }

        return flag;
    }

    /**
     * Fetches the cached state on every call and releases it afterwards; group 27 is visible only
     * when the board holds two or more buttons.
     */
    public final void forwardEvent(SceneNode source, int param1, int param2) {
        super.forwardEvent(source, param1, param2);

        if (board != null) {
            ButtonState state = ResourceCache.fetch(65538);

            SceneNode spriteToggle;

            spriteToggle = (Group) state.state.getValue(27);

            if (board.visibleCount <= 1) {
                spriteToggle.setVisible(false);
            } else {
                spriteToggle.setVisible(true);
            }
            ResourceCache.release(state);
        }
    }

    public final void resetState() {
        super.resetState();
        board.unfocus();
    }

    public PlayScreen(int kind, int resourceKey) {
        super(22, resourceKey);
        // Clears the base class's timed flag.
        super.timed = false;
    }

    public final void release() {
        if (cells != null) {
            for (int i = 0; i < cellCount; i++) {
                cells[i] = null;
            }
        }

        cells = null;
        cellCount = 0;

        board = null;

        super.release();
    }

    /**
     * Context value 5 is the board and 11 the entry count. Cell i reads its values at i+12, i+16,
     * i+20, i+24 and i+28, with one shared empty text in two places.
     */
    public final void linkTargets() {
        super.linkTargets();

        board = (ElementGroup) context.getValue(5);

        int len;

        cells = new SpriteFrame[len = cellCount = context.getInt(11)];

        // all cells share one empty text instance
        CString empty = new CString();

        int i;
        for (i = 0; i < len; i++) {
            cells[i] = new SpriteFrame((CString) context.getValue(i + 12), empty, (CString) context.getValue(i + 20), empty, (short[]) context.getValue(i + 28), (CString) context.getValue(i + 16), ((FlaggedSprite) context.getValue(i + 24)).image);
        }

        PurchaseManager purchaseManager = ClueSession.instance().state.menuState;

        CString[] ids = purchaseManager.productNames;
        len = purchaseManager.productLimit;

        SpriteFrame[] newCells = new SpriteFrame[cellCount];

        i = 0;

        // keep only the cells of listed products, in the order of the list
        for (int k = 0; k < len; k++) {
            SpriteFrame cell = findCell(cells, cellCount, ids[k]);
            if (cell != null) {
                newCells[i++] = cell;
            }
        }

        // Clears the entries of cells whose product was not kept before the array is replaced by
        // newCells.
        for (int k = 0; k < cellCount; k++) {
            if (findCell(newCells, cellCount, cells[k].productName) == null) {
                cells[k] = null;
            }
        }

        cells = null;
        cells = newCells;
        // For example, with 4 cells and a list that names 2 of them, cellCount becomes 2, and
        // newCells[0] and newCells[1] follow the list's order.
        cellCount = i;

        ElementGroup group = sceneController;

        // update the existing items and drop the surplus ones from the end
        int count = cellCount;
        int oldCount = group.visibleCount;
        int total = MathUtil.max(count, oldCount);
        int removed = 0;
        // Removing from the end keeps lower indexes valid. With 2 kept and 4 old items, k 0 and 1
        // update icons, k 2 removes index 3 and k 3 removes index 2.
        for (int k = 0; k < total; k++) {
            if (k < count) {
                ((FlaggedSprite) ((Group) group.getWidget(k).childAt(0)).childAt(0)).setImage(cells[k].icon);
            } else {
                LayoutUtils.removeAt(group, oldCount - removed - 1);
                removed++;
            }
        }
        group.visibleCount = count;

        GridLayout.layoutCells(board, 0, 0);

        // The previous selection is saved before the re-layout and restored at the end.
        int previousIndex = lastIndex;

        Group contentPanel = (Group) group.childAt(0);
        Group wrapper = (Group) group.childAt(1);

        SceneNode firstItem = group.getWidget(0);

        ToggleWidget leftBtn = (ToggleWidget) wrapper.childAt(0);
        ToggleWidget rightBtn = (ToggleWidget) wrapper.childAt(1);
        int fullW = group.width;
        int fullH = group.height;
        int panelW = firstItem.width;
        int panelH = firstItem.height;
        int btnY = firstItem.y;
        int leftBtnW = leftBtn.width;
        // Arrows are centred on the first item: btnY 10, panelH 40 and an arrow height of 20 give
        // y 20.
        int arrowY = btnY + (panelH - leftBtn.height) / 2;
        // The content panel is centred horizontally. fullW 240 and panelW 160 give panelX 40, so
        // the left arrow ends at 40 and the right arrow starts at 200.
        int panelX = (fullW - panelW) / 2;
        contentPanel.setPosition((short) panelX, (short) 0);
        contentPanel.setSize((short) panelW, (short) panelH);
        // The right arrow becomes the primary bar and the left the secondary.
        group.primaryBar = rightBtn;
        group.secondaryBar = leftBtn;
        group.layout = contentPanel;
        wrapper.setSize((short) fullW, (short) fullH);
        wrapper.setPosition((short) 0, (short) 0);
        leftBtn.setPosition((short) (panelX - leftBtnW), (short) arrowY);
        rightBtn.setPosition((short) (panelX + panelW), (short) arrowY);
        int itemCount = group.visibleCount;
        int posX = 0;
        int childIdx = 0;
        // lay the items out side by side inside the content panel
        while (childIdx < itemCount) {
            ToggleWidget currentBtn = group.getWidget(childIdx);
            currentBtn.attach(contentPanel);
            currentBtn.setPosition((short) posX, (short) btnY);
            posX += panelW;

            if (currentBtn.childAt(0) instanceof TextRunLayout) {
                TextRunLayout textControl = (TextRunLayout) currentBtn.childAt(0);
                short centeredTop = (short) ((panelH - textControl.height) / 2);
                textControl.setPosition(textControl.x, centeredTop);
            }

            childIdx++;
        }

        group.relayout();

        // Reselects without the flag that handleMessage's board.select(0, true) passes.
        group.select(previousIndex, false);
    }
}
