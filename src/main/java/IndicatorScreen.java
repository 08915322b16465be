/**
 * A screen node that, while its table loads, picks one resource id from the pending level loader's
 * mode and variant and starts fetching it into that loader's dataSource. isTableLoaded reports
 * ready only when both that fetch and the base table are ready, so loadTable must run first. When
 * the screen links its targets it snapshots the session's clock state and dispatches to it; on
 * release it tells that same clock state to discard its slot.
 */
public final class IndicatorScreen extends StateNode {

    public IndicatorScreen() {
        super(36, 3080286);
        addFlags(1);
    }

    public final void loadTable() {
        super.loadTable();

        // The pending loader is reached through the session's clock state; the same loader is read
        // again in isTableLoaded.
        LevelLoader pending = ((ClueSession) clue.appState.session).state.clockState.pending;
        
        int level = pending.mode;
        int piece = pending.variant;
        int resId;
        
        // Modes 0 and 1 ignore the variant; modes 2 to 11 choose by variant 2, variant 1 or any
        // other value. For example, mode 3 with variant 1 gives 3571821.
        switch (level) {
            case 0: {
                resId = 3178593;
                break;
            }
            case 1: {
                resId = 3244131;
                break;
            }
            case 2: {
                
                if (piece == 2) {
                    resId = 3440745;
                } else if (piece == 1) {
                    resId = 3375207;
                } else {
                    resId = 3309669;
                }
                
                break;
            }
            case 3: {
                
                if (piece == 2) {
                    resId = 3637359;
                } else if (piece == 1) {
                    resId = 3571821;
                } else {
                    resId = 3506283;
                }
                
                break;
            }
            case 4: {
                if (piece == 2) {
                    resId = 3833973;
                } else if (piece == 1) {
                    resId = 3768435;
                } else {
                    resId = 3702897;
                }
                
                break;
            }
            case 5: {
                if (piece == 2) {
                    resId = 4030587;
                } else if (piece == 1) {
                    resId = 3965049;
                } else {
                    resId = 3899511;
                }
                
                break;
            }
            case 6: {
                if (piece == 2) {
                    resId = 4227201;
                } else if (piece == 1) {
                    resId = 4161663;
                } else {
                    resId = 4096125;
                }
                
                break;
            }
            case 7: {
                if (piece == 2) {
                    resId = 4423815;
                } else if (piece == 1) {
                    resId = 4358277;
                } else {
                    resId = 4292739;
                }
                
                break;
            }
            case 8: {
                if (piece == 2) {
                    resId = 4620429;
                } else if (piece == 1) {
                    resId = 4554891;
                } else {
                    resId = 4489353;
                }
                
                break;
            }
            case 9: {
                if (piece == 2) {
                    resId = 4817043;
                } else if (piece == 1) {
                    resId = 4751505;
                } else {
                    resId = 4685967;
                }
                break;
            }
            case 10: {
                if (piece == 2) {
                    resId = 5013657;
                } else if (piece == 1) {
                    resId = 4948119;
                } else {
                    resId = 4882581;
                }
                
                break;
            }
            case 11: {
                if (piece == 2) {
                    resId = 5210271;
                } else if (piece == 1) {
                    resId = 5144733;
                } else {
                    resId = 5079195;
                }
                
                break;
            }
            default:
                // An unknown mode falls back to the same id as mode 2 with a variant other than 1
                // or 2.
                resId = 3309669;
                break;
        }
        
        // Stored on the loader so that isTableLoaded can poll it later.
        pending.dataSource = ResourceCache.fetch(resId);
    }

    public final boolean isTableLoaded() {

        LevelLoader pending = ((ClueSession) clue.appState.session).state.clockState.pending;
        
        // Reads the dataSource set in loadTable, so calling this before loadTable reads whatever
        // the loader held before.
        if (pending.dataSource.isReady() && super.isTableLoaded()) {
            return true;
        }
        
        return false;
    }


    public final void bindContext() {
    }

    public final void start() {
    }

    public final void resetState() {
        isInputActive(4);
    }

    public final void linkTargets() {
        super.linkTargets();
        
        StateController clock = ((ClueSession) clue.appState.session).state.clockState;
        
        // The snapshot is stored before dispatching, so it records the state as it was before
        // event 4 runs.
        clock.storeSnapshot();
        clock.dispatch(4);
    }

    public final void release() {
        super.release();
        
        StateController clock = ((ClueSession) clue.appState.session).state.clockState;
        
        // Runs after the base release, on the same clock state that linkTargets used.
        clock.discardSlot();
    }
}
