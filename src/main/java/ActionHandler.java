/**
 * Tracks a count that events lower, in two steps. It starts with owner.values[0] remaining, and
 * events 6, 22, 28 and 31 reduce that count. Event 12 sets ready only in step 0 or 1, and only
 * once the count has reached zero. reset() moves step 0 to step 1, reloads the count from
 * owner.values[1] and sends event 21 to the stage. Any later reset moves to step 2 and sends event
 * 10. isActive reports ready, and buildText picks cached text 44 in step 0 and 45 otherwise.
 */
public final class ActionHandler extends BaseHandler {
    public int step;

    public int remaining;

    private Owner owner;

    public boolean ready;

    public final void onEvent(int event, int x, int y) {
        if (event == 6) {
            reduceCount(2);
        } else if (event == 22) {
            reduceCount(4);
        } else if (event == 28) {
            reduceCount(2);
        } else if (event == 31) {

            RouteGrid routeGrid;

            ClueSession screen = ClueSession.instance();
            routeGrid = screen.state.stage.level.selected;

            // Builds shortest paths over the selected grid's link matrix with 12 as its second
            // argument, then takes the distance to the event's x and y as the amount to subtract.
            ShortestPaths paths = new ShortestPaths(routeGrid.linkMatrix, 12);

            int distance = paths.distanceTo(x, y);

            // Distances of 100 or more are shifted down by 99, so 104 becomes 5 and exactly 100
            // becomes 1.
            if (distance >= 100) {
                distance -= 99;
            }

            paths.reset();

            reduceCount(distance);
        } else if (event == 12) {
            // In step 2 this always yields false, whatever remains.
            ready = step == 0 || step == 1 ? remaining <= 0 : false;
        }

    }

    public final boolean isActive() {
        return ready;
    }

    public final int getPriority() {
        return 2;
    }

    public final void reset() {
        ready = false;
        if (step == 0) {
            step = 1;

            remaining = owner.values[1];

            ClueSession screen = ClueSession.instance();
            StageController stage = screen.state.stage;

            stage.applyEvent(21, 0, 0);

            return;
        }

        step = 2;

        ClueSession screen = ClueSession.instance();
        StageController stage = screen.state.stage;

        stage.applyEvent(10, 0, 0);
    }

    public final CString buildText() {
        return MenuBuilder.textFromCache(step == 0 ? 44 : 45);
    }

    private void reduceCount(int amount) {
        // Clamps at zero instead of going negative; for example, remaining 3 minus 4 gives 0, and
        // 7 minus 2 gives 5.
        remaining = (remaining - amount < 0) ? 0 : remaining - amount;
    }

    public ActionHandler(Owner owner) {
        this.owner = owner;
        step = 0;
        remaining = this.owner.values[0];
    }

}
