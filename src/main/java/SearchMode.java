public final class SearchMode extends CaseMode
{
    public final boolean handleCommand(int action)
    {
        boolean valid = true;

        switch (action)
        {
            case 6:

                if (hasDone())
                {
                    processPending();
                }
                break;

            case 11:

                updateVisuals();
                break;

            case 16:
            {
                int selId = inputState.getSelectedId();

                ClueSession owner = ClueSession.instance();

                PlaceEntry object = owner.state.boardState.level.getCurrent().findById(selId);

                // A slot that is not pending shows its text and blocks input, leaving the case
                // early. A pending slot only restarts the cursor effect.
                if (!object.pending)
                {
                    if (object.flagged)
                    {
                        ClueSession screen = ClueSession.instance();

                        // Marked slots also queue event 20 before the text is shown.
                        screen.state.hudState.dispatchKey(20);
                    }

                    sendCommand(7, 17, 8, -14);

                    CString text = object.take();

                    canvasView.showAt(text, 2);

                    // Block input

                    inputState.setHighlight(true);
                    break;
                }

                LayoutUtils.resetState(inputState.previewPanel.cursor);
                break;
            }

            case 17:

                processPending();
                break;

            case 35:

                handleKeyRelease(3);
                break;

            case 36:

                handleKeyRelease(4);
                break;

            default:

                valid = false;
                break;
        }

        if (!valid)
        {
            if (!super.handleCommand(action))
            {
                return (false);
            }
        }

        return (true);
    }

    public final void onEnter()
    {
        super.onEnter();
    }

    public final void onActivate()
    {
        sendCommand(7, 16, 1, 11);
    }

    //--------------------------------------------------------------------------

    public SearchMode(
            CaseScreen screen,
            GameLayout layout,
            CarouselScreen carousel,
            FlingScreen fling,
            TimedToggleScreen toggle)
    {
        super(screen, layout, carousel, fling, toggle);

        inputState.setState(3);

        ClueSession owner = ClueSession.instance();

        int locationIndex = owner.state.boardState.level.getCurrent().currentIndex;

        owner.state.boardState.applyEvent(23, locationIndex, 0);
    }

    private void updateVisuals()
    {
        statusBar.refresh();

        inputState.setState(1);

        inputState.applyScroll(5);

        setIndex(4);
    }

    public final void onInit()
    {
        // If the canvas finished while the screen was away, the pending result is applied on
        // entry.
        if (hasDone())
        {
            processPending();
        }
    }

    private void processPending()
    {
        ClueSession screen = ClueSession.instance();

        int selIndex = inputState.getSelectedId();

        screen.state.boardState.applyEvent(22, selIndex, 0);

        canvasView.resetMode();

        inputState.setHighlight(false);

        updateVisuals();
    }

    private boolean hasDone()
    {
        // Canvas mode 2 means the shown text is finished and its result is still unprocessed.
        return canvasView.mode == 2;
    }

    //--------------------------------------------------------------------------

    public final void onLeave()
    {
        super.onLeave();

        refreshSelection();
    }

    //----------------------------------------------------------------------------

    public final boolean handleKeyRelease(int key)
    {
        boolean used = false;

        if (!hasDone())
        {
            if (!canvasView.visible)
            {
                switch (key)
                {
                    case 3:
                    case 4:
                    {
                        LayoutUtils.disableInput(inputState.previewPanel.cursor);

                        // Move the selection, clamped to the list bounds

                        switch (key)
                        {
                            case 4:

                                inputState.selIndex ++;

                                if (inputState.selIndex >= inputState.itemCount)
                                {
                                    inputState.selIndex = inputState.itemCount - 1;
                                }
                                break;

                            case 3:

                                inputState.selIndex --;

                                if (inputState.selIndex < 0)
                                {
                                    inputState.selIndex = 0;
                                }
                                break;
                        }

                        refreshSelection();

                        used = true;
                    }
                    break;

                    default:

                        break;
                }
            }
        }

        if (!used)
        {
            if (!super.handleKeyRelease(key))
            {
                return (false);
            }
        }

        return (true);
    }

    //--------------------------------------------------------------------------

    private void refreshSelection()
    {
        int selId = inputState.getSelectedId();

        ClueSession owner = ClueSession.instance();

        PlaceEntry object = owner.state.boardState.level.getCurrent().findById(selId);

        CString text;

        // Pending and other slots use different message templates, each filled with the slot id.
        if (object.pending)
        {
            text = new CString(MenuBuilder.textFromCache(15));

            MenuBuilder.appendSlotById(text, selId);

            statusBar.enter(text);
        }
        else
        {
            text = new CString(MenuBuilder.textFromCache(14));

            MenuBuilder.appendSlotById(text, selId);

            statusBar.enter(text);
        }
    }

    //----------------------------------------------------------------------------

    public final boolean handleSound(byte id, short[] point)
    {
        // The move handler gets first claim; the parent runs only if it declines.
        if (!inputState.tryMove(id, point))
        {
            if (!super.handleSound(id, point))
            {
                return (false);
            }
        }

        return (true);
    }
}
