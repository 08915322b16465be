/**
 * A two-player turn handler that works on the player's mode. Mode 0 hands off to tick, mode 2
 * hands off to advance, and mode 1 steps sceneStep from 2 to 3, then 5, then 6. On the step to 6
 * it applies board event 14 for the opponent and switches the opponent to mode 2 with questionStep
 * 2. isReady decides, per mode, whether the turn may move on, and finish either resets a player
 * already at sceneStep 6 or starts the mode 1 sequence through onStep. The opponent is always
 * found through the two-entry states array of the table.
 */
public final class TurnPhase extends StateHandler {
    public final int getPhase() {
        return 0;
    }

    public final void begin(ShuffleState player, SlotTable2 table) {
        if (player.mode == 0) {
            tick(player, table);

            return;
        }

        if (player.mode == 1) {
            // Each call moves one step: 2 to 3, then 3 to 5, then 5 to 6; any other sceneStep is
            // left as it is.
            if (player.sceneStep == 2) {
                player.sceneStep = 3;
            } else if (player.sceneStep == 3) {
                player.sceneStep = 5;
            } else if (player.sceneStep == 5) {
                StageController board = ((ClueSession) clue.appState.session).state.stage;

                board.applyEvent(14, opponentOf(player, table).id, 0);
                
                player.sceneStep = 6;

                // Only when both players have reached sceneStep 6 is the current player reset.
                if (opponentOf(player, table).sceneStep == 6) {
                    StateHandler.reset(player);
                }

                // Reassigns the local variable only, so the lines below change the opponent, not
                // the caller's player.
                player = opponentOf(player, table);
                player.mode = 2;
                player.questionStep = 2;
            }

            return;
        }

        if (player.mode == 2) {
            advance(player, table);

            return;
        }
    }

    public final boolean isReady(ShuffleState player, SlotTable2 table) {
        boolean isTurnDone = true;

        if (player.mode == 0) {
            // In mode 0, a count of 1 waits for the opponent to reach a count of 2, a count of 2
            // is never ready, and any other count is ready.
            if (player.count == 1) {
                isTurnDone = isDone(player, table);
            } else if (player.count == 2) {
                isTurnDone = false;
            }

            return isTurnDone;
        } else if (player.mode == 1) {
            // In mode 1, sceneSteps 5 and 6 hold the turn, and every other step lets it continue.
            if (player.sceneStep == 5 || player.sceneStep == 6) {
                isTurnDone = false;
            }
        } else if (player.mode == 2) {
            if (player.questionStep == 5) {
                // In mode 2, the turn is held only when questionStep is 5 and sceneStep is 6; mode
                // 3 is never ready, and any other mode is ready.
                if (player.sceneStep != 6) {
                    isTurnDone = true;
                } else {
                    isTurnDone = false;
                }
            }
        } else if (player.mode == 3) {
            isTurnDone = false;
        }

        return isTurnDone;
    }

    public final boolean isDone(ShuffleState player, SlotTable2 table) {
        boolean isOpponentReady = true;

        if (opponentOf(player, table).count != 2) {
            isOpponentReady = false;
        }

        return isOpponentReady;
    }

    public final void finish(ShuffleState player, SlotTable2 table) {
        if (player.sceneStep == 6) {
            StateHandler.reset(player);

            return;
        }

        onStep(player, table);

        return;
    }

    /**
     * Enters mode 1 at sceneStep 2, so the next call to begin moves it to step 3.
     */
    public final void onStep(ShuffleState player, SlotTable2 table) {
        player.mode = 1;
        player.sceneStep = 2;
    }

    private static ShuffleState opponentOf(ShuffleState player, SlotTable2 table) {
        ShuffleState opponent = null;
        ShuffleState[] players = table.states;

        // Matches on id against the first entry only: any player whose id differs from it, even
        // one missing from the table, gets players[0].
        if (player.id == players[0].id) {
            opponent = players[1];
        } else {
            opponent = players[0];
        }

        return opponent;
    }
}
