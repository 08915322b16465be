/**
 * A case tab screen that drives a board of player tokens for the stage of the current ClueSession.
 * Setup runs in a fixed order: loadTable builds and prepares the board from the level's selected
 * entry, bindContext loads it, and linkTargets attaches it, picks the starting region and fills
 * the status bar. Input is offered to the board and its view first and falls back to the
 * superclass when they decline it. Action 80 enters suggest mode; actions 81 and 82 leave it, and
 * 81 also stores every marked token's cell in the stage before raising event 32. The board's phase
 * field is shared with the pause and update hooks, and the screen reports enabled and ready only
 * at phase 2.
 */
public final class BoardTabScreen extends CaseTabScreen
{
    /**
     * Created in loadTable and nulled in release; every method except release dereferences it
     * unchecked, so loadTable must have run first.
     */
    private BoardBase board;

    public BoardTabScreen()
    {
        super(30, 2883672);

        addFlags(4);

        // The constructor requires the current screen to be a ClueSession; any other screen makes
        // the cast throw.
        ClueSession owner = ((ClueSession) clue.appState.session);

        // Raised once for each construction, before any board exists.
        owner.state.stage.applyEvent(8, 0, 0);
    }

    public final void loadTable()
    {
        super.loadTable();

        ClueSession owner = ((ClueSession) clue.appState.session);

        // Built from the level's selected entry; bindContext and linkTargets both use this board,
        // so this call has to come before them.
        board = new BoardBase(this, owner.state.stage.level.selected);

        board.prepare();
    }

    public final void linkTargets()
    {
        super.linkTargets();

        // The board is attached before a region is selected and before it resumes.
        board.attach(rootGroup);

        board.setLayerVisible(true);

        // Start from the stored selection, or the current entry if there is none

        ClueSession owner = ((ClueSession) clue.appState.session);

        int place = owner.state.stage.lastDirection;

        // Example: a stored lastDirection of 5 selects region 5 directly; -1 takes the current
        // entry's currentIndex instead.
        if (place == -1)
        {
            place = owner.state.stage.level.getCurrent().currentIndex;
        }

        board.selectRegion(place);

        board.onResume(true);

        overlay.layout(rootGroup, 0);

        statusBar.attach(rootGroup);
        boardView.attach(rootGroup);

        // Reads board.suggestMode and board.currentValue, so it can only run once the board is
        // attached and selected.
        updateStatus();

        drainCommands();
    }

    public final void bindContext()
    {
        super.bindContext();

        // The board's sheets: after prepare (loadTable), before attach (linkTargets).
        board.load();
    }

    public final void resetState()
    {
        super.resetState();

        // Every reset leaves suggest mode; the status bar is not refreshed here and changes only
        // on the next updateStatus call.
        board.setSuggestMode(false);
    }

    public final void onPause()
    {
        super.onPause();

        // Pausing rewinds the board to phase 0 and onUpdate moves it to phase 1; isEnabled and
        // isReady both report true only at phase 2.
        board.topBanner.setVisible(true);
        board.bottomBanner.setVisible(true);

        board.animProgress = 0;
        board.phase = 0;
    }

    public final boolean isEnabled()
    {
        // Same test as isReady, so both stay false through phases 0 and 1.
        if (board.phase == 2)
        {
            return (true);
        }

        return (false);
    }

    public final void onUpdate()
    {
        super.onUpdate();

        board.topBanner.setVisible(true);
        board.bottomBanner.setVisible(true);

        board.animProgress = 0;

        board.phase = 1;
    }

    public final boolean isReady()
    {
        if (board.phase == 2)
        {
            return (true);
        }

        return (false);
    }

    public final void release()
    {
        // The null check lets release run before loadTable or a second time without touching a
        // missing board.
        if (board != null)
        {
            board.release();
            board = null;
        }

        super.release();
    }

    public final boolean isTableLoaded()
    {
        // True only when both the board view and the superclass table report ready.
        if (board.hasView() && super.isTableLoaded())
        {
            return (true);
        }

        return (false);
    }

    public final void onTick2()
    {
        // The normal key set, restored whenever suggest mode ends; it includes 80, which
        // isInputActive treats as the entry into suggest mode.
        setKeys(10, 80, 1, -60);
    }

    //--------------------------------------------------------------------------

    public final boolean isInputActive(int action)
    {
        // Records whether this screen consumed the action; if it did not, the action is passed to
        // super.isInputActive.
        boolean valid = false;

        if (action == 80)
        {
            board.setSuggestMode(true);

            // While suggest mode is on, the key set offers 81 and 82, the two actions that leave
            // it.
            setKeys(7, 81, 3, 82);

            valid = true;

            updateStatus();
        }
        else if ((action != 81) && (action != 82))
        {
            // The -83, -84 and 101 branches never set valid, so these actions are also passed to
            // the superclass after being handled here.
            if (action == -83)
            {
                board.setTokenState(1);
                onRefresh();
            }
            else if (action == -84)
            {
                board.setTokenState(2);
                onRefresh();
            }
            else if (action == 101)
            {
                // Behaves like the first arrow key in handlesAlt, so it moves the selection only
                // when that method's conditions hold.
                handlesAlt(1);
                onRefresh();
            }
        }
        else
        {
            // Both 81 and 82 restore the normal key set; only 81 writes positions and raises an
            // event.
            onTick2();

            if (action == 81)
            {
                // Store the position of every marked cell

                for (int i = 0; i < 12; i ++)
                {
                    ClueSession owner = ((ClueSession) clue.appState.session);

                    // Only token slots 0 to 11 for which the stage holds a node are written; other
                    // slots keep their stored bounds.
                    if (owner.state.stage.hasNodeOfType(i))
                    {
                        // Board cells are one-based; the flags store them zero-based, so
                        // column 3 is saved as 2.
                        int column = board.playerTokens[i].selectedA - 1;

                        int row = board.playerTokens[i].selectedB - 1;

                        ClueSession target = ((ClueSession) clue.appState.session);

                        target.state.stage.setNodeBounds(i, column, row);
                    }
                }

                ClueSession owner = ((ClueSession) clue.appState.session);

                // Raised after the loop, so it comes after every position has been stored.
                owner.state.stage.applyEvent(32, board.currentValue, 0);

                drainCommands();

                flushAudio();
            }

            // Cleared for both 81 and 82, before the status text is rebuilt.
            board.setSuggestMode(false);

            valid = true;

            updateStatus();
        }

        if (!valid)
        {
            if (!super.isInputActive(action))
            {
                return (false);
            }
        }

        return (true);
    }

    //--------------------------------------------------------------------------

    public final boolean copyBuffer(byte type, short[] point)
    {
        boolean valid = false;

        // The board only receives touch input while the board view is hidden; otherwise the call
        // goes straight to the superclass.
        if (!boardView.visible)
        {
            valid = board.tryAct(type, point);
        }

        if (!valid)
        {
            if (!super.copyBuffer(type, point))
            {
                return (false);
            }
        }

        return (true);
    }

    //--------------------------------------------------------------------------

    public final boolean handlesAlt(int key)
    {
        boolean valid = false;

        // Arrow keys 1 to 4 map to findAndSelect directions 0 to 3 (key 3 gives direction 2), but
        // only outside suggest mode, with the view hidden and the current token movable.
        if (!board.suggestMode)
        if (!boardView.visible)
        {
            if (board.isCurrentTokenMovable())
            {
                switch (key)
                {
                    case 1:

                        board.findAndSelect(0, true);
                        valid = true;
                        break;

                    case 2:

                        board.findAndSelect(1, true);
                        valid = true;
                        break;

                    case 3:

                        board.findAndSelect(2, true);
                        valid = true;
                        break;

                    case 4:

                        board.findAndSelect(3, true);
                        valid = true;
                        break;
                }
            }
        }

        if (!valid)
        {
            // Fallback chain: board view, then board, then superclass; the status text is
            // refreshed only when one of the first three steps handled the key.
            valid = boardView.handleCommand(key);
        }

        if (!valid)
        {
            valid = board.handleEvent(key);
        }

        if (valid)
        {
            updateStatus();
        }

        if (!valid)
        {
            if (!super.handlesAlt(key))
            {
                return (false);
            }
        }

        return (true);
    }

    public final boolean onCommand(byte type, short[] point)
    {
        boolean valid = false;

        if (!boardView.visible)
        {
            // A drag or tap moves the token only when the view is hidden and the current token is
            // movable.
            if (board.isCurrentTokenMovable())
            {
                valid = board.tryMove(type, point);
            }
        }

        if (!valid)
        {
            if (!super.onCommand(type, point))
            {
                return (false);
            }
        }

        return (true);
    }

    /**
     * Empty, so the -83, -84 and 101 branches of isInputActive do nothing more after it.
     */
    public final void onRefresh()
    {
    }

    //--------------------------------------------------------------------------

    // Update the status text for the current cell

    private void updateStatus()
    {
        statusBar.refresh();

        BoardTabScreen self = this;

        if (!self.board.suggestMode)
        {
            // Normal mode shows context string 17 with the current token's value appended.
            CString label = new CString((CString) self.context.getValue(17));

            MenuBuilder.appendSlotById(label, self.board.currentValue);

            self.statusBar.enter(label);
        }
        else
        {
            // Only cell types 1 and 2 set an edit-mode status; other types leave the bar cleared.
            // A row of -1 switches to the alternate message.
            boolean choosingRow = self.board.playerTokens[self.board.currentValue].phase == 1;

            if (!choosingRow)
            {
            }
            else
            {
                // Example: a row of 4 shows string 15 with its slot A replaced by 4; no row (-1)
                // shows string 18 with the token value appended.
                int row = self.board.getTokenRow();

                if (row != -1)
                {
                    CString label = new CString((CString) self.context.getValue(15));

                    MenuBuilder.replaceSlotA(label, row);

                    self.statusBar.enter(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(18));

                    MenuBuilder.appendSlotById(label, self.board.currentValue);

                    self.statusBar.enter(label);
                }

                // Returning here keeps the column phase from being checked once a row message is
                // shown.
                return;
            }

            boolean choosingColumn = self.board.playerTokens[self.board.currentValue].phase == 2;

            if (!choosingColumn)
            {
            }
            else
            {
                // The column phase works like the row phase: string 16 with its count replaced by
                // the column, or string 19 when the column is -1.
                int column = self.board.getTokenCol();

                if (column != -1)
                {
                    CString label = new CString((CString) self.context.getValue(16));

                    MenuBuilder.replaceCount(label, column);

                    self.statusBar.enter(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(19));

                    MenuBuilder.appendSlotById(label, self.board.currentValue);

                    self.statusBar.enter(label);
                }

                return;
            }
        }
    }
}
