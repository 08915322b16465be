/*
 * Builds and runs the main menu on a 360 by 640 screen. onEnter sizes every button to the widest
 * label that will be shown, hides entries whose saves are missing along with entry 6, and centres
 * the visible buttons in one column. Key presses move through the menu via the base class, open an
 * in-place paged text panel, push the options or help screen, or push a confirm dialog and set a
 * pending flag. When that dialog is popped, onActivate reads its answer and either quits or starts
 * the chosen mode. openMenu hides every button, and onDraw then starts the transition once on the
 * next frame.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Main menu with nine toggle buttons; a confirm or exit dialog is pushed on the screen stack and
 * its answer is read back in onActivate.
 */
final class MainMenuScreen extends MenuPanel {

    /**
     * Indexed by menu position, and onKeyPressed and onDraw switch on the same positions.
     */
    private ToggleButton[] buttons = new ToggleButton[9];

    /**
     * Set in onEnter from whether the "LIFEG" record store exists. It decides whether entry 1 is
     * shown and whether entries 0 and 3 ask for confirmation first.
     */
    private boolean savedGameExists;

    /**
     * Same as savedGameExists, but for the "LIFEP" store and entry 2.
     */
    private boolean savedPracticeExists;

    /**
     * True while the text panel opened from entry 7 covers the menu; onDraw and onKeyPressed then
     * deal only with that panel.
     */
    private boolean panelOpen;

    private GameString menu;

    private PagedTextView popup;

    /**
     * Sound setting seen at the last onEnter or onDeactivate, so onActivate can tell whether sound
     * was switched on while another screen was on top.
     */
    private boolean wasActive;

    /**
     * Set by openMenu; after that, onDraw no longer draws the normal menu.
     */
    private boolean showOverlay;

    /**
     * Set when the exit dialog is pushed, so onActivate treats the next return as that dialog's
     * answer.
     */
    private boolean pendingExit;

    /**
     * Set when the start-new-mode confirmation is pushed; handled in onActivate the same way as
     * pendingExit.
     */
    private boolean pendingConfirm;

    /**
     * Makes the transition start on only one frame after openMenu.
     */
    private boolean needsRedraw;

    private int lastLanguage;

    public final void onEnter() {
        // itemCount must be set before the width loop and the later loops, which all run up to it.
        super.itemCount = 9;
        items = this.buttons;
        Text[] labels = new Text[9];
        labels[0] = Strings.get(8, null);
        labels[1] = Strings.get(9, null);
        labels[2] = Strings.get(10, null);
        labels[3] = Strings.get(11, null);
        labels[4] = Strings.get(12, null);
        labels[5] = Strings.get(13, null);
        labels[6] = Strings.get(14, null);
        labels[7] = Strings.get(15, null);
        labels[8] = Strings.get(16, null);
        int maxWidth = 0;
        this.savedGameExists = RmsStorage.storeExists("LIFEG");
        this.savedPracticeExists = RmsStorage.storeExists("LIFEP");
        BitmapFont bitmapFont = GameMain.instance2.smallFont;
        // items 1 and 2 only count when their saved game exists; item 6 never counts
        for (int i = 0; i < super.itemCount; i++) {
            if (!(i == 1 || i == 2 || i == 6) || ((i == 1 && this.savedGameExists) || (i == 2 && this.savedPracticeExists))) {
                int textWidth = bitmapFont.measure(labels[i]);
                if (textWidth > maxWidth) {
                    maxWidth = textWidth;
                }
            }
        }
        super.loadBackground(true);
        // Adds three baselines of padding, for example a 120 px widest label with a baseline of 10
        // gives 150 px buttons.
        int buttonWidth = maxWidth + (bitmapFont.baseline * 3);
        for (int i = 0; i < super.itemCount; i++) {
            this.buttons[i].init(labels[i], buttonWidth, null);
        }
        items = this.buttons;
        ToggleButton first = this.buttons[0];
        int imageHeight = first.offImage.getHeight();
        // A row is the button image height plus a quarter of it, for example 40 px images give 50
        // px rows.
        int rowHeight = imageHeight + (imageHeight >> 2);
        if (!this.savedGameExists) {
            this.buttons[1].visible = false;
        }
        if (!this.savedPracticeExists) {
            this.buttons[2].visible = false;
        }
        this.buttons[6].visible = false;
        int visibleCount = 0;
        for (int i = 0; i < super.itemCount; i++) {
            if (this.buttons[i].visible) {
                visibleCount++;
            }
        }
        int totalHeight = rowHeight * visibleCount;
        // With no saves, six buttons are visible; at 150 px wide and 50 px rows, x = (360-150)>>1
        // = 105 and y starts at (640-300)/2 = 170.
        int x = (360 - this.buttons[0].width) >> 1;
        int y = (640 - totalHeight) / 2;
        for (int i = 0; i < super.itemCount; i++) {
            if (this.buttons[i].visible) {
                this.buttons[i].setOrigin(x, y);
                y += rowHeight;
            }
        }
        // Each rebuild puts the selection back on entry 0 and marks that button pressed.
        super.selectedIndex = 0;
        this.buttons[0].pressed = true;
        GameMain.instance2.getOptions().playSound(18);
        this.panelOpen = false;
        GameMain.instance2.setPrimaryVisible(true);
        GameMain.instance2.setSecondaryVisible(true);
        this.wasActive = GameMain.instance2.getOptions().isSoundOn();
        this.showOverlay = false;
        this.pendingExit = false;
        this.needsRedraw = false;
        // Remembers the language so onActivate can rebuild the labels if it changed while another
        // screen was on top.
        this.lastLanguage = GameMain.language;
        this.pendingConfirm = false;
    } // onEnter()

    public final void onTick() {
    } // onTick()

    public final void onActivate() {
        // The rebuild also clears pendingExit and pendingConfirm, so a dialog answer given while
        // the language changed is not acted on.
        if (GameMain.language != this.lastLanguage) {
            onEnter();
        }
        if (this.pendingExit) {
            // The dialog's answer is read from GameMain.instance2.selectedIndex: only 0 goes
            // ahead, and any other value drops the request and leaves the menu as it was.
            if (GameMain.instance2.selectedIndex != 0) {
                this.pendingExit = false;
                return;
            }
            GameMain.instance2.quit();
        } else if (this.pendingConfirm) {
            if (GameMain.instance2.selectedIndex != 0) {
                this.pendingConfirm = false;
                return;
            }
            // The request was confirmed, so the soft keys are hidden and openMenu starts the
            // transition for the entry still selected.
            GameMain.clearPressedState();
            GameMain.instance2.setPrimaryVisible(false);
            GameMain.instance2.setSecondaryVisible(false);
            openMenu();
        } else {
            // This is a plain return, for example from the options or help screen, so the soft key
            // icons are restored.
            GameMain.instance2.setPrimaryIcon(0);
            GameMain.instance2.setPrimaryVisible(true);
            GameMain.instance2.setSecondaryIcon(2);
            GameMain.instance2.setSecondaryVisible(true);
            boolean enabled = GameMain.instance2.getOptions().isSoundOn();
            // The menu sound plays only when sound went from off to on while this screen was
            // covered.
            if (enabled && !this.wasActive) {
                GameMain.instance2.getOptions().playSound(18);
            }
        }
    } // onActivate()

    public final void onDeactivate() {
        // These snapshots let onActivate detect changes made by the screen pushed on top.
        this.wasActive = GameMain.instance2.getOptions().isSoundOn();
        this.lastLanguage = GameMain.language;
    } // onDeactivate()

    public final void onDraw(GraphicsWrapper g) {
        // The panel draws only its own height, and the rest of the screen is filled with the same
        // light grey given to its renderer.
        if (this.panelOpen) {
            this.popup.draw(g);
            g.setColor(GraphicsWrapper.rgb(230, 230, 230));
            g.fillRect(0, this.popup.getHeight(), 360, 640);
        } else if (!this.showOverlay) {
            super.onDraw(g);
        } else if (this.needsRedraw) {
            this.needsRedraw = false;
            super.onDraw(g);
            switch (super.selectedIndex) {
                case 0:
                    GameMain.instance2.beginTransition(false, false);
                    break;
                case 1:
                    GameMain.instance2.beginTransition(true, false);
                    break;
                case 2:
                    GameMain.instance2.beginTransition(true, true);
                    return;
                case 3:
                    GameMain.instance2.beginTransition(false, true);
                    return;
                default:
                    return;
            }
        }
    } // onDraw()

    public final void onPointerPressed(int x, int y) {
        super.onPointerPressed(x, y);
    } // onPointerPressed()

    public final void onKeyPressed(int i) {
        // While the panel is open, up or 2 and down or 8 turn pages. The secondary key closes the
        // panel and brings back both soft keys, and every other key is ignored.
        if (this.panelOpen) {
            switch (i) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    this.popup.previousPage();
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    this.popup.nextPage();
                    break;
            }
            if (GameMain.instance2.isSecondaryKey(i)) {
                this.panelOpen = false;
                GameMain.instance2.setPrimaryVisible(true);
                GameMain.instance2.setSecondaryVisible(true);
                return;
            }
            return;
        }
        // The secondary soft key anywhere on the menu asks to exit, the same as entry 8.
        if (GameMain.instance2.isSecondaryKey(i)) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.initLayout(null, Strings.get(199, null), null, null, GameMain.instance2.smallFont, GameMain.instance2.smallFont);
            GameMain.instance2.screenStack.pushMode(dialog);
            this.pendingExit = true;
            return;
        }
        if (GameMain.instance2.isPrimaryKey(i)) {
            // The primary soft key is turned into KEY_NUM5 before the base class sees it, so it
            // acts as fire both for navigation and for the check below.
            i = Canvas.KEY_NUM5;
        }
        super.onKeyPressed(i);
        if (i == GameMain.instance2.fireKey || i == Canvas.KEY_NUM5) {
            switch (super.selectedIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // Entries 1 and 2 start at once. Entries 0 and 3 start at once only when
                    // neither save exists. For example, with only LIFEP present, choosing entry 0
                    // first pushes the confirmation with string 341.
                    if ((super.selectedIndex != 0 && super.selectedIndex != 3) || (!this.savedGameExists && !this.savedPracticeExists)) {
                        openMenu();
                        return;
                    }
                    ConfirmDialog confirmDialog = new ConfirmDialog();
                    confirmDialog.initLayout(null, Strings.get(341, null), null, null, GameMain.instance2.smallFont, GameMain.instance2.smallFont);
                    GameMain.instance2.screenStack.pushMode(confirmDialog);
                    this.pendingConfirm = true;
                    return;
                case 4:
                    OptionsMenu optionsMenu = new OptionsMenu(false);
                    // The screen is set up with onEnter before it is pushed onto the stack.
                    optionsMenu.onEnter();
                    GameMain.instance2.screenStack.pushMode(optionsMenu);
                    return;
                case 5:
                    HelpScreen helpScreen = new HelpScreen();
                    helpScreen.onEnter();
                    GameMain.instance2.screenStack.pushMode(helpScreen);
                    return;
                case 6:
                default:
                    return;
                // Entry 7 opens an in-place panel instead of pushing a screen. Its text is strings
                // 193 to 198 joined by "||", plus a version line from the MIDlet-Version property,
                // which falls back to "???".
                case 7:
                    GameMain.instance2.setPrimaryVisible(false);
                    GameMain.instance2.setSecondaryVisible(true);
                    AssetLoader assets = GameMain.instance2.imageBank;
                    this.panelOpen = true;
                    this.menu = null;
                    this.menu = new GameString();
                    this.menu.setNativeText(Strings.get(193, null));
                    this.menu.append2("||");
                    this.menu.appendNative(Strings.get(194, null));
                    this.menu.append2("||");
                    this.menu.appendNative(Strings.get(195, null));
                    this.menu.append2("||");
                    this.menu.appendNative(Strings.get(196, null));
                    this.menu.append2("||");
                    String version = FGApp.instance.getAppProperty("MIDlet-Version");
                    if (version == null) {
                        version = "???";
                    }
                    GameString versionLine = new GameString();
                    versionLine.formatWith1(Strings.get(197, null), new Text(version));
                    this.menu.appendFrom(versionLine);
                    this.menu.append2("||");
                    this.menu.appendNative(Strings.get(198, null));
                    this.popup = null;
                    this.popup = new PagedTextView();
                    // The panel's height stops 4 px above okButton.limit; the other three bounds
                    // are passed as -1.
                    this.popup.setBounds(-1, -1, -1, (640 - GameMain.instance2.okButton.limit) - 4);
                    this.popup.bindRenderer(GameMain.instance2.smallFont, assets.loadImage("arrow_sm_down.png"), GraphicsWrapper.rgb(230, 230, 230));
                    this.popup.setText(this.menu.toSdkString());
                    return;
                case 8:
                    ConfirmDialog exitDialog = new ConfirmDialog();
                    exitDialog.initLayout(null, Strings.get(199, null), null, null, GameMain.instance2.smallFont, GameMain.instance2.smallFont);
                    GameMain.instance2.screenStack.pushMode(exitDialog);
                    this.pendingExit = true;
                    return;
            }
        }
    } // onKeyPressed()

    /**
     * Hides both soft keys and all nine buttons, so the next onDraw paints the menu without them
     * and then starts the transition.
     */
    private void openMenu() {
        this.showOverlay = true;
        this.needsRedraw = true;
        GameMain.instance2.setSecondaryVisible(false);
        GameMain.instance2.setPrimaryVisible(false);
        for (int i = 0; i < super.itemCount; i++) {
            this.buttons[i].visible = false;
        }
    }
}
