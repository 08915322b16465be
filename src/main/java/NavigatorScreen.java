/**
 * Mode 11 of CaseScreen: travel on the route map (LevelMapView). The arrows and the pointer move
 * the map's selection from location to location, fire travels to the selected location and back
 * returns to the explore mode (4) where the player is.
 */
public final class NavigatorScreen extends CaseMode {
    private LevelMapView map;
    private FadeTask fadeTask;

    public NavigatorScreen(CaseScreen screen, GameLayout layout, CarouselScreen carousel, FlingScreen fling, LevelMapView map, FadeTask fadeTask, TimedToggleScreen toggle) {
        super(screen, layout, carousel, fling, toggle);
        this.map = map;
        this.fadeTask = fadeTask;
        // Event 30 puts the stage in mode 11, so the screen comes back to this mode.
        ClueSession.instance().state.stage.applyEvent(30, 0, 0);
    }

    public final void onEnter() {
        super.onEnter();
        map.setLayerVisible(true);
        // The map opens with the player's current location selected.
        map.selectRegion(ClueSession.instance().state.stage.level.getCurrent().currentIndex);
        map.showWidgets();
    }

    /**
     * Command 37 (the map's confirm) travels to the selected location: event 31 makes it the
     * stage's current one, event 9 (with the location) marks it known on arrival, and the case
     * screen is built anew there. Command 11 leaves the map.
     */
    public final boolean handleCommand(int command) {
        boolean handled = true;
        if (command == 37) {
            ClueSession.instance().state.stage.applyEvent(31, 0, map.currentValue);
            ClueSession.instance().state.stage.applyEvent(9, map.currentValue, 0);
            fadeTask.updateTarget();
            setIndex(4);
            // The case screen is built for one location (its carousel shows that room and the
            // person in it), so it is built anew for the one arrived at, as a resumed case is.
            owner.isInputActive(-13);
        } else if (command == 11) {
            setIndex(4);
        } else {
            handled = false;
        }

        // Commands not handled here go to the base; false is returned only when neither handles
        // them.
        if (!handled && !super.handleCommand(command)) {
            return false;
        }
        return true;
    }

    public final void onActivate() {
        // Offers commands 37 and 11, the two handleCommand acts on.
        sendCommand(7, 37, 1, 11);
    }

    /**
     * Key slots 1 to 4 (up, down, left, right) select the nearest location that way.
     */
    public final boolean handleKeyHold(int key) {
        if (key >= 1 && key <= 4) {
            // Directions 0 to 3; widgets are refreshed only when the selection moved, but the key
            // is consumed either way.
            if (map.selectTile(key - 1)) {
                map.showWidgets();
            }
            return true;
        }
        return super.handleKeyHold(key);
    }

    public final boolean handlePointerPress(byte id, short[] point) {
        // The map gets the press first; the base sees only presses the map does not act on.
        return map.tryAct(id, point) || super.handlePointerPress(id, point);
    }

    public final boolean handlePointerRelease(byte id, short[] point) {
        // A release the map accepts moves the selection, so the widgets are shown again.
        if (map.tryMove(id, point)) {
            map.showWidgets();
            return true;
        }
        return super.handlePointerRelease(id, point);
    }

    public final void commitPending() {
        // The map layer is hidden before the base commits the mode change.
        map.setLayerVisible(false);
        super.commitPending();
    }
}
