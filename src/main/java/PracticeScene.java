/*
 * Drives a turn-based flow on top of RaceScene's state machine, where each step shows a HUD
 * message, calls setState with a numeric state and often starts delayTimer. showLineup pushes a
 * lineup screen that shares turnQueue; startReplay copies that queue into cars, beginRace deals
 * cards and opens the first turn, and nextPlayer, afterMove and onRaceOver then pass the turn
 * around, with onRaceOver announcing one queued action per call. The waiting flag links
 * nextPlayer, onRaceOver and afterMove, and it is the one value writeState and readState move
 * through a stream.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Battle mode scene built on RaceScene: players take turns and their
 * queued actions are announced one by one.
 */
public final class PracticeScene extends RaceScene {

    /**
     * Shared with the lineup screen as its queue; showLineup marks its first four keys and counts
     * -1, and startReplay later reads size, keys and counts from it to set up the cars.
     */
    private Histogram turnQueue = new Histogram();

    /** Set after moving on to the next player; cleared once that turn is processed. */
    private boolean waiting;

    /** Per-slot flag: true = results pending for that slot. */
    private boolean[] pendingSlots = new boolean[4];

    /**
     * practiceMode is forced on here and again by resetMode.
     */
    public PracticeScene() {
        practiceMode = true;
        for (int i = 0; i < 4; i++)
            pendingSlots[i] = false;
    }

    final void showLineup() {
        // Takes frame 2 of each car's sprite set; a null entry leaves the screen's own sprite at
        // that index.
        Picture[] carTracks = new Picture[4];
        carTracks[0] = carSprites[0][2];
        carTracks[1] = carSprites[1][2];
        carTracks[2] = carSprites[2][2];
        carTracks[3] = carSprites[3][2];

        PracticeLineupScreen q = new PracticeLineupScreen();
        q.hud = hud;
        q.turnIndex = 0;
        for (int i = 0; i < 4; i++) {
            q.participants[i] = cars[i];
            if (carTracks[i] != null) {
                q.sprites[i] = carTracks[i];
            }
        }
        q.ended = false;
        // The fields below are assigned after reset returns, so they keep these values whatever
        // reset assigns.
        q.reset();
        q.round = 2;
        q.text.setNativeText(Strings.get(129, null));
        q.lives = 2;
        // Only the first of the three buttons starts pressed.
        q.buttons[0].pressed = true;
        q.buttons[1].pressed = false;
        q.buttons[2].pressed = false;
        // The screen holds this same object, so whatever it leaves in the queue is what
        // startReplay reads.
        q.queue = turnQueue;
        q.choosingCount = true;
        q.slotCount = 4;
        for (int i = 0; i < 4; i++) {
            q.taken[i] = 0;
            q.picks[i] = 0;
            turnQueue.counts[i] = -1;
            turnQueue.keys[i] = -1;
        }
        // The screen is pushed before the scene moves to state 12.
        GameMain.instance2.screenStack.pushMode(q);
        setState(12);
    }

    final void startReplay(boolean flag) {
        if (!flag) return;

        // carCount comes from the queue size; cars has four entries, so the loop relies on a size
        // of at most 4.
        carCount = turnQueue.size;
        for (int i = 0; i < carCount; i++) {
            setupCar(cars[i], turnQueue.keys[i], turnQueue.counts[i]);
            // Every car built from the queue is human-controlled, so the CPU slot pick in
            // onRaceOver skips these cars.
            cars[i].isCpu = false;
            cars[i].difficulty = i;
            // difficulty keeps the queue order; onRaceOver uses it to find the car an action belongs
            // to.
            cars[i].kind = turnQueue.counts[i];
            cars[i].team = turnQueue.keys[i];
            finishedCars[i] = cars[i];
        }
        // Unused positions are nulled, which lets the difficulty lookup in onRaceOver skip them.
        for (int i = carCount; i < 4; i++) {
            cars[i] = null;
        }
        for (int i = 0; i < 4; i++) {
            rankings[i] = -1;
        }
        // announceReplayTurn uses finishCount as its car index, so replay announcements start with
        // cars[0].
        finishCount = 0;
        orderRound = true;
        roundsRun = 0;
        waiting = false;
    }

    final void announceAction(boolean startTurn) {
        PlayerState car = cars[playerIndex];
        hud.focus(car);

        // Soft keys are refreshed only outside the order round.
        if (!orderRound) {
            updateSoftKeys();
        }

        updateRanks();
        PlayerState.describe(statusText, car.team, true, true, true);

        // startTurn takes priority; otherwise a skipped turn is reported before a finished one,
        // and string 64 is the fallback.
        if (startTurn) {
            statusText.appendNative(Strings.get(63, null));
        } else if (car.skipTurn) {
            statusText.appendNative(Strings.get(164, null));
        } else if (car.finished) {
            statusText.appendNative(Strings.get(167, null));
        } else {
            statusText.appendNative(Strings.get(64, null));
        }

        hud.showMessage(0, statusText.toSdkString(), GameMain.instance2.currentFont(), -1);
        raceEngine.clearHighlight();

        // A finished car ends in state 14; any other car passes through state 7, where the 1500 ms
        // timer is started, and ends in state 20.
        if (car.finished) {
            setState(14);
            delayTimer.start(1500);
        } else {
            setState(7);
            delayTimer.start(1500);
            setState(20);
        }
    }

    final void announceReplayTurn() {
        // Indexes by finishCount rather than playerIndex, so it reports the car at the current
        // replay position.
        PlayerState car = cars[finishCount];
        PlayerState.describe(statusText, car.team, true, true, true);
        statusText.appendNative(Strings.get(131, null));
        raceEngine.clearHighlight();
        hud.showMessage(0, statusText.toSdkString(), GameMain.instance2.currentFont(), -1);
        setState(7);
        delayTimer.start(1500);
        setState(20);
        hud.focus(cars[finishCount]);
    }

    /**
     * Wraps after the last car, and the first wrap ends firstRound. waiting stays set until onRaceOver
     * runs, and checkCarFinish reads it to avoid restarting the race twice.
     */
    final void nextPlayer() {
        hud.reset();
        // With three cars, index 2 steps to 3, which is not below carCount, so it wraps to 0.
        playerIndex += 1;
        if (playerIndex >= carCount) {
            playerIndex = 0;
            firstRound = false;
        }
        setState(15);
        PlayerState car = cars[playerIndex];
        PlayerState.describe(statusText, car.team, true, true, true);
        statusText.appendNative(Strings.get(178, null));
        hud.showMessage(0, statusText.toSdkString(), GameMain.instance2.currentFont(), -1);
        hud.focus(cars[playerIndex]);
        raceEngine.setTurn(playerIndex);
        waiting = true;
        // Saved after waiting is set, so the stored state records that the turn has not yet been
        // processed.
        save();
    }

    final void onRaceOver() {
        // waiting is cleared on every path, including the early returns below.
        delayTimer.start(250);
        waiting = false;

        // beginRace marks every car pending, so the first call for each player after it shows the
        // ending instead of an action.
        if (pendingSlots[playerIndex]) {
            showEnding();
            pendingSlots[playerIndex] = false;
            return;
        }

        // Pops the head of the current car's entries list, so each call announces at most one
        // action.
        if (cars[playerIndex].entries != null) {
            Node action = cars[playerIndex].entries;
            if (cars[playerIndex].entries != null) {
                cars[playerIndex].entries = cars[playerIndex].entries.next;
            }

            GameString msg = new GameString();
            PlayerState[] cars = this.cars;
            int actorSlot = action.x;

            // Finds the car whose difficulty matches action.x. If none matches, actorIdx stays 0
            // and the first car is used.
            int actorIdx = 0;
            for (int i = 0; i < 4; i++) {
                if (cars[i] != null && cars[i].difficulty == actorSlot) {
                    actorIdx = i;
                    break;
                }
            }
            PlayerState actor = cars[actorIdx];
            // Only kind 7 describes the actor in the singular.
            boolean plural = action.y != 7;
            PlayerState.describe(msg, actor.team, plural, true, false);

            switch (action.y) {
                case 0: {
                    // With a nonzero height, string 180 loses its last character and string 183 is
                    // appended after a space.
                    if (action.height != 0) {
                        msg.appendNative(Strings.get(180, null).substring(0, Strings.get(180, null).length() - 1));
                        msg.append2(" ");
                        msg.appendNative(Strings.get(183, null));
                    } else {
                        msg.appendNative(Strings.get(180, null));
                    }
                    break;
                }
                case 1: {
                    msg.appendNative(Strings.get(181, null));
                    break;
                }
                case 2: {
                    // The actor's description becomes an argument of format 191 or 190 and then
                    // replaces msg, instead of being a prefix.
                    GameString tmp = new GameString();
                    GameString tmp2 = new GameString();
                    if (action.height != 0) {
                        tmp.formatWith1(Strings.get(191, null), msg.toSdkString());
                    } else {
                        GameHud.formatValue(action.width, tmp2);
                        tmp.formatWith2(Strings.get(190, null), msg.toSdkString(), tmp2.toSdkString());
                    }
                    msg.copyFrom(tmp);
                    break;
                }
                // Builds 182, a space, then either 183 or 184 followed by a space and the
                // formatted width.
                case 3: {
                    msg.appendNative(Strings.get(182, null));
                    msg.append2(" ");
                    if (action.height != 0) {
                        msg.appendNative(Strings.get(183, null));
                    } else {
                        msg.appendNative(Strings.get(184, null));
                        msg.append2(" ");
                        GameString pos = new GameString();
                        GameHud.formatValue(action.width, pos);
                        msg.appendFrom(pos);
                    }
                    break;
                }
                case 4: {
                    // Unlike the other kinds, this one indexes cars by action.x directly instead
                    // of using the difficulty lookup.
                    PlayerState caster = cars[action.x];
                    // A zero first attribute on the caster selects string 185, any other value
                    // 186.
                    if (caster.attributes[0] == 0) {
                        msg.appendNative(Strings.get(185, null));
                    } else {
                        msg.appendNative(Strings.get(186, null));
                    }
                    break;
                }
                case 5: {
                    // Each branch shows the message and moves to state 16 itself; a value outside
                    // 0 to 2 shows the actor's description alone.
                    switch (action.value) {
                        case 0:
                            msg.appendNative(Strings.get(187, null));
                            hud.showMessage(0, msg.toSdkString(), GameMain.instance2.smallFont, -1);
                            setState(16);
                            return;
                        case 1:
                            msg.appendNative(Strings.get(188, null));
                            hud.showMessage(0, msg.toSdkString(), GameMain.instance2.smallFont, -1);
                            setState(16);
                            return;
                        case 2:
                            msg.appendNative(Strings.get(189, null));
                            hud.showMessage(0, msg.toSdkString(), GameMain.instance2.smallFont, -1);
                            setState(16);
                            return;
                        default:
                            hud.showMessage(0, msg.toSdkString(), GameMain.instance2.smallFont, -1);
                            setState(16);
                            return;
                    }
                }
                case 6: {
                    GameString tmp = new GameString();
                    // A value other than 0 or 1 leaves tmp as newly built before it is appended.
                    switch (action.value) {
                        case 0:
                            tmp.formatWith1(Strings.get(352, null), Strings.get(152, null));
                            break;
                        case 1:
                            tmp.formatWith1(Strings.get(352, null), Strings.get(153, null));
                            break;
                        default:
                            break;
                    }
                    msg.appendFrom(tmp);
                    break;
                }
                case 7: {
                    GameString tmp = new GameString();
                    tmp.formatWith1(Strings.get(356, null), msg.toSdkString());
                    msg.copyFrom(tmp);
                    break;
                }
                default:
                    break;
            }

            // Every action kind except 5 ends here, moving to state 16.
            hud.showMessage(0, msg.toSdkString(), GameMain.instance2.smallFont, -1);
            setState(16);
            return;
        }

        // Reached only when the car has no queued action; in the first round the scene returns to
        // state 2, and later a finished car keeps its current state.
        restartRace();
        if (firstRound) {
            setState(2);
        } else {
            PlayerState car = cars[playerIndex];
            if (!car.finished) {
                setState(20);
            }
        }
        PlayerState car = cars[playerIndex];
        if (!orderRound) {
            updateSoftKeys();
        }
        hud.focus(cars[playerIndex]);
        raceEngine.setTurn(playerIndex);

        // Only after the first round, and only for a CPU car that can move, does the scene choose
        // a slot for it.
        if (!firstRound && car.isCpu && car.canMove()) {
            // Pick a random free slot out of 10
            int slot = GameMain.instance2.random() % 10;
            // Draws again until usedSlots holds 0 at that index.
            while (usedSlots[slot] != 0) {
                slot = GameMain.instance2.random() % 10;
            }
            car.target = slot;
            // Taking a slot costs the car 10000, and marking it used keeps later picks off it.
            car.addCash(-10000);
            usedSlots[slot] = 1;
            setState(11);
            delayTimer.start(3000);
            GameString slotStr = new GameString("");
            // Shown one-based, so slot 4 appears as 5.
            slotStr.appendInt(slot + 1);
            infoText.formatWith2(Strings.get(122, null), car.name, slotStr.toSdkString());
            hud.showMessage(0, infoText.toSdkString(), GameMain.instance2.smallFont, 3000);
        }
        save();
    }

    final void beginRace() {
        setState(2);
        raceEngine.clearHighlight();
        playerIndex = 0;
        int i;
        // Each car is ranked by its position and marked pending for onRaceOver.
        for (i = 0; i < carCount; i++) {
            cars[i].active = true;
            cars[i].setRank(i);
            pendingSlots[i] = true;
        }
        for (i = carCount; i < 4; i++) {
            cars[i] = null;
        }
        // Refreshed after the unused cars are nulled.
        raceEngine.refresh();
        // Cards are dealt car by car, so cars[0] takes the first three draws.
        for (i = 0; i < carCount; i++) {
            int j = 0;
            while (j < 3) {
                cars[i].addCard((StwCard)
                    cardDeck.draw());
                j++;
            }
        }
        // Announces the first player the way nextPlayer does, but leaves playerIndex at 0, does
        // not set waiting and does not save.
        setState(15);
        PlayerState car = cars[playerIndex];
        PlayerState.describe(statusText, car.team, true, true, true);
        statusText.appendNative(Strings.get(178, null));
        hud.showMessage(0, statusText.toSdkString(), GameMain.instance2.currentFont(), -1);
        hud.focus(cars[playerIndex]);
        raceEngine.setTurn(0);
    }

    /** Same as nextPlayer. */
    final void skipTurn() {
        nextPlayer();
    }

    /** Return the current player's PlayerState. */
    final PlayerState localPlayer() {
        return cars[playerIndex];
    }

    /** Saves progress, then starts the current player's turn if its track is done; otherwise goes to the next car. */
    final void afterMove() {
        save();
        PlayerState car = cars[playerIndex];
        // The turn continues only when the car stands on a tile whose value is not 24; a value of
        // 24 or no tile passes the turn on.
        if (car.car.onTile() && cars[playerIndex].car.tile().value != 24) {
            announceAction(true);
            return;
        }
        nextPlayer();
        // nextPlayer sets waiting, so in the usual path this restart is skipped. It runs only when
        // waiting was already cleared and the state is not 11.
        if (!firstRound && state != 11 && !waiting) {
            restartRace();
        }
    }

    final void resetMode() {
        practiceMode = true;
    }

    // ── Serialization ──

    final void writeState(ByteArrayOutputStream out) {
        // Only waiting is written, so readState must read exactly one boolean in the same
        // position.
        StreamUtil.writeBoolean(out, waiting);
    }

    final void readState(ByteArrayInputStream in) {
        waiting = StreamUtil.readBoolean(in);
    }
}
