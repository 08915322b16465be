/*
 * Shows five language labels as a vertically centred column of toggle buttons, and reports the
 * chosen index back through GameMain.instance2.selectedIndex before popping itself off the screen
 * stack. The secondary key cancels with -1. Fire, KEY_NUM5 or the primary key stores the focused
 * index and sets pendingSelect. When a saved-game store exists, the choice is applied only if the
 * dialog leaves selectedIndex at 0.
 */
import javax.microedition.lcdui.Canvas;

public final class LanguageMenu extends MenuPanel {
    private ToggleButton[] buttons = new ToggleButton[5];
    private boolean showSoftKeys;
    private boolean pendingSelect;
    private int savedIndex;
    private boolean savedGameExists;

    /**
     * Builds five language buttons, sizes them to the widest label and centres them as a column on
     * a 360x640 screen; showSoftKeys decides whether the soft-key icons are shown.
     */
    public final void loadBackground(boolean showSoftKeys) {
        // Uses the non-short-circuit | so both stores are checked. The flag is true if either
        // exists, and it decides whether a choice needs confirmation.
        savedGameExists = RmsStorage.storeExists("LIFEG") | RmsStorage.storeExists("LIFEP");
        itemCount = 5;
        items = buttons;
        Text[] labels = new Text[5];
        labels[0] = new Text("English");
        // Each label comes from Strings.get, with the button's position 0 to 4 as its first
        // argument.
        labels[0] = Strings.get(0, 0, null);
        labels[1] = Strings.get(1, 0, null);
        labels[2] = Strings.get(2, 0, null);
        labels[3] = Strings.get(3, 0, null);
        labels[4] = Strings.get(4, 0, null);
        BitmapFont f = GameMain.instance2.smallFont;
        int w = 0;
        // Finds the widest label: for widths 40, 70 and 55 the loop leaves w at 70.
        for (int i = 0; i < itemCount; i++) {
            int tw = f.measure(labels[i]);
            if (tw > w) {
                w = tw;
            }
        }
        super.loadBackground(true);
        // Every button gets the same value: the widest label plus three font baselines plus 20.
        // With w 70 and baseline 10 that is 120.
        int gap = w + f.baseline * 3;
        int top = gap + 20;
        for (int i2 = 0; i2 < itemCount; i2++) {
            buttons[i2].init(labels[i2], top, null);
        }
        items = buttons;
        int icon = buttons[0].offImage.getHeight();
        // Rows are spaced by the button image height plus a quarter of it, so a 40-pixel image
        // gives a step of 50 and five rows span 250.
        int step = icon + (icon >> 2);
        int allHeight = step * itemCount;
        int screenW = 360;
        // Subtraction binds tighter than the shift, so this is (360 - width) / 2; a 120-wide
        // button starts at x 120.
        int x = screenW - buttons[0].width >> 1;
        int screenH = 640;
        // With allHeight 250 the column starts at y 195, and each row adds step.
        int y = (screenH - allHeight) / 2;
        for (int i3 = 0; i3 < itemCount; i3++) {
            buttons[i3].setOrigin(x, y);
            y += step;
        }
        // Focus and the pressed look both start on the first button.
        selectedIndex = 0;
        buttons[0].pressed = true;
        this.showSoftKeys = showSoftKeys;
        applySoftKeys();
    }

    private void applySoftKeys() {
        if (showSoftKeys) {
            // When shown, the soft keys use secondary icon 2 and primary icon 0; otherwise both
            // are hidden.
            GameMain.instance2.setSecondaryIcon(2);
            GameMain.instance2.setSecondaryVisible(true);
            GameMain.instance2.setPrimaryIcon(0);
            GameMain.instance2.setPrimaryVisible(true);
        } else {
            GameMain.instance2.setSecondaryVisible(false);
            GameMain.instance2.setPrimaryVisible(false);
        }
    }

    @Override
    public final void onKeyPressed(int key) {
        // The superclass sees the key first.
        super.onKeyPressed(key);
        if (GameMain.instance2.isSecondaryKey(key)) {
            GameMain.instance2.selectedIndex = -1;
            GameMain.instance2.screenStack.popMode();
        } else {
            if (GameMain.instance2.isPrimaryKey(key)) {
                // Mapping the primary key to KEY_NUM5 routes it through the same confirm branch as
                // fire.
                key = Canvas.KEY_NUM5;
            }
            if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5) {
                // The focused index is stored because the dialog path applies it only later, in
                // onActivate.
                savedIndex = selectedIndex;
                pendingSelect = true;
                // With a LIFEG or LIFEP store present, a confirmation dialog is pushed first and
                // the choice is applied in onActivate.
                if (savedGameExists) {
                    ConfirmDialog dialog = new ConfirmDialog();
                    dialog.initLayout(null, Strings.get(341, null), null, null,
                            GameMain.instance2.smallFont, GameMain.instance2.smallFont);
                    GameMain.instance2.screenStack.pushMode(dialog);
                } else {
                    applyChoice();
                }
            }
        }
    }

    @Override
    public final void onActivate() {
        if (pendingSelect) {
            pendingSelect = false;
            // The dialog's answer is read from the shared selectedIndex. Only 0 applies the stored
            // choice; any other value just clears pendingSelect and leaves the menu open.
            if (GameMain.instance2.selectedIndex == 0) {
                applyChoice();
            }
        }
    }

    private void applyChoice() {
        // Publishes the chosen index to the caller through the shared field, then removes this
        // menu from the stack.
        GameMain.instance2.selectedIndex = savedIndex;
        GameMain.instance2.screenStack.popMode();
    }

    @Override
    public final void onDraw(GraphicsWrapper graphics) {
        // Soft-key state is reapplied on every draw, so it matches showSoftKeys whatever was set
        // between frames.
        applySoftKeys();
        super.onDraw(graphics);
    }
}
