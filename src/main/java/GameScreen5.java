public final class GameScreen5 extends GameScreen {

    private Group tileMap;

    private GameState timer;

    private BattleScreen2 flagArray;

    private Cursor spriteLayer;

    private boolean started;

    private BaseScene2 mode;

    private short savedState;

    private LevelMapView scrollPanel;

    private FadeTask minimap;

    private CarouselScreen viewport;

    private ModeController keyState;

    public GameScreen5() {
        super(35, 3047517);
        addFlags(4);
    }

    /**
     * Keys 18 to 20 choose overlay modes 0 to 2 and enter phase 1 before the key is passed on down
     * the chain.
     */
    public final boolean isInputActive(int key) {
        switch (key) {
            case 18:
            case 19:
            case 20:
                int overlayMode = 4;
                if (key == 18) {
                    overlayMode = 0;
                } else if (key == 19) {
                    overlayMode = 1;
                } else if (key == 20) {
                    overlayMode = 2;
                }
                super.phase = 1;
                viewport.setState(1);
                mode.onInit();
                overlay.setMode(overlayMode);
                break;

            case -14:
                super.phase = 3;
                break;
        }

        // First handler that accepts wins: flag slots, then the current mode, then the base class.
        return (flagArray.isSlotOpen(key)) ||
                (mode.handleCommand(key)) || super.isInputActive(key);
    }

    public final void loadTable() {
        super.loadTable();
        this.keyState = new ModeController(this);
        this.keyState.prepare();

        this.minimap = new FadeTask(this);
        this.minimap.prepare();

        this.flagArray = new BattleScreen2(this);
        this.flagArray.prepare();

        this.spriteLayer = new Cursor(this);
        this.spriteLayer.prepare();

        // Carousel's start index and limit come from the current level's entry table.
        GameScreen6 gameScreen = (GameScreen6) clue.appState.resources;
        StageController stage = gameScreen.state.boardState;

        scrollPanel = new LevelMapView(this, stage.level.selected);
        scrollPanel.prepare();

        EntryTable map = stage.level.getCurrent();
        int cur = map.currentIndex;
        int lim = map.limit;
        viewport = new CarouselScreen(this, cur, lim);
        viewport.prepare();
    }

    public final void bindContext() {
        super.bindContext();
        // Widgets must exist before load runs, so loadTable has to precede bindContext.
        this.tileMap = (Group) host.state.getValue(3);
        this.timer = (GameState) host.state.getValue(4);

        this.scrollPanel.load();
        this.viewport.load();
        this.keyState.load();
        this.minimap.load();
        this.spriteLayer.load();
        this.flagArray.load();

    }

    public final void onPause() {
        GameScreen6 sh = (GameScreen6) clue.appState.resources;

        // Scores 30, 31 and 37 map to overlay modes 0, 1 and 2; any other score leaves the pause
        // unhandled.
        boolean skip = sh.getScore() == 30;
        boolean spec = sh.getScore() == 31;
        boolean save = sh.getScore() == 37;

        if (skip || spec || save) {
            super.onPause();
            this.phase = 2;

            int ov = 3;
            if (skip) {
                ov = 0;
            } else if (spec) {
                ov = 1;
            } else if (save) {
                ov = 2;
            }

            overlay.setMode(ov);
            ((BaseScene) overlay).view.invalidate();
            overlay.reset();
        }
    }

    public final boolean isReady() {
        return super.isReady();
    }

    public final void resetState() {
        super.resetState();
        mode.advance();
    }

    public final void onUpdate() {
        // Phase 1 closes the overlay; phase 3 instead freezes the tile map and hands input to the
        // timer.
        if (super.phase == 1) {
            super.onUpdate();
            ((BaseScene) overlay).view.invalidate();
            overlay.start();
            return;
        }
        if (super.phase == 3) {
            tileMap.invalidate();
            tileMap.setFlipped(true);
            LayoutUtils.resetState(this.timer);
            statusBar.refresh();
        }
    }

    public final boolean isEnabled() {
        boolean t = false;

        short ph = this.phase;

        // In phase 3 the screen stays disabled until more than 750 units of remaining time are
        // left.
        t = ph == 3 ? this.timer.time > 750 : true;

        return t && mode.isComplete() && super.isEnabled();
    }

    public final void onTick() {
        if (mode != null) {
            mode.handleCommand(6);
        }

        GameScreen6 sh = (GameScreen6) clue.appState.resources;
        StateController st = sh.state.clockState;
        st.serialize();
    }

    public final void onTick2() {
    }

    public final void onFinish2() {
        mode.restore();
    }

    public final boolean handlesKey(int input) {
        boolean handled = false;
        if (mode.isFinished()) {
            handled = boardView.visible && boardView.handleEvent(input);
            if (!handled) {
                handled = mode.handleKeyPress(input);
            }
            if (!handled) {
                handled = overlay.handleEvent(input);
            }
        }
        if (!handled) {
            handled = super.handlesKey(input);
        }
        return handled;
    }

    public final boolean handlesRequest(int input) {
        boolean handled = false;
        // Releases are also routed while the sprite layer is shown, but the board is then skipped.
        if (mode.isFinished() || ((BaseScene) spriteLayer).view.visible) {
            handled = boardView.visible && boardView.canFire(input) && !((BaseScene) spriteLayer).view.visible;
            if (!handled) {
                handled = mode.handleKeyRelease(input);
            }
            if (!handled) {
                handled = overlay.handleKey(input);
            }
        }
        if (!handled) {
            handled = super.handlesRequest(input);
        }
        return handled;
    }

    public final boolean handlesAlt(int input) {
        boolean handled = false;
        if (mode.isFinished()) {
            handled = boardView.visible && boardView.handleCommand(input);
            if (!handled) {
                handled = mode.handleKeyHold(input);
            }
            if (!handled) {
                handled = overlay.handleCommand(input);
            }
        }
        if (!handled) {
            handled = super.handlesAlt(input);
        }
        return handled;
    }

    public final boolean onCommand(byte cmd, short[] params) {
        boolean handled = false;
        handled = super.onCommand(cmd, params);
        if (!handled) {
            handled = mode.handleSound(cmd, params);
        }
        return handled;
    }

    public final boolean processBuffers(byte cmd, short[] x, short[] y) {
        boolean handled = false;
        handled = super.processBuffers(cmd, x, y);
        if (!handled) {
            handled = mode.handleFrame(cmd, buffer, x, y);
        }
        return handled;
    }

    public final void linkTargets() {
        super.linkTargets();
        tileMap.setFlipped(false);

        viewport.attach(rootGroup);
        viewport.setState(1);

        GameScreen6 sh = (GameScreen6) clue.appState.resources;

        boolean compositeOper = sh.getScore() == 34;

        boolean osc = sh.getScore() == 20;

        boolean clueMode = sh.getScore() == 36;

        // Restores the scroll saved by release on re-entry; on first entry, scores 34, 20 and 36
        // keep the current scroll.
        if (started) {
            viewport.setScrollPos(savedState);
        } else if (compositeOper || osc || clueMode) {
            viewport.setScrollPos(viewport.scrollX);
        }
        // Attach order fixes stacking: later widgets draw over earlier ones.
        keyState.attach(rootGroup);

        minimap.attach(rootGroup);

        spriteLayer.attach(rootGroup);
        flagArray.attach(rootGroup);
        scrollPanel.attach(rootGroup);

        statusBar.attach(rootGroup);
        overlay.layout(rootGroup, 4);

        boardView.attach(rootGroup);

        GameScreen6 sh2 = (GameScreen6) clue.appState.resources;
        StageController stage = sh2.state.boardState;
        setMode(stage.mode);
        // Set last so the next linkTargets call restores the saved scroll.
        started = true;
    }

    public final boolean copyBuffer(byte command, short[] output) {
        boolean handled = false;
        handled = super.copyBuffer(command, output);
        if (!handled) {
            handled = mode.handleAudio(command, output);
        }
        return handled;
    }

    public final void setMode(int modeId) {
        // The first mode set skips advance, which onShow issues instead.
        boolean wasNull = mode == null;
        if (mode != null) {
            mode.onEnter();
            mode = null;
        }
        // An id without a case leaves mode null and the onLeave call below throws.
        switch (modeId) {
            case 1:
                mode = new SetupScreen(this, boardView, viewport, statusBar, flagArray, spriteLayer, overlay);
                break;
            case 2:
                mode = new InputController2(this, boardView, viewport, statusBar, flagArray, overlay, minimap);
                break;
            case 4:
                mode = new GameScreen3(this, boardView, viewport, statusBar, minimap, keyState, overlay, spriteLayer);
                break;
            case 5:
                mode = new PlayScreen2(this, boardView, viewport, statusBar, overlay);
                break;
            case 9:
                mode = new MenuScreen3(this, boardView, viewport, statusBar, overlay);
                break;
            case 10:
                mode = new ClueScreen(this, boardView, viewport, statusBar, overlay);
                break;
            case 11:
                mode = new NavigatorScreen(this, boardView, viewport, statusBar, scrollPanel, minimap, overlay);
                break;
        }
        mode.onLeave();
        drainCommands();
        if (!wasNull) {
            mode.advance();
        }
    }

    public final void onFinish() {
        super.onFinish();
    }

    public final void onEvent(int code, int value) {
        super.onEvent(code, value);
        if (code == 0) {
            // Index comes straight from the event value; a value out of range throws.
            keyState.flags[value] = false;
        } else if (code == 13) {
            flagArray.slotState[value] = 1;
        }
    }

    public final void refreshOverlay() {
        super.refreshOverlay();
        for (int i = 0; i < keyState.flags.length; i++) {
            keyState.flags[i] = true;
        }
        flagArray.slotState[0] = 0;
        flagArray.slotState[1] = 0;
        flagArray.slotState[2] = 0;
    }

    public final void onAction(int action) {
        BaseScene2 mode = this.mode;
        if (action == 2) {
            mode.overlay.setEnabled(true);
            mode.onDestroy();
        }
        // Action 2 also enables storage and destroys the mode before the common reactivation.
        mode.state = 2;
        mode.inputState.setFrameActive(true);
        minimap.fadeSource.invalidate();
        minimap.view.invalidate();
    }

    public final void release() {
        if (mode != null) {
            mode.onEnter();
            mode = null;
        }
        keyState.release();
        keyState = null;
        minimap.release();
        minimap = null;
        flagArray.release();
        flagArray = null;
        spriteLayer.release();
        spriteLayer = null;
        scrollPanel.release();
        scrollPanel = null;
        // Scroll is saved before the viewport is released, for linkTargets on re-entry.
        savedState = viewport.scrollPos;
        viewport.release();
        viewport = null;
        GameScreen6 sh = (GameScreen6) clue.appState.resources;
        MenuController menu = sh.state.hudState;
        SoundManager sound = SoundManager.getInstance();
        sound.refresh();
        menu.reset();

        LayoutUtils.disableInput(this.timer);
        if (this.tileMap != null) {
            this.tileMap.setFlipped(false);
        }
        this.tileMap = null;
        this.timer = null;
        super.release();
        sh = (GameScreen6) clue.appState.resources;
        StateController tc = sh.state.clockState;
        tc.dispatch(9);
    }

    public final boolean isTableLoaded() {
        return super.isTableLoaded() && keyState.hasView() && minimap.hasView() && flagArray.hasView() && spriteLayer.hasView() && scrollPanel.hasView() && viewport.hasView();
    }
}
