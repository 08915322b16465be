/**
 * Plays a timed reveal after the stage has produced its result. Calls must come in order:
 * loadTable creates the fling screen and the empty slot arrays, bindContext fills them from
 * context values, and linkTargets then uses them to set the labels and the four panels. onValue
 * adds each delta to elapsed and walks phase from 0 to 4 at fixed totals. Each check reveals the
 * next front sprite and plays its sound when its condition holds; otherwise it plays sound key
 * 500, sometimes after loading a back image. Phase 4 fires the normal key and unregisters. release
 * clears the references and resets the clock and sound state.
 */
public final class IntroSequence extends StateNode {
    private FlaggedSprite[] backSprites = null;
    private FlaggedSprite[] frontSprites = null;
    private Group[] panels = null;

    private TextRunLayout[] buttons = null;

    private FlingScreen flingScreen;

    private GameState animation;

    /**
     * Selects which check onValue runs next; values outside 0 to 4 make onValue do nothing.
     */
    private int phase = 0;

    /**
     * Index of the next frontSprites slot advanceSlot fills. onValue calls advanceSlot at most
     * once in each of phases 0 to 3, so it never passes the four slots.
     */
    private int revealedCount;

    /**
     * Total of the deltas since linkTargets zeroed it; the phase thresholds are measured against
     * this total.
     */
    private int elapsed;

    public final void loadTable() {
        super.loadTable();

        flingScreen = new FlingScreen(this);
        flingScreen.prepare();

        buttons = new TextRunLayout[3];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = null;
        }

        backSprites = new FlaggedSprite[3];
        for (int i = 0; i < backSprites.length; i++) {
            backSprites[i] = null;
        }

        frontSprites = new FlaggedSprite[4];
        for (int i = 0; i < frontSprites.length; i++) {
            frontSprites[i] = null;
        }

        panels = new Group[4];
        for (int i = 0; i < panels.length; i++) {
            panels[i] = null;
        }

    }

    /**
     * Key 4 also dispatches 11 to the clock state before normal key handling; phase 4 reaches this
     * method through fireCode().
     */
    public final boolean isInputActive(int key) {
        if (key == 4) {
            ClueSession screen = ClueSession.instance();
            StateController controller = screen.state.clockState;
            controller.dispatch(11);
        }

        return super.isInputActive(key);
    }

    public final void onClose() {
        ClueSession screen = ClueSession.instance();
        screen.state.clockState.reset();
    }


    /**
     * The switch handles one phase per call. If a single delta carries elapsed from 0 to 12000,
     * phase 0 runs now and phase 1 waits for the next call.
     */
    public final void onValue(int time, int delta) {
        elapsed += delta;
        switch (phase) {
            case 0:
                if (elapsed >= 4600) {
                    ClueSession screen = ClueSession.instance();
                    // The top input reveals a front sprite; without it, back slot 0 shows image 17
                    // and sound 500 plays.
                    if (screen.state.stage.hasTopInput()) {
                        advanceSlot();
                    } else {
                        loadSlot(backSprites, 0, 17);
                        SoundEffects.sendKey(500);
                    }
                    phase = 1;
                }
                break;
            case 1:
                if (elapsed >= 11700) {
                    ClueSession screen = ClueSession.instance();
                    // Unlike phases 0 and 2, a missing left input changes no back sprite and only
                    // plays the sound.
                    if (screen.state.stage.hasLeftInput()) {
                        advanceSlot();
                    } else {
                        SoundEffects.sendKey(500);
                    }
                    phase = 2;
                }
                break;
            case 2:
                if (elapsed >= 18600) {
                    ClueSession screen = ClueSession.instance();
                    StageController stage = screen.state.stage;
                    if (stage.hasRightInput()) {
                        advanceSlot();
                    } else {
                        loadSlot(backSprites, 2, 18);
                        SoundEffects.sendKey(500);
                    }
                    // With status 6, labels 19 to 21 get items 3 to 5. With status 5 they keep
                    // their text. Any other status gives them items 0 to 2.
                    if (stage.computeStatus() == 6) {
                        for (int i = 0; i < 3; i++) {
                            TextRunLayout layout = (TextRunLayout) context.getValue(i + 19);
                            layout.setText(fetchItem(i + 3));
                        }
                    } else if(stage.computeStatus() != 5) {
                        for (int i = 0; i < 3; i++) {
                            TextRunLayout layout = (TextRunLayout) context.getValue(i + 19);
                            layout.setText(fetchItem(i + 0));
                        }
                    }
                    phase = 3;
                }
                break;
            case 3:
                if (elapsed >= 24000) {
                    ClueSession screen = ClueSession.instance();

                    StageController stage = screen.state.stage;

                    // The fourth reveal depends on the same status 6 that chose the label set in
                    // phase 2.
                    if (stage.computeStatus() == 6) {
                        advanceSlot();
                    } else {
                        SoundEffects.sendKey(500);
                    }
                    phase = 4;
                }
                break;
            case 4:
                if (elapsed >= 27000) {
                    isInputActive(fireCode());

                    unregister();
                }
                break;
            default:
                break;
        }

        super.onValue(time, delta);
    }

    /**
     * Depends on bindContext having filled buttons and panels. elapsed is zeroed only after
     * registration and the animation start, so the first threshold counts from here.
     */
    public final void linkTargets() {
        super.linkTargets();
        phase = 0;
        revealedCount = 0;

        flingScreen.attach(parentNode);
        flingScreen.enter(MenuBuilder.textFromTable(2));

        register();

        LayoutUtils.playForward(animation);

        elapsed = 0;

        {
            ClueSession screen = ClueSession.instance();
            ModelHeader header = screen.state.stage.cursor;

            // Cursor value 1 becomes the prefix label on button 1, value 0 a plain label on button
            // 0, and value 2 a tier label on button 2.
            buttons[1].setText(MenuBuilder.prefixLabel(header.values[1]));
            buttons[0].setText(MenuBuilder.labelOf(header.values[0]));
            buttons[2].setText(MenuBuilder.tierLabel(header.values[2]));
        }

        ClueSession screen = ClueSession.instance();

        StageController stage = screen.state.stage;

        // The four panels mirror the four conditions onValue checks in phases 0 to 3, in the same
        // order.
        setPanelState(panels[0], stage.hasTopInput());
        setPanelState(panels[1], stage.hasLeftInput());
        setPanelState(panels[2], stage.hasRightInput());
        setPanelState(panels[3], stage.computeStatus() == 6);

        LayoutUtils.placeAt((FlaggedSprite) context.getValue(4), 7);
    }

    /**
     * Expects the panel's children to be left cap, middle, right cap and text, at indexes 0 to 3.
     * The checked form keeps the existing cap images and only fits item 17 in font 23. The
     * unchecked form rebuilds all three parts from atlas 22, frames 0 to 2, around item 18 in font
     * 24, with every height set to the left cap's height.
     */
    private void setPanelState(Group panel, boolean checked) {
        AnimatedSprite leftCap = (AnimatedSprite) panel.childAt(0);

        AnimatedSprite middle = (AnimatedSprite) panel.childAt(1);

        AnimatedSprite rightCap = (AnimatedSprite) panel.childAt(2);

        TextRunLayout textLayout = (TextRunLayout) panel.childAt(3);

        if (checked) {
            PanelFrame font = (PanelFrame) context.getValue(23);

            CString text = fetchItem(17);

            short textWidth = (short) font.measure(text);

            textLayout.setSize(textWidth, textLayout.getLineHeight());
            textLayout.setText(text);

            middle.setSize(textWidth, middle.height);

            // Reads middle.width after the resize, so the right cap sits straight after the text;
            // a left cap of 10 and text 40 wide puts it at x 50.
            short finalWidth = (short) (leftCap.width + middle.width);

            rightCap.setPosition(finalWidth, rightCap.y);
        } else {
            PanelFrame font = (PanelFrame) context.getValue(24);
            BlockData atlas = (BlockData) context.getValue(22);

            leftCap.setAnimation(atlas);

            leftCap.setFrame(0);

            // Index 1 of the size is the height and index 0 the width; the cap keeps its frame's
            // own size.
            short[] size = leftCap.getSize();
            short capHeight = size[1];

            size = leftCap.getSize();
            short capWidth = size[0];

            leftCap.setSize(capWidth, capHeight);
            leftCap.setPosition((short) 0, (short) 0);

            CString label = fetchItem(18);

            short textWidth = (short) font.measure(label);
            textLayout.setStyle(font);

            textLayout.setSize(textWidth, textLayout.getLineHeight());
            textLayout.setText(label);

            middle.setAnimation(atlas);
            middle.setFrame(1);

            // The middle part is sized from the text layout's width after setSize, not from the
            // measured value.
            short textExtent = (short) textLayout.width;

            middle.enabled = true;

            middle.setSize(textExtent, capHeight);
            middle.setPosition(capWidth, (short) 0);

            rightCap.setAnimation(atlas);
            rightCap.setFrame(2);

            size = rightCap.getSize();
            rightCap.setSize(size[0], capHeight);
            // With a cap width of 8 and text 30 wide, the right cap starts at x 38.
            rightCap.setPosition((short) (capWidth + textExtent), (short) 0);
        }

        // The panel width becomes the sum of the three parts; its height is unchanged.
        panel.setSize((short) (leftCap.width + middle.width + rightCap.width), panel.height);

    }

    public final boolean isTableLoaded() {
        return super.isTableLoaded();
    }

    /**
     * Unregisters first and releases the fling screen before the arrays are cleared; the sound
     * state is reset last, after the base release.
     */
    public final void release() {
        unregister();

        flingScreen.release();

        flingScreen = null;

        for (int i = 0; i < 3; i++) {
            buttons[i] = null;
            backSprites[i] = null;
        }

        buttons = null;
        backSprites = null;

        for (int i = 0; i < 4; i++) {
            frontSprites[i] = null;
        }

        frontSprites = null;

        for (int i = 0; i < 4; i++) {
            panels = null;
        }

        LayoutUtils.stop(animation);

        super.release();

        ClueSession screen = ClueSession.instance();

        screen.state.sounds.reset();
    }

    /**
     * Context map: values 4 to 6 are back sprites, 3 is a data block, 7 to 9 are buttons, 10 is
     * the animation, 11 to 14 are front sprites and 25 to 28 are panels.
     */
    public final void bindContext() {
        super.bindContext();

        flingScreen.load();

        for (int i = 0; i < 3; i++) {
            backSprites[i] = (FlaggedSprite) context.getValue(i + 4);

            if (i == 0) {
                DataBlock block = (DataBlock) context.getValue(3);

                // Only back sprite 0 is rendered from the block. This happens before the setSize
                // below reads the image's width and height.
                backSprites[0].image.render(block);
            }

            backSprites[i].setSize(backSprites[i].image.width, backSprites[i].image.height);

            buttons[i] = (TextRunLayout) context.getValue(i + 7);
        }

        for (int i = 0; i < 4; i++) {
            frontSprites[i] = (FlaggedSprite) context.getValue(i + 11);
        }

        animation = (GameState) context.getValue(10);

        for (int i = 0; i < 4; i++) {
            panels[i] = (Group) context.getValue(i + 25);
        }

    }

    /**
     * Fills the slot at the current count, then increments it. The sound key is 6 plus the filled
     * index: the first reveal uses slot 0 and key 6, the second slot 1 and key 7.
     */
    private void advanceSlot() {
        loadSlot(frontSprites, revealedCount++, 15);

        int blockIndex = 6 + revealedCount - 1;

        ClueSession screen = ClueSession.instance();

        screen.state.sounds.dispatchKey(blockIndex);
    }

    /**
     * Replaces the image of slots[index] with the image source stored at the given context index.
     */
    private void loadSlot(FlaggedSprite[] slots, int index, int resourceIndex) {
        ImageSource img = (ImageSource) context.getValue(resourceIndex);
        slots[index].setImage(img);
    }

    /**
     * Reads the string before the pack goes back to the cache, so the caller holds only the
     * string.
     */
    private static CString fetchItem(int index) {
        ButtonState pack = ResourceCache.fetch(5898420);

        CString result = (CString) pack.state.getValue(index);

        ResourceCache.release(pack);
        return result;
    }

    public IntroSequence() {
        super(38, 3145824);

        backSprites = null;
        frontSprites = null;
        panels = null;
        phase = 0;

        // Flag 4 is added before the key codes are set.
        addFlags(4);
        // Fire (label OK) skips to the end: code 4 goes on to the result.
        setKeys(4, 4, 0, 0);
    }
}
