/**
 * Mode 5 of CaseScreen: the scene of the selected item. The dialog box shows the item's text for
 * its current step (FieldReader.readName); fire moves the item on while its handler takes a further
 * step, and closing returns to the explore mode (4).
 */
public final class ItemSceneMode extends CaseMode {

    public ItemSceneMode(CaseScreen screen, GameLayout layout, CarouselScreen carousel, FlingScreen fling, TimedToggleScreen toggle) {
        super(screen, layout, carousel, fling, toggle);
        // Event 15 puts the stage in mode 5, so the screen comes back to this mode.
        ClueSession.instance().state.stage.applyEvent(15, 0, 0);
    }

    /**
     * Command 27 moves the item to its next step, command 11 closes the scene.
     */
    public final boolean handleCommand(int command) {
        boolean handled = true;
        FieldReader current = ClueSession.instance().state.stage.level.getSelectedItem();
        // The item moves to its next step, then the dialog text and soft keys are redrawn for it.
        if (command == 27) {
            current.register();
            updateVisuals();
        } else if (command == 11) {
            setIndex(4);
        } else {
            handled = false;
        }

        // Commands not handled here go to CaseMode; false is returned only when both decline.
        if (!handled && !super.handleCommand(command)) {
            return false;
        }
        return true;
    }

    public final void onActivate() {
        // While the item can still step, fire offers command 27; otherwise only command 11 is
        // offered.
        if (ClueSession.instance().state.stage.level.getSelectedItem().isRegistered()) {
            sendCommand(7, 27, 8, -14);
            return;
        }

        sendCommand(7, 11, 8, -14);
    }

    private void updateVisuals() {
        FieldReader current = ClueSession.instance().state.stage.level.getSelectedItem();
        dialogBox.showAtMode(current.readName(), 1, current.member.id);
        // The soft keys follow the item's new step.
        onActivate();
    }

    /**
     * The dialog mode is reset before the base commit runs.
     */
    public final void commitPending() {
        dialogBox.resetMode();
        super.commitPending();
    }

    public final void finishLoad() {
        // The base load runs first, and the item's text is shown only after it.
        super.finishLoad();
        updateVisuals();
    }
}
