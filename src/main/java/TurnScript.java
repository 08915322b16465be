/**
 * The turn handler of a scripted case (ItemFactory type 2, while the case's script holds the board):
 * a person's turn runs as TurnPhase's does, but no other person's turn is waited for. After their
 * scene (sceneStep 2, 3, 5, 6: closing a clue steps twice) the person takes questions (mode 2, questionStep 2),
 * and ends once those are done.
 */
public final class TurnScript extends StateHandler {
    public final int getPhase() {
        return 2;
    }

    public final void begin(ShuffleState player, SlotTable2 table) {
        // Mode 0: the person's turn has not reached the scene yet.
        if (player.mode == 0) {
            tick(player, table);
        } else if (player.mode == 1) {
            // The scene steps 2, 3, 5, 6 and skips 4. After step 6 the person moves to questions,
            // which start at step 2.
            if (player.sceneStep == 2) {
                player.sceneStep = 3;
            } else if (player.sceneStep == 3) {
                player.sceneStep = 5;
            } else if (player.sceneStep == 5) {
                player.sceneStep = 6;
            } else if (player.sceneStep == 6) {
                player.mode = 2;
                player.questionStep = 2;
            }
        } else if (player.mode == 2) {
            advance(player, table);
        }
    }

    public final boolean isReady(ShuffleState player, SlotTable2 table) {
        if (player.mode == 0) {
            // Mode 0 is ready except while count is 2.
            return player.count != 2;
        } else if (player.mode == 1) {
            // Scene steps 5 and 6 (the clue closing) hold the turn; steps 2 and 3 do not.
            return player.sceneStep != 5 && player.sceneStep != 6;
        } else if (player.mode == 2) {
            // Questions stay ready until questionStep 5 is reached with the scene at step 6. Any
            // mode other than 0, 1 and 2 is never ready.
            return player.questionStep != 5 || player.sceneStep != 6;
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
        // Once the scene is done (step 6) the person is reset. Before that, onStep starts the
        // scene again at step 2.
        if (player.sceneStep == 6) {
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
        player.sceneStep = 2;
        // -1 means the level gave no side; 0 picks the first lines.
        if (player.side == -1) {
            table.setSide(player.id, 0);
        }
        // -1 means no group either; 0 picks the first questions.
        if (player.group == -1) {
            table.setGroup(player.id, 0);
        }
    }
}
