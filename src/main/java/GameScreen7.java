public final class GameScreen7 extends MenuScreen
{
    private BoardBase controller;

    public GameScreen7()
    {
        super(30, 2883672);

        addFlags(4);

        // The constructor requires the current screen to be a GameScreen6; any other screen makes
        // the cast throw.
        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        owner.state.boardState.applyEvent(8, 0, 0);
    }

    public final void loadTable()
    {
        super.loadTable();

        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        controller = new BoardBase(this, owner.state.boardState.level.selected);

        controller.prepare();
    }

    public final void linkTargets()
    {
        super.linkTargets();

        controller.attach(rootGroup);

        controller.setLayerVisible(true);

        // Start from the stored selection, or the current entry if there is none

        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        // -1 means no stored selection.
        int aidId = owner.state.boardState.lastDirection;

        if (aidId == -1)
        {
            int titleId = owner.state.boardState.level.getCurrent().currentIndex;

            aidId = titleId;
        }

        controller.drawPipes(aidId);

        controller.onResume(true);

        overlay.layout(rootGroup, 0);

        statusBar.attach(rootGroup);
        boardView.attach(rootGroup);

        resetAndRestart();

        drainCommands();
    }

    public final void bindContext()
    {
        super.bindContext();

        // The board's sheets: after prepare (loadTable), before attach (linkTargets).
        controller.load();
    }

    public final void resetState()
    {
        super.resetState();

        controller.setSuggestMode(false);
    }

    public final void onPause()
    {
        super.onPause();

        // Pausing rewinds the controller to phase 0 and onUpdate moves it to phase 1; isEnabled and
        // isReady both report true only at phase 2.
        controller.topBanner.setVisible(true);
        controller.bottomBanner.setVisible(true);

        controller.animProgress = 0;
        controller.phase = 0;
    }

    public final boolean isEnabled()
    {
        if (controller.phase == 2)
        {
            return (true);
        }

        return (false);
    }

    public final void onUpdate()
    {
        super.onUpdate();

        controller.topBanner.setVisible(true);
        controller.bottomBanner.setVisible(true);

        controller.animProgress = 0;

        controller.phase = 1;
    }

    public final boolean isReady()
    {
        if (controller.phase == 2)
        {
            return (true);
        }

        return (false);
    }

    public final void release()
    {
        // Guarded so that releasing twice, or before loadTable, is harmless.
        if (controller != null)
        {
            controller.release();
            controller = null;
        }

        super.release();
    }

    public final boolean isTableLoaded()
    {
        if (controller.hasView() && super.isTableLoaded())
        {
            return (true);
        }

        return (false);
    }

    public final void onTick2()
    {
        setKeys(10, 80, 1, -60);
    }

    //--------------------------------------------------------------------------

    public final boolean isInputActive(int action)
    {
        boolean valid = false;

        // Action 80 enters edit mode with save (81) and cancel (82) keys. Both 81 and 82 restore
        // the default keys and leave edit mode, but only 81 writes the cells back.
        if (action == 80)
        {
            controller.setSuggestMode(true);

            setKeys(7, 81, 3, 82);

            valid = true;

            resetAndRestart();
        }
        else if ((action != 81) && (action != 82))
        {
            if (action == -83)
            {
                controller.setTokenState(1);
                onRefresh();
            }
            else if (action == -84)
            {
                controller.setTokenState(2);
                onRefresh();
            }
            else if (action == 101)
            {
                handlesAlt(1);
                onRefresh();
            }
        }
        else
        {
            onTick2();

            if (action == 81)
            {
                // Store the position of every marked cell

                for (int i = 0; i < 12; i ++)
                {
                    GameScreen6 owner = ((GameScreen6) clue.appState.resources);

                    if (owner.state.boardState.hasNodeOfType(i))
                    {
                        // Controller cells are one-based; the flags store them zero-based, so
                        // column 3 is saved as 2.
                        int column = controller.playerTokens[i].selectedA - 1;

                        int row = controller.playerTokens[i].selectedB - 1;

                        GameScreen6 target = ((GameScreen6) clue.appState.resources);

                        target.state.boardState.setNodeBounds(i, column, row);
                    }
                }

                GameScreen6 owner = ((GameScreen6) clue.appState.resources);

                owner.state.boardState.applyEvent(32, controller.currentValue, 0);

                drainCommands();

                flushAudio();
            }

            controller.setSuggestMode(false);

            valid = true;

            resetAndRestart();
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

    public final boolean copyBuffer(byte stream, short[] input)
    {
        boolean valid = false;

        if (!boardView.visible)
        {
            valid = controller.tryAct(stream, input);
        }

        if (!valid)
        {
            if (!super.copyBuffer(stream, input))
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

        // The nested conditions mean the number keys press cells only while not editing and with
        // no popup shown.
        if (!controller.suggestMode)
        if (!boardView.visible)
        {
            if (controller.isCurrentTokenMovable())
            {
                switch (key)
                {
                    case 1:

                        controller.findAndSelect(0, true);
                        valid = true;
                        break;

                    case 2:

                        controller.findAndSelect(1, true);
                        valid = true;
                        break;

                    case 3:

                        controller.findAndSelect(2, true);
                        valid = true;
                        break;

                    case 4:

                        controller.findAndSelect(3, true);
                        valid = true;
                        break;
                }
            }
        }

        if (!valid)
        {
            valid = boardView.handleCommand(key);
        }

        if (!valid)
        {
            valid = controller.handleEvent(key);
        }

        // Any handled key refreshes the status text.
        if (valid)
        {
            resetAndRestart();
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

    public final boolean onCommand(byte stream, short[] input)
    {
        boolean valid = false;

        if (!boardView.visible)
        {
            if (controller.isCurrentTokenMovable())
            {
                valid = controller.tryMove(stream, input);
            }
        }

        if (!valid)
        {
            if (!super.onCommand(stream, input))
            {
                return (false);
            }
        }

        return (true);
    }

    public final void onRefresh()
    {
    }

    //--------------------------------------------------------------------------

    // Update the status text for the current cell

    private void resetAndRestart()
    {
        statusBar.refresh();

        GameScreen7 self = this;

        if (!self.controller.suggestMode)
        {
            CString label = new CString((CString) self.context.getValue(17));

            MenuBuilder.appendSlotById(label, self.controller.currentValue);

            self.statusBar.enter(label);
        }
        else
        {
            // Only cell types 1 and 2 set an edit-mode status; other types leave the bar cleared.
            // A cost of -1 switches to the alternate message.
            boolean enemy = self.controller.playerTokens[self.controller.currentValue].phase == 1;

            if (!enemy)
            {
            }
            else
            {
                int cost = self.controller.getTokenRow();

                if (cost != -1)
                {
                    CString label = new CString((CString) self.context.getValue(15));

                    MenuBuilder.replaceSlotA(label, cost);

                    self.statusBar.enter(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(18));

                    MenuBuilder.appendSlotById(label, self.controller.currentValue);

                    self.statusBar.enter(label);
                }

                return;
            }

            boolean friendly = self.controller.playerTokens[self.controller.currentValue].phase == 2;

            if (!friendly)
            {
            }
            else
            {
                int healCost = self.controller.getTokenCol();

                if (healCost != -1)
                {
                    CString label = new CString((CString) self.context.getValue(16));

                    MenuBuilder.replaceCount(label, healCost);

                    self.statusBar.enter(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(19));

                    MenuBuilder.appendSlotById(label, self.controller.currentValue);

                    self.statusBar.enter(label);
                }

                return;
            }
        }
    }
}
