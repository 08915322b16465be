public final class GameScreen7 extends MenuScreen
{
    private BoardBase controller;

    public GameScreen7()
    {
        super(30, 2883672);

        setVariant(4);

        // The constructor requires the current screen to be a GameScreen6; any other screen makes
        // the cast throw.
        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        owner.state.flags.applyEvent(8, 0, 0);
    }

    public final void loadTable()
    {
        super.loadTable();

        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        controller = new BoardBase(this, owner.state.flags.store.current().grid);

        controller.init();
    }

    public final void linkTargets()
    {
        super.linkTargets();

        controller.attach(layout);

        controller.setLabelsVisible(true);

        // Start from the stored selection, or the current entry if there is none

        GameScreen6 owner = ((GameScreen6) clue.appState.resources);

        // -1 means no stored selection.
        int aidId = owner.state.flags.selectedId;

        if (aidId == -1)
        {
            int titleId = owner.state.flags.store.current().id;

            aidId = titleId;
        }

        controller.select(aidId);

        controller.setAutoMode(true);

        hotspots.bind(layout, 0);

        statusBar.bind(layout);
        popup.bind(layout);

        resetAndRestart();

        updateLayout();
    }

    public final void resetState()
    {
        super.resetState();

        controller.reset();
    }

    public final void onPause()
    {
        super.onPause();

        // Pausing rewinds the controller to phase 0 and onUpdate moves it to phase 1; isDone and
        // canClose both report true only at phase 2.
        controller.leftPanel.setVisible(true);
        controller.rightPanel.setVisible(true);

        controller.counter = 0;
        controller.phase = 0;
    }

    public final boolean isDone()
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

        controller.leftPanel.setVisible(true);
        controller.rightPanel.setVisible(true);

        controller.counter = 0;

        controller.phase = 1;
    }

    public final boolean canClose()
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

    public final boolean isLoaded()
    {
        if (controller.isLoaded() && super.isLoaded())
        {
            return (true);
        }

        return (false);
    }

    public final void showDefaultKeys()
    {
        setSoftKeys(10, 80, 1, -60);
    }

    //--------------------------------------------------------------------------

    public final boolean onAction(int action)
    {
        boolean valid = false;

        // Action 80 enters edit mode with save (81) and cancel (82) keys. Both 81 and 82 restore
        // the default keys and leave edit mode, but only 81 writes the cells back.
        if (action == 80)
        {
            controller.setEditing(true);

            setSoftKeys(7, 81, 3, 82);

            valid = true;

            resetAndRestart();
        }
        else if ((action != 81) && (action != 82))
        {
            if (action == -83)
            {
                controller.step(1);
                refresh();
            }
            else if (action == -84)
            {
                controller.step(2);
                refresh();
            }
            else if (action == 101)
            {
                handlesAlt(1);
                refresh();
            }
        }
        else
        {
            showDefaultKeys();

            if (action == 81)
            {
                // Store the position of every marked cell

                for (int i = 0; i < 12; i ++)
                {
                    GameScreen6 owner = ((GameScreen6) clue.appState.resources);

                    if (owner.state.flags.hasCell(i))
                    {
                        // Controller cells are one-based; the flags store them zero-based, so
                        // column 3 is saved as 2.
                        int column = controller.cells[i].column - 1;

                        int row = controller.cells[i].row - 1;

                        GameScreen6 target = ((GameScreen6) clue.appState.resources);

                        target.state.flags.setCell(i, column, row);
                    }
                }

                GameScreen6 owner = ((GameScreen6) clue.appState.resources);

                owner.state.flags.applyEvent(32, controller.selected, 0);

                updateLayout();

                commit();
            }

            controller.setEditing(false);

            valid = true;

            resetAndRestart();
        }

        if (!valid)
        {
            if (!super.onAction(action))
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

        if (!popup.visible)
        {
            valid = controller.handleDrag(stream, input);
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
        if (!controller.editing)
        if (!popup.visible)
        {
            if (controller.isReady())
            {
                switch (key)
                {
                    case 1:

                        controller.press(0, true);
                        valid = true;
                        break;

                    case 2:

                        controller.press(1, true);
                        valid = true;
                        break;

                    case 3:

                        controller.press(2, true);
                        valid = true;
                        break;

                    case 4:

                        controller.press(3, true);
                        valid = true;
                        break;
                }
            }
        }

        if (!valid)
        {
            valid = popup.handleKey(key);
        }

        if (!valid)
        {
            valid = controller.handleKey(key);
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

        if (!popup.visible)
        {
            if (controller.isReady())
            {
                valid = controller.handlePress(stream, input);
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
        statusBar.clear();

        GameScreen7 self = this;

        if (!self.controller.editing)
        {
            CString label = new CString((CString) self.context.getValue(17));

            UiHelper.fillIndex(label, self.controller.selected);

            self.statusBar.setText(label);
        }
        else
        {
            // Only cell types 1 and 2 set an edit-mode status; other types leave the bar cleared.
            // A cost of -1 switches to the alternate message.
            boolean enemy = self.controller.cells[self.controller.selected].type == 1;

            if (!enemy)
            {
            }
            else
            {
                int cost = self.controller.getFirstValue();

                if (cost != -1)
                {
                    CString label = new CString((CString) self.context.getValue(15));

                    UiHelper.fillPrimary(label, cost);

                    self.statusBar.setText(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(18));

                    UiHelper.fillIndex(label, self.controller.selected);

                    self.statusBar.setText(label);
                }

                return;
            }

            boolean friendly = self.controller.cells[self.controller.selected].type == 2;

            if (!friendly)
            {
            }
            else
            {
                int healCost = self.controller.getSecondValue();

                if (healCost != -1)
                {
                    CString label = new CString((CString) self.context.getValue(16));

                    UiHelper.fillSecondary(label, healCost);

                    self.statusBar.setText(label);
                }
                else
                {
                    CString label = new CString((CString) self.context.getValue(19));

                    UiHelper.fillIndex(label, self.controller.selected);

                    self.statusBar.setText(label);
                }

                return;
            }
        }
    }
}
