/*
 * Runs a dialog where a player picks one, two or four digits from 0 to 9 and then a stake, or, in
 * buy mode, a single unowned digit for 10000. enter or init must run first: they set hud, lay out
 * the prompt and pick row, and choose the starting state, after which onKeyPressed moves between
 * states and onDraw paints the current one. Confirm and quit dialogs are pushed with paused set,
 * and onActivate decides on return whether this dialog closes too. Confirming a stake writes the
 * picks, their count and the stake into the player.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Dialog for choosing digits and a stake for a player; state drives drawing and key
 * handling, and state 2 hands both to the card list in the base screen.
 */
final class MoveDialog extends StwCardView {

    private Picture backgroundImage;
    private Picture arrowImage;
    /**
     * Set to 180 in layoutItems, the same x at which onPointerPressed splits left taps from right
     * taps.
     */
    private int digitX;
    /**
     * Top of the digit area below the prompt: the prompt height plus two line pitches.
     */
    private int boxY;
    /**
     * Top of the row of picked digits, set by computeLayout two hud.getWidth() below boxY.
     */
    private int rowY;
    private int rightArrowY;

    int state;
    // 0: digit selection, 1: amount selection, 2: card selection, 3: message after a pick

    int pickCount;
    private int maxWidth;
    private GameString textPainter = new GameString();
    /**
     * itemGap is the space between picked-digit items and startX the row's left edge; both come
     * from computeLayout.
     */
    private int itemGap;
    private int startX;
    GameHud hud;
    /**
     * Holds up to four picks; -1 marks an empty slot, and drawing adds 1 so an empty slot reaches
     * showBall as 0.
     */
    private int[] pickedDigits = new int[4];
    /**
     * Counts the filled entries of pickedDigits, while pickCount is how many the move needs;
     * isPicked and drawing read only the filled ones.
     */
    private int pickedCount;
    int selectedIndex;
    /**
     * 1 draws the picked digits in one row; 2 splits them over two rows when one row would reach
     * maxWidth.
     */
    private int layoutMode;
    private int leftArrowX;
    private int rightArrowX;
    private int leftArrowY;
    private int highlightColor;
    private int stake;
    /**
     * The player whose traits, fund and perks drive the dialog and who receives the result.
     */
    PlayerState digitSource;
    /**
     * Read only in buy mode: a 1 at index d marks digit d as owned, so the cursor skips it.
     */
    int[] usedDigits;
    /**
     * Set to true only by init. It selects buy mode, where one pick ends the dialog and the back
     * key asks whether to leave.
     */
    boolean inputAllowed;
    /**
     * The stake box's vertical extent is written while state 1 is drawn and read by
     * onPointerPressed, so taps depend on a frame having been drawn.
     */
    private int valueBoxTop;
    private int valueBoxBottom;
    /**
     * Set while a confirm dialog is on top; onDraw paints nothing, and onActivate handles the
     * answer.
     */
    private boolean paused = false;
    /**
     * The card chosen in state 2, played when the stake is confirmed; null when no card was
     * chosen.
     */
    private ListNode selectedCard;

    MoveDialog() {
        new Timer();
    }

    static void loadImages(AssetLoader loader) {
        loader.load("arrow_sm_down.png");
        loader.load("purple_box_corner.png");
        loader.load("purple_box_middle.png");
        loader.load("arrow_down.png");
        loader.load("cursor_b.png");
    }

    /**
     * Resets picks to empty and derives the label, box and arrow positions from the font and
     * hud item size; hud must be set before this runs.
     */
    final void layoutItems() {
        pickedCount = 0;
        AssetLoader loader = GameMain.instance2.imageBank;
        // textPainter holds the prompt that drawLabel shows. Key handling swaps it for strings 104
        // and 320, and going back from state 1 restores 103.
        textPainter.setNativeText(Strings.get(103, null));
        highlightColor = GraphicsWrapper.rgb(151, 17, 104);
        arrowImage = loader.loadImage("arrow_down.png");
        if (GameMain.instance2.niceBgEnabled) {
            backgroundImage = loader.loadImage("splash_b2.png");
        } else {
            backgroundImage = null;
        }
        for (int i = 0; i < 4; i++) {
            pickedDigits[i] = -1;
        }
        selectedIndex = 0;
        arrowImage = loader.loadImage("arrow_down.png");
        digitX = 180;
        BitmapFont font = GameMain.instance2.currentFont();
        int lineHeight = font.linePitch;
        maxWidth = 315;
        // drawLabel starts the prompt one line pitch down, so boxY leaves one line pitch of space
        // below the prompt's measured height.
        int textHeight = font.getTextHeight(textPainter.toSdkString(), maxWidth);
        boxY = textHeight + 2 * lineHeight;
        // The two arrows flank the digit drawn at digitX, one item half-height plus one arrow
        // height to each side.
        leftArrowX = digitX - hud.getHeight() / 2 - arrowImage.getHeight();
        rightArrowX = digitX + hud.getHeight() / 2 + arrowImage.getHeight() - 22;
        leftArrowY = (boxY + hud.getWidth()) / 2 + 2 * arrowImage.getHeight() - 44;
        rightArrowY = leftArrowY;
    }

    /** The buy-a-number mode: one digit, not one of used (1 marks a taken digit), for 10000. */
    final void init(PlayerState playerState, GameHud hud, int[] used) {
        enter(hud, playerState);
        // A number is bought without the card choice that enter starts for trait 5.
        state = 0;
        pickCount = 1;
        // The layout is computed again because pickCount has just been forced to 1, which enter
        // does not do for a trait 5 player.
        computeLayout();
        usedDigits = used;
        inputAllowed = true;
        // The cursor starts on the first digit nobody owns.
        while (used[selectedIndex] == 1) {
            selectedIndex++;
        }
    }

    /**
     * Starts a normal move, with picks cleared by layoutItems. A player with trait 5 is first
     * offered a card list of the perks in slots 3 and 4, followed by a null entry that stands for
     * playing no card.
     */
    final void enter(GameHud hud, PlayerState playerState) {
        this.hud = hud;
        inputAllowed = false;
        state = 0;
        layoutItems();
        if (playerState.hasTrait(5)) {
            super.initCard(-1);
            cardWidth = 270;
            state = 2;
            pageCount = 0;
            // Nine slots hold at most eight matching cards plus the trailing null; a ninth match
            // would overflow.
            cards = new ListNode[9];
            ListNode entry = playerState.perks;
            while (entry != null) {
                if (entry.slot == 3 || entry.slot == 4) {
                    cards[pageCount++] = entry;
                }
                entry = entry.next;
            }
            // layoutRows runs before the null entry is added, while pageCount already counts that
            // entry by the time measure runs.
            layoutRows();
            cards[pageCount++] = null;
            measure();
        } else {
            pickCount = 1;
        }
        super.titleBar = new LineLayout();
        super.titleBar.setSource(Strings.get(105, null));
        super.titleBar.measure(GameMain.instance2.currentFont(), cardWidth * 7 / 8);
        // The stake starts at its minimum of 5000 and moves in steps of 5000.
        stake = 5000;
        digitSource = playerState;
        computeLayout();
    }

    public final void onTick() {}

    public final void onDraw(GraphicsWrapper canvas) {
        if (paused) return;

        BitmapFont font = GameMain.instance2.currentFont();
        canvas.setColor(GraphicsWrapper.rgb(255, 255, 255));
        // State 2 leaves all drawing to the card list; the pick row below is skipped too.
        if (state == 2) {
            super.onDraw(canvas);
        } else if (state == 0) {
            MenuPanel.drawScreen(canvas, backgroundImage, 16317692);
            drawLabel(canvas, font.linePitch);
            arrowImage.drawFrame(canvas, leftArrowX, leftArrowY, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 5);
            arrowImage.drawFrame(canvas, rightArrowX, rightArrowY, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6);
            // The digit under the cursor is drawn at (digitX, boxY) and passed shifted by one, as
            // in the pick row.
            hud.showBall(selectedIndex + 1, digitX, boxY);
            hud.draw(canvas);
        } else if (state == 1) {
            MenuPanel.drawScreen(canvas, backgroundImage, 16317692);
            int lineHeight = font.linePitch * 2;
            int labelEnd = drawLabel(canvas, font.linePitch);
            // The stake box starts one arrow height and one line pitch below the prompt, which
            // leaves room for the up arrow above it.
            int scrollY = labelEnd + arrowImage.getHeight() + font.linePitch;
            valueBoxTop = scrollY;
            valueBoxBottom = scrollY + lineHeight;
            canvas.setColor(highlightColor);
            // The box spans x from 90 to 270, centred on the 360-wide layout, and both arrows are
            // centred over it.
            canvas.fillRect(90, scrollY, 180, lineHeight);
            GameString stakeText = new GameString();
            GameHud.formatValue(stake, stakeText);
            Text label = stakeText.toSdkString();
            font.drawLine(canvas, label, 90 + font.baseline * 3, scrollY + (lineHeight - font.linePitch) / 2);
            // The up arrow shows only while another step stays under both the player limit and
            // 50000.
            if (stake < digitSource.fund && stake < 50000) {
                arrowImage.drawTop(canvas, 90 + (180 - arrowImage.getWidth()) / 2, scrollY - arrowImage.getHeight() - 2);
            }
            // The down arrow appears only while the stake is above the 5000 floor.
            if (stake > 5000) {
                arrowImage.draw(canvas, 90 + (180 - arrowImage.getWidth()) / 2, scrollY + lineHeight + 2);
            }
        } else if (state == 3) {
            MenuPanel.drawScreen(canvas, backgroundImage, 16317692);
            drawLabel(canvas, font.linePitch);
        }

        // Every state except 2 shows the pick row: filled slots show the picked digit, and the
        // rest show -1.
        if (state != 2) {
            // rowStartX is the centre of the current item; each step adds one item width,
            // hud.getHeight(), plus itemGap.
            int rowStartX = startX + hud.getHeight() / 2;
            int rowCenterY = rowY + 40;
            if (layoutMode > 1) {
                // In two-row mode the first row takes pickCount / 2 items and the second row the
                // rest, so four picks give 2 and 2. The second row sits one and one eighth
                // hud.getWidth() lower.
                int firstRowCount = pickCount / 2;
                for (int idx = 0; idx < firstRowCount; idx++) {
                    if (idx < pickedCount) {
                        hud.showBall(pickedDigits[idx] + 1, rowStartX, rowCenterY);
                    } else {
                        hud.showBall(-1, rowStartX, rowCenterY);
                    }
                    hud.draw(canvas);
                    rowStartX += hud.getHeight() + itemGap;
                }
                rowStartX = startX + hud.getHeight() / 2;
                rowCenterY += hud.getWidth() + hud.getWidth() / 8;
                for (int idx = firstRowCount; idx < pickCount; idx++) {
                    if (idx < pickedCount) {
                        hud.showBall(pickedDigits[idx] + 1, rowStartX, rowCenterY);
                    } else {
                        hud.showBall(-1, rowStartX, rowCenterY);
                    }
                    hud.draw(canvas);
                    rowStartX += hud.getHeight() + itemGap;
                }
            } else {
                for (int idx = 0; idx < pickCount; idx++) {
                    if (idx < pickedCount) {
                        hud.showBall(pickedDigits[idx] + 1, rowStartX, rowCenterY);
                    } else {
                        hud.showBall(-1, rowStartX, rowCenterY);
                    }
                    hud.draw(canvas);
                    rowStartX += hud.getHeight() + itemGap;
                }
            }
        }
    }

    /**
     * Taps become key presses in states 0 and 1, and state 3 ignores taps.
     */
    public final void onPointerPressed(int x, int y) {
        switch (state) {
            case 0: // digit selection
                // 180 is digitX, so a tap left of the shown digit moves the cursor left.
                if (x < 180) {
                    onKeyPressed(Canvas.LEFT);
                } else {
                    onKeyPressed(Canvas.RIGHT);
                }
                break;
            case 1: // amount selection
                // Taps above the value box raise the stake and taps below lower it; taps on
                // the box do nothing.
                if (y < valueBoxTop) {
                    onKeyPressed(Canvas.UP);
                }
                if (y > valueBoxBottom) {
                    onKeyPressed(Canvas.DOWN);
                }
                break;
            case 2: // card select
                super.onPointerPressed(x, y);
                break;
        }
    }

    /**
     * Each state's branch returns, so the code at the end runs only in state 3.
     */
    public final void onKeyPressed(int key) {
        if (state == 2) {
            boolean isBackKey = GameMain.instance2.isSecondaryKey(key);
            if (isBackKey) {
                showQuitDialog();
                return;
            }
            if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5 || GameMain.instance2.isPrimaryKey(key)) {
                // Confirming a card returns to digit selection with a count set by the card's
                // slot: the trailing null entry means one digit, slot 3 means two and slot 4 means
                // four.
                state = 0;
                ListNode node = cards[pageIndex];
                if (node == null) {
                    pickCount = 1;
                } else {
                    int slot = node.slot;
                    if (slot == 3) {
                        pickCount = 2;
                    } else {
                        pickCount = 4;
                    }
                    selectedCard = node;
                }
                // The row layout depends on pickCount, so it is recomputed after the count
                // changes.
                computeLayout();
                return;
            }
            super.onKeyPressed(key);
            return;
        }
        if (state == 0) {
            boolean isBackKey = GameMain.instance2.isSecondaryKey(key);
            if (isBackKey) {
                // In buy mode the back key opens a confirm dialog with string 319, and the answer
                // comes back through onActivate.
                if (inputAllowed) {
                    paused = true;
                    ConfirmDialog dialog = new ConfirmDialog();
                    Text label = Strings.get(319, null);
                    dialog.initLayout(null, label, null, null, GameMain.instance2.currentFont(), GameMain.instance2.currentFont());
                    GameMain.instance2.screenStack.pushMode(dialog);
                    return;
                }
                // Outside buy mode, the back key first undoes the last pick. With no picks left, a
                // trait 5 player goes back to the card list with the card choice cleared, and any
                // other player gets the quit dialog.
                if (pickedCount < 1) {
                    if (digitSource.hasTrait(5)) {
                        state = 2;
                        selectedCard = null;
                        pickCount = 1;
                    } else if (pickedCount <= 0) {
                        showQuitDialog();
                        return;
                    }
                } else {
                    pickedCount--;
                }
            }
            // Primary and fire keys are mapped to KEY_NUM5 so that one case handles confirming.
            if (GameMain.instance2.isPrimaryKey(key) || key == GameMain.instance2.fireKey) {
                key = Canvas.KEY_NUM5;
            }
            switch (key) {
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                    // Moves left and wraps from 0 to 9, skipping owned digits in buy mode and
                    // already picked digits otherwise. Example: at 0 with 9 picked, the index
                    // wraps to 9, is skipped, and stops at 8.
                    selectedIndex--;
                    if (inputAllowed) {
                        if (selectedIndex < 0) {
                            selectedIndex = 9;
                        }
                        while (usedDigits[selectedIndex] == 1) {
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 9;
                            }
                        }
                    } else {
                        if (selectedIndex < 0) {
                            selectedIndex = 9;
                        }
                        while (isPicked(selectedIndex)) {
                            selectedIndex--;
                            if (selectedIndex < 0) {
                                selectedIndex = 9;
                            }
                        }
                    }
                    break;
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                    selectedIndex++;
                    if (inputAllowed) {
                        if (selectedIndex > 9) {
                            selectedIndex = 0;
                        }
                        while (usedDigits[selectedIndex] == 1) {
                            selectedIndex++;
                            if (selectedIndex > 9) {
                                selectedIndex = 0;
                            }
                        }
                    } else {
                        if (selectedIndex > 9) {
                            selectedIndex = 0;
                        }
                        while (isPicked(selectedIndex)) {
                            selectedIndex++;
                            if (selectedIndex > 9) {
                                selectedIndex = 0;
                            }
                        }
                    }
                    break;
                case Canvas.KEY_NUM5:
                    // When inputAllowed is set, one pick completes the move at once: it costs the
                    // player 10000, records the first digit as used, and shows the follow-up
                    // message.
                    if (inputAllowed) {
                        pickedDigits[pickedCount] = selectedIndex;
                        pickedCount++;
                        digitSource.addCash(-10000);
                        digitSource.target = pickedDigits[0];
                        usedDigits[pickedDigits[0]] = 1;
                        state = 3;
                        GameMain.instance2.setSecondaryVisible(false);
                        textPainter.setNativeText(Strings.get(320, null));
                        return;
                    }
                    pickedDigits[pickedCount] = selectedIndex;
                    pickedCount++;
                    // When the last digit is picked, move on to choosing the stake.
                    if (pickedCount == pickCount) {
                        state = 1;
                        textPainter.setNativeText(Strings.get(104, null));
                        return;
                    }
                    // The cursor moves on to the next digit not yet picked and wraps after 9; for
                    // example, after picking 9 with 0 already picked, it lands on 1.
                    selectedIndex++;
                    if (selectedIndex > 9) {
                        selectedIndex = 0;
                    }
                    while (isPicked(selectedIndex)) {
                        selectedIndex++;
                        if (selectedIndex > 9) {
                            selectedIndex = 0;
                        }
                    }
                    break;
                default:
                    break;
            }
            return;
        }
        if (state == 1) {
            boolean isBackKey = GameMain.instance2.isSecondaryKey(key);
            if (isBackKey) {
                // Going back from the stake discards every pick, not just the last one, and starts
                // digit selection over.
                pickedCount = 0;
                state = 0;
                textPainter.setNativeText(Strings.get(103, null));
                return;
            }
            if (GameMain.instance2.isPrimaryKey(key) || key == GameMain.instance2.fireKey) {
                key = Canvas.KEY_NUM5;
            }
            switch (key) {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                    // Raising is capped at the player limit and then at 50000; hitting the
                    // 50000 cap returns early.
                    stake += 5000;
                    if (stake > digitSource.fund) {
                        stake = digitSource.fund;
                    }
                    if (stake > 50000) {
                        stake = 50000;
                        return;
                    }
                    break;
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                    stake -= 5000;
                    if (stake < 5000) {
                        stake = 5000;
                        return;
                    }
                    break;
                case Canvas.KEY_NUM5:
                    // Confirming copies the picks and stake to the player, plays
                    // the chosen card if one was chosen, and closes the dialog.
                    if (selectedCard != null) {
                        digitSource.playCard(selectedCard.slot);
                    }
                    digitSource.pickCount = pickCount;
                    for (int i = 0; i < pickCount; i++) {
                        digitSource.pickedDigits[i] = pickedDigits[i];
                    }
                    digitSource.stake = stake;
                    GameMain.instance2.selectedIndex = 1;
                    GameMain.instance2.screenStack.popMode();
                    break;
                default:
                    break;
            }
            return;
        }
        // State 3 only waits for confirm, then resets the hud and closes.
        if (key == GameMain.instance2.fireKey || key == Canvas.KEY_NUM5 || GameMain.instance2.isPrimaryKey(key)) {
            hud.reset();
            GameMain.instance2.screenStack.popMode();
        }
    }

    /**
     * Centres the pick row on a 360-wide layout, using hud.getHeight() as the item width. Example:
     * width 60 and four picks total 240, which is under maxWidth. That gives startX 60 and itemGap
     * 60 / 3 = 20, then startX 60 - 15 - 10 = 35, so drawing puts item centres at 65, 145, 225 and
     * 305.
     */
    final void computeLayout() {
        int width = hud.getHeight();
        int totalWidth = width * pickCount;
        layoutMode = 1;
        // When one row would reach maxWidth, each row centres half the items. Example: width 90
        // with four picks gives startX 90, itemGap 90, and startX 45 after the half-gap shift.
        if (totalWidth >= maxWidth) {
            layoutMode = 2;
            int halfCount = pickCount / 2;
            if (halfCount > 1) {
                startX = (360 - halfCount * width) / 2;
                itemGap = startX / (halfCount - 1);
                startX -= itemGap / 2;
            } else {
                itemGap = 0;
                startX = (360 - totalWidth) / 2;
            }
        } else {
            startX = (360 - totalWidth) / 2;
            // With a single pick no gap is ever stepped over, so only startX is set.
            if (pickCount != 1) {
                itemGap = startX / (pickCount - 1);
                if (pickCount == 4) {
                    startX -= 15;
                }
                startX -= itemGap / 2;
            }
        }
        rowY = boxY + 2 * hud.getWidth();
    }

    /**
     * Centres the prompt block by its widest line and returns the y just below it; every caller
     * here passes one line pitch as startY.
     */
    private int drawLabel(GraphicsWrapper canvas, int startY) {
        BitmapFont font = GameMain.instance2.currentFont();
        Text label = textPainter.toSdkString();
        int width = font.getMaxLineWidth(label, maxWidth);
        int xPos = (360 - width) / 2;
        font.drawAligned(canvas, textPainter.toSdkString(), xPos, startY, maxWidth);
        // alignment is set back to 0 after drawing, so later text drawn with this font starts from
        // alignment 0.
        font.alignment = 0;
        return startY + font.getTextHeight(textPainter.toSdkString(), maxWidth);
    }

    /**
     * Only the filled entries are checked, so stale values beyond pickedCount never block a digit.
     */
    private boolean isPicked(int digit) {
        for (int i = 0; i < pickedCount; i++) {
            if (pickedDigits[i] == digit) {
                return true;
            }
        }
        return false;
    }

    /**
     * On return from a confirm dialog, a selectedIndex of 0 closes this dialog as well and resets
     * the index to -1. Any other value resumes input and shows the soft keys again with icons 0
     * and 2.
     */
    public final void onActivate() {
        if (paused) {
            if (GameMain.instance2.selectedIndex == 0) {
                GameMain.instance2.selectedIndex = -1;
                GameMain.instance2.screenStack.popMode();
                return;
            }
            paused = false;
        }
        GameMain.instance2.setPrimaryIcon(0);
        GameMain.instance2.setPrimaryVisible(true);
        GameMain.instance2.setSecondaryIcon(2);
        GameMain.instance2.setSecondaryVisible(true);
    }

    public final void onDeactivate() {
        GameMain.instance2.setPrimaryVisible(false);
        GameMain.instance2.setSecondaryVisible(false);
    }

    /**
     * Pauses drawing and pushes a confirm dialog with string 318; onActivate acts on its answer.
     */
    private void showQuitDialog() {
        paused = true;
        ConfirmDialog dialog = new ConfirmDialog();
        Text label = Strings.get(318, null);
        dialog.initLayout(null, label, null, null, GameMain.instance2.currentFont(), GameMain.instance2.currentFont());
        GameMain.instance2.screenStack.pushMode(dialog);
    }
}
