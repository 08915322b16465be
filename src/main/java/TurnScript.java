/**
 * The turn handler of a scripted case (ItemFactory type 2, while the case's script holds the board):
 * a person's turn runs as TurnPhase's does, but no other person's turn is waited for. After their
 * scene (first 2, 3, 5, 6: closing a clue steps twice) the person takes questions (mode 2, third 2),
 * and ends once those are done.
 */
public final class TurnScript extends StateHandler {
    public final int getPhase() {
        return 2;
    }

    public final void begin(ShuffleState player, SlotTable2 table) {
        if (player.mode == 0) {
            tick(player, table);
        } else if (player.mode == 1) {
            if (player.first == 2) {
                player.first = 3;
            } else if (player.first == 3) {
                player.first = 5;
            } else if (player.first == 5) {
                player.first = 6;
            } else if (player.first == 6) {
                player.mode = 2;
                player.third = 2;
            }
        } else if (player.mode == 2) {
            advance(player, table);
        }
    }

    public final boolean isReady(ShuffleState player, SlotTable2 table) {
        if (player.mode == 0) {
            return player.count != 2;
        } else if (player.mode == 1) {
            return player.first != 5 && player.first != 6;
        } else if (player.mode == 2) {
            return player.third != 5 || player.first != 6;
        }
        return false;
    }

    /**
     * Nobody else's turn holds this one up.
     */
    public final boolean isDone(ShuffleState player, SlotTable2 table) {
        return true;
    }

    public final void finish(ShuffleState player, SlotTable2 table) {
        if (player.first == 6) {
            StateHandler.reset(player);
            return;
        }
        onStep(player, table);
    }

    /**
     * A person on their own (a section of one) has no side or group from the level: they take the
     * first lines and the first questions.
     */
    public final void onStep(ShuffleState player, SlotTable2 table) {
        player.mode = 1;
        player.first = 2;
        if (player.lastChoice == -1) {
            table.setSide(player.fourth, 0);
        }
        if (player.second == -1) {
            table.setGroup(player.fourth, 0);
        }
    }
}
