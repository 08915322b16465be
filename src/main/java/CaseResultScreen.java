/**
 * Shows a series of end-of-round messages in a status panel and, on the last confirm, writes the
 * round result into the shared session state. loadTable creates three child views (a Cursor, a
 * FlingScreen and a GameLayout status panel), bindContext loads them, linkTargets attaches them to
 * the parent node and shows the current message, and release frees them, so that order must hold.
 * The stage counter decides which message buildCommand produces and when confirming stops paging
 * and commits instead. Input and buffer calls give the status panel first say, most only while it
 * is visible, and fall back to the superclass otherwise.
 */
public final class CaseResultScreen extends StateNode {
    /**
     * Status panel that shows each message; it is null before loadTable and after release, so no
     * panel-using method may run outside that window.
     */
    private GameLayout statusPanel;
    private FlingScreen moveTracker;
    private Cursor cardPanel;
    /**
     * Index of the next message: 0 is the result text, 1 the follow-up text, and 2 or more means
     * the next confirm commits the result instead of paging, since buildCommand returns null for
     * those stages.
     */
    private int stage = 0;

    /**
     * The status panel first tries to merge the two arrays into this node's buffer, whether or not
     * it is visible; only when it declines is the superclass asked, and its answer is returned
     * unchanged.
     */
    public final boolean processBuffers(byte type, short[] first, short[] second) {
        boolean handled;
        if (!this.statusPanel.tryCombine(type, this.buffer, first, second)) {
            handled = super.processBuffers(type, first, second);
        } else {
            handled = true;
        }

        return handled;
    }

    public CaseResultScreen() {
        super(33, 2981979);
        this.addFlags(4);
        // Fire (label OK) is the confirm, code 96: the next message, then the score.
        this.setKeys(4, 96, 0, 0);
    }

    public final void linkTargets() {
        super.linkTargets();
        // Stepping back one before showing makes a relink redisplay the message shown last instead
        // of advancing: from stage 2, stage 1's text is shown and stage ends at 2 again; on the
        // first link stage goes 0, then -1, is clamped to 0, and ends at 1.
        this.stage--;
        if (this.stage == -1) {
            this.stage = 0;
        }

        this.moveTracker.attach(this.parentNode);
        this.cardPanel.attach(this.parentNode);
        this.cardPanel.setFaded(true);
        this.statusPanel.attach(this.parentNode);
        this.statusPanel.showAt(this.buildCommand(), 7);
        this.stage += 1;
    }

    public final boolean isInputActive(int key) {
        boolean handled = false;
        // On confirm, a stage below 2 shows the next message and counts as handled; from stage 2
        // on, the round result is committed and a rewritten key is passed on to the superclass.
        if (key == 96) {
            if (this.stage >= 2) {
                // The round's status is turned into points and recorded for the current slot index
                // through updateMax, before the group check below reads the table total.
                int status = ClueSession.instance().state.stage.computeStatus();
                CursorState slot = ClueSession.instance().state.clockState.slot;
                int points = MenuBuilder.slotCount(status);
                slot.table.updateMax(slot.currentIndex, points);
                int nextLevel = StageProgress.nextGroup(slot.sequence.currentGroup());
                // When the table total now reaches the starting offset of the group after the
                // current one, that group is cleared in the slot's sequence.
                if (slot.table.total() >= StageProgress.offsetOf(nextLevel)) {
                    slot.sequence.clearGroup(nextLevel);
                }

                AwardFlags flags = ClueSession.instance().state.flagSet;
                StageController board = ClueSession.instance().state.stage;
                int round = ClueSession.instance().state.clockState.slot.currentIndex;
                // The |= updates make each round flag sticky: a true set on an earlier confirm is
                // never cleared here, only new trues are added.
                flags.visited[round] |= !board.checkLinks(4);
                // pressed is set only when the board reports no hint, no reveal and no retry for
                // this round.
                if (!board.hinted && !board.revealed && !board.retried) {
                    flags.pressed[round] |= true;
                }
                if (!board.hasUnresolved()) {
                    flags.released[round] |= true;
                    // A bonus is recorded only for completed rounds other than round 1.
                    if (round != 1) {
                        flags.activeFlags[round] |= true;
                    }
                }

                // Unlock every achievement whose condition is now met
                AwardFlags earnedFlags = ClueSession.instance().state.flagSet;
                // Each of the 13 indices is tested only while its ready flag is false; a true
                // result sets it, and a false result leaves it unchanged.
                for (int index = 0; index < 13; index++) {
                    boolean reached = false;
                    if (!earnedFlags.ready[index]) {
                        switch (index) {
                            case 0:
                                // Indices 0 to 3 need the player's current group to be above 0, 1,
                                // 2 and 3 respectively, so group 2 unlocks indices 0 and 1.
                                reached = ClueSession.instance().state.playerState.pieces.currentGroup() > 0;
                                break;
                            case 1:
                                reached = ClueSession.instance().state.playerState.pieces.currentGroup() > 1;
                                break;
                            case 2:
                                reached = ClueSession.instance().state.playerState.pieces.currentGroup() > 2;
                                break;
                            case 3:
                                reached = ClueSession.instance().state.playerState.pieces.currentGroup() > 3;
                                break;
                            case 4: {
                                ScoreTable progress = ClueSession.instance().state.playerState.progress;
                                // Indices 4 to 7 need a score of 4 in at least one slot of a
                                // range: slots 2 to 4, 5 to 7, 8 to 10, and slot 11 alone.
                                reached = progress.scores[2] == 4 || progress.scores[3] == 4 || progress.scores[4] == 4;
                                break;
                            }
                            case 5: {
                                ScoreTable progress = ClueSession.instance().state.playerState.progress;
                                reached = progress.scores[5] == 4 || progress.scores[6] == 4 || progress.scores[7] == 4;
                                break;
                            }
                            case 6: {
                                ScoreTable progress = ClueSession.instance().state.playerState.progress;
                                reached = progress.scores[8] == 4 || progress.scores[9] == 4 || progress.scores[10] == 4;
                                break;
                            }
                            case 7: {
                                ScoreTable progress = ClueSession.instance().state.playerState.progress;
                                reached = progress.scores[11] == 4;
                                break;
                            }
                            case 8: {
                                ScoreTable progress = ClueSession.instance().state.playerState.progress;
                                reached = true;
                                // Index 8 needs all 12 slot scores to equal 4; the first other
                                // value ends the scan with false.
                                for (int i = 0; i < 12; i++) {
                                    if (progress.scores[i] != 4) {
                                        reached = false;
                                        break;
                                    }
                                }
                                break;
                            }
                            case 9:
                                // Indices 9 to 12 need their round flag on any round from 1 to 11;
                                // round 0 is never scanned, and the loop stops at the first true.
                                for (int i = 1; !reached && i < 12; i++) {
                                    reached = earnedFlags.visited[i];
                                }
                                break;
                            case 10:
                                for (int i = 1; !reached && i < 12; i++) {
                                    reached = earnedFlags.pressed[i];
                                }
                                break;
                            case 11:
                                for (int i = 1; !reached && i < 12; i++) {
                                    reached = earnedFlags.released[i];
                                }
                                break;
                            case 12:
                                for (int i = 1; !reached && i < 12; i++) {
                                    reached = earnedFlags.activeFlags[i];
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    if (reached) {
                        earnedFlags.ready[index] = true;
                    }
                }

                ClueSession.instance().state.clockState.dispatch(7);
                // After committing, the key becomes -12, or -35 when the new turn is exactly 5 and
                // the menu state is active; handled stays false, so the rewritten key reaches
                // super.isInputActive below.
                key = -12;
                BoardState player = ClueSession.instance().state.playerState;
                // The player's turn goes up by one on every commit, so turns past 5 fall back to
                // -12.
                int turn = player.turn + 1;
                player.turn = turn;
                if (turn == 5 && ClueSession.instance().state.menuState.isActive()) {
                    key = -35;
                }
            } else {
                // Shows the current stage's text, then advances; after the first link stage is 1,
                // so one press pages to the follow-up text and the next press commits.
                CString text = this.buildCommand();
                this.statusPanel.showAt(text, 7);
                this.stage++;
                handled = true;
            }
        } else if (key == 100) {
            // Key 100 is handled as whatever fireCode returns, by re-entering this method and
            // taking its result.
            handled = this.isInputActive(this.fireCode());
        }

        // Keys not handled above, including the rewritten commit key, are offered to the
        // superclass.
        if (!handled && !super.isInputActive(key)) {
            return false;
        }
        return true;
    }

    public final void loadTable() {
        super.loadTable();
        // Each child is created with this node as its owner and prepared at once; loading happens
        // later in bindContext and attaching in linkTargets.
        Cursor cursor = new Cursor(this);
        this.cardPanel = cursor;
        cursor.prepare();
        FlingScreen fling = new FlingScreen(this);
        this.moveTracker = fling;
        fling.prepare();
        GameLayout layout = new GameLayout(this);
        this.statusPanel = layout;
        layout.prepare();
    }

    /**
     * Builds the message for the current stage and sends a sound cue through dispatchKey on the
     * way; any stage other than 0 or 1 yields null.
     */
    private CString buildCommand() {
        CString text = null;
        int status = ClueSession.instance().state.stage.computeStatus();
        switch (this.stage) {
            case 0: {
                int textId;
                // A stage listener supplies the text id when present; otherwise status 6 maps to
                // 124 and any other status to status + 119, so status 2 gives 121.
                if (ClueSession.instance().state.stage.hasListener()) {
                    textId = ClueSession.instance().state.stage.listener.firstIndex();
                } else if (status == 6) {
                    textId = 124;
                } else {
                    textId = status + 119;
                }

                text = MenuBuilder.textFromCache(textId);
                SoundEffects hud = ClueSession.instance().state.sounds;
                int hint;
                // Statuses of 5 and above send cue 12, lower ones cue 13.
                if (status >= 5) {
                    hint = 12;
                } else {
                    hint = 13;
                }

                hud.dispatchKey(hint);
                break;
            }
            case 1: {
                int affordable = -1;
                CursorState slot = ClueSession.instance().state.clockState.slot;
                StageProgress slots = ClueSession.instance().state.playerState.pieces;
                int nextLevel = StageProgress.nextGroup(slots.currentGroup());
                // The next group counts as affordable when the table total, less the reserved
                // amount, plus this round's points reaches that group's offset; e.g. total 10,
                // reserved 2 and 3 points give 11.
                if (slot.table.total() - slot.reserved() + MenuBuilder.slotCount(status) >= StageProgress.offsetOf(nextLevel)) {
                    affordable = nextLevel;
                }

                // Text 126 is the fallback, replaced by the first that applies: the listener's
                // last text, the affordable offer, the placement count, or text 127 when flag 3 is
                // set.
                text = MenuBuilder.textFromCache(126);
                if (ClueSession.instance().state.stage.hasListener()) {
                    text = MenuBuilder.textFromCache(ClueSession.instance().state.stage.listener.lastIndex());
                    break;
                }

                if (affordable != -1) {
                    ClueSession.instance().state.sounds.dispatchKey(10);
                    CString offer = new CString(MenuBuilder.textFromCache(125));
                    text = offer;
                    // The offer text has the table entry affordable + 16 substituted in, so group
                    // 3 selects entry 19.
                    MenuBuilder.replaceText(offer, MenuBuilder.textFromTable(affordable + 17 - 1));
                    break;
                }

                ClueSession.instance().state.sounds.dispatchKey(11);
                int current = slots.currentGroup();
                boolean canPlace = false;
                // A slot of the current group can still be placed when it scores 0 and is not the
                // current slot, or is the current slot and this round earned 0 points.
                for (int i = 0; i < 12; i++) {
                    if (current == StageProgress.groupOf(i)) {
                        int roundStatus = ClueSession.instance().state.stage.computeStatus();
                        if (slot.table.scores[i] == 0 && i != slot.currentIndex
                                || i == slot.currentIndex && MenuBuilder.slotCount(roundStatus) == 0) {
                            canPlace = true;
                            break;
                        }
                    }
                }

                // The count label for the next group's offset is used only when some slot can be
                // placed and a next group exists, meaning nextLevel is not -1.
                if (canPlace && nextLevel != -1) {
                    text = MenuBuilder.countLabel(StageProgress.offsetOf(nextLevel));
                    break;
                }

                if (ClueSession.instance().state.flagSet.isSet(3)) {
                    text = MenuBuilder.textFromCache(127);
                }
                break;
            }
            default:
                break;
        }
        return text;
    }

    public final void bindContext() {
        super.bindContext();
        // Loads the children built in loadTable, after the superclass has bound its own context.
        this.cardPanel.load();
        this.moveTracker.load();
        this.statusPanel.load();
    }

    public final boolean copyBuffer(byte type, short[] data) {
        boolean active = false;
        if (this.statusPanel.visible) {
            active = true;
        }

        // A visible status panel claims the buffer outright: the superclass is then not called and
        // true is returned.
        if (!active && !super.copyBuffer(type, data)) {
            return false;
        }
        return true;
    }

    public final boolean handlesKey(int key) {
        boolean handled;
        // The panel sees the key only while visible; when it is hidden or declines, the superclass
        // decides.
        if (!this.statusPanel.visible || !this.statusPanel.handleEvent(key)) {
            handled = false;
        } else {
            handled = true;
        }

        boolean result;
        if (!handled) {
            result = super.handlesKey(key);
        } else {
            result = true;
        }

        return result;
    }

    public final boolean handlesRequest(int request) {
        boolean handled;
        // Same pattern as handlesKey, with the panel's canFire as the test.
        if (!this.statusPanel.visible || !this.statusPanel.canFire(request)) {
            handled = false;
        } else {
            handled = true;
        }

        boolean result;
        if (!handled) {
            result = super.handlesRequest(request);
        } else {
            result = true;
        }

        return result;
    }

    public final void release() {
        // Children are released and nulled before the superclass release, then the session's
        // sounds are reset; panel-using methods need loadTable again after this.
        this.cardPanel.release();
        this.cardPanel = null;
        this.moveTracker.release();
        this.moveTracker = null;
        this.statusPanel.release();
        this.statusPanel = null;
        super.release();
        ClueSession.instance().state.sounds.reset();
    }

    public final boolean isTableLoaded() {
        // Evaluated left to right with short-circuiting, so the children are queried only after
        // the superclass reports its table loaded.
        return super.isTableLoaded() && this.cardPanel.hasView() && this.moveTracker.isReady() && this.statusPanel.hasView();
    }

    public final boolean handlesAlt(int key) {
        boolean handled;
        if (!this.statusPanel.visible || !this.statusPanel.handleCommand(key)) {
            handled = false;
        } else {
            handled = true;
        }

        boolean result;
        if (!handled) {
            result = super.handlesAlt(key);
        } else {
            result = true;
        }

        return result;
    }

    public final boolean onCommand(byte type, short[] data) {
        boolean handled = false;
        if (this.statusPanel.visible) {
            // The panel gets tryMove only while visible; a hidden panel leaves the command to the
            // superclass.
            handled = this.statusPanel.tryMove(type, data);
        }

        if (!handled && !super.onCommand(type, data)) {
            return false;
        }
        return true;
    }
}
