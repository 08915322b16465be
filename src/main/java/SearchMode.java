/**
 * A case mode for searching places, built on a carousel of entries from the current level.
 * Construction sets the carousel to state 3 and raises stage event 23 for the current location.
 * Action 16 opens the selected entry: an entry that is not pending shows its text in the dialog
 * box and locks the carousel, while a pending entry only replays the preview cursor. Once the
 * dialog reaches mode 2, processPending raises event 22 for the selection, resets the dialog,
 * unlocks the carousel and refreshes the visuals. Keys 3 and 4 move the selection within the list
 * bounds, and anything not handled here goes to CaseMode.
 */
public final class SearchMode extends CaseMode
{
    public final boolean handleCommand(int action)
    {
        // Starts true and only the default case clears it, so each listed action counts as handled
        // even when its branch does nothing.
        boolean valid = true;

        switch (action)
        {
            case 6:

                // Action 6 completes the search only if the dialog has already finished.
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
                int selId = carousel.getSelectedId();

                ClueSession owner = ClueSession.instance();

                PlaceEntry object = owner.state.stage.level.getCurrent().findById(selId);

                if (!object.pending)
                {
                    if (object.flagged)
                    {
                        ClueSession screen = ClueSession.instance();

                        // The sound with key 20 plays only for flagged entries.
                        screen.state.sounds.dispatchKey(20);
                    }

                    // The key set sent here includes 17, which this method routes to
                    // processPending.
                    sendCommand(7, 17, 8, -14);

                    CString text = object.take();

                    dialogBox.showAt(text, 2);

                    // Block input

                    carousel.setHighlight(true);
                    // Leaving here skips the preview playback that pending entries get.
                    break;
                }

                // A pending entry only restarts the preview cursor's animation; no dialog is
                // shown.
                LayoutUtils.playForward(carousel.previewPanel.cursor);
                break;
            }

            case 17:

                processPending();
                break;

            case 35:

                // Actions 35 and 36 reuse the key release path: 3 moves the selection back by one,
                // 4 moves it forward by one.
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

    public final void onLeave()
    {
        super.onLeave();
    }

    public final void onActivate()
    {
        // The command set includes 16 and 11, both of which handleCommand handles.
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

        carousel.setState(3);

        ClueSession owner = ClueSession.instance();

        int locationIndex = owner.state.stage.level.getCurrent().currentIndex;

        // Raised once for each construction, with the index of the level's current entry.
        owner.state.stage.applyEvent(23, locationIndex, 0);
    }

    private void updateVisuals()
    {
        statusBar.refresh();

        carousel.setState(1);

        carousel.applyScroll(5);

        // Called after every processPending as well as for action 11.
        setIndex(4);
    }

    public final void onInit()
    {
        // A dialog that has already finished when the mode starts is completed at once.
        if (hasDone())
        {
            processPending();
        }
    }

    private void processPending()
    {
        ClueSession screen = ClueSession.instance();

        int selIndex = carousel.getSelectedId();

        // Uses the selected id, the same value that action 16 looked up.
        screen.state.stage.applyEvent(22, selIndex, 0);

        dialogBox.resetMode();

        // Undoes the setHighlight(true) made when the entry's dialog was opened.
        carousel.setHighlight(false);

        updateVisuals();
    }

    private boolean hasDone()
    {
        return dialogBox.mode == 2;
    }

    //--------------------------------------------------------------------------

    public final void onEnter()
    {
        super.onEnter();

        refreshSelection();
    }

    //----------------------------------------------------------------------------

    public final boolean handleKeyRelease(int key)
    {
        boolean used = false;

        // Keys are ignored while a finished dialog is waiting or while the dialog box is visible;
        // in those cases they go to the superclass.
        if (!hasDone())
        {
            if (!dialogBox.visible)
            {
                switch (key)
                {
                    case 3:
                    case 4:
                    {
                        LayoutUtils.stop(carousel.previewPanel.cursor);

                        // Move the selection, clamped to the list bounds

                        switch (key)
                        {
                            case 4:

                                // Example: with 5 items, moving forward from 4 gives 5, which is
                                // clamped back to 4; moving back from 0 stays at 0.
                                carousel.selIndex ++;

                                if (carousel.selIndex >= carousel.itemCount)
                                {
                                    carousel.selIndex = carousel.itemCount - 1;
                                }
                                break;

                            case 3:

                                carousel.selIndex --;

                                if (carousel.selIndex < 0)
                                {
                                    carousel.selIndex = 0;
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
        int selId = carousel.getSelectedId();

        ClueSession owner = ClueSession.instance();

        PlaceEntry object = owner.state.stage.level.getCurrent().findById(selId);

        CString text;

        // Pending entries show cached text 15 and others cached text 14; both have the selected id
        // appended.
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

    public final boolean handlePointerRelease(byte id, short[] point)
    {
        // The carousel gets the pointer first, and the superclass only gets it when the carousel
        // declines.
        if (!carousel.tryMove(id, point))
        {
            if (!super.handlePointerRelease(id, point))
            {
                return (false);
            }
        }

        return (true);
    }
}
