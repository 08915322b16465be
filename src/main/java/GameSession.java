/**
 * Serves as the root scene group of a session: the constructor registers the new instance as
 * clue.appState.session, makes itself root, sizes itself to the renderer frame, creates the shared
 * KeyMapper if none exists and records the start time. Slot input arrives through selectSlot,
 * which maps each slot through the remap table and dispatches press (-120) and release (-121)
 * events to root while tracking one held slot at a time; remapSlot edits that table. finishOnce
 * notifies parentNode with -108 once and quits on every call, and relinkRange toggles visibility
 * along a sibling chain.
 */
public class GameSession
extends Group {
    private boolean finished;
    public boolean ready;
    public int repeatTimer;
    public SceneNode root;
    private short[] remap;
    public GameState animations;
    /**
     * Slot currently pressed, with 0 meaning none; selectSlot returns at once for slot 0, so it
     * can never be held.
     */
    public int heldSlot;
    public byte mode;
    public long[] timestamps = null;
    private boolean queued;
    public boolean enabled;
    public boolean visible;
    public SceneNode parentNode;

    /**
     * 0 in remap means no mapping, so index 0 cannot be redirected and slot must be below 33.
     */
    public final int remapIndex(int slot) {
        if (this.remap[slot] != 0) {
            slot = this.remap[slot];
        }
        return slot;
    }

    @Override
    public final SceneNode hitTest(short x, short y) {
        return super.hitTest(x, y);
    }

    public GameSession() {
        this.remap = new short[33];
        this.enabled = true;
        this.visible = true;
        this.heldSlot = 0;
        this.queued = true;
        this.mode = 0;
        this.animations = new GameState();
        clue.appState.session = this;
        this.root = this;
        this.setBounds(Config.renderer.frame[0], Config.renderer.frame[1], Config.renderer.frame[2], Config.renderer.frame[3]);
        GameContext gameContext = clue.appState;
        if (gameContext.keyMapper == null) {
            gameContext.keyMapper = new KeyMapper();
        }
        this.timestamps = new long[]{System.currentTimeMillis(),0L};
    }

    public final void notifyChange(int slot) {
        this.root.dispatch(this.root, -119, slot);
    }

    /**
     * Calls with n at or below zero hide start and step it one sibling on; calls with n at or
     * above zero step end one sibling on and show the node passed over only after the recursive
     * call returns, so those nodes are revealed last-first. Recursion stops when start reaches
     * end; e.g. n = -1 over a, b, c with end c hides a, then hides b, then shows c.
     */
    public static void relinkRange(SceneNode start, SceneNode end, int n) {
        int nextN;
        if (start == end) {
            return;
        }
        SceneNode tail = null;
        if (n <= 0) {
            start.setVisible(false);
            start = start.nextSibling;
            nextN = n+1;
            if (start == end) {
                end.setVisible(true);
            }
        } else {
            nextN = n;
        }
        if (n >= 0 && start != end) {
            tail = end;
            end = end.nextSibling;
            --nextN;
        }
        GameSession.relinkRange(start, end, nextN);
        if (tail != null) {
            tail.setVisible(true);
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public static void finishOnce() {
        GameSession gameSession = clue.appState.session;
        if (!gameSession.finished) {
            if (gameSession.parentNode != null) {
                gameSession.parentNode.dispatch(gameSession.parentNode, -108, -1);
            }
            // Set after the dispatch, so a later call skips the parent notification but still
            // quits.
            gameSession.finished = true;
        }
        clue.instance.quit();
    }

    public static CString encodeText(CString text) {
        // Each call builds a new Buffer and returns its textStore, so results are not shared
        // between calls.
        Buffer buffer = new Buffer();
        String string = ByteUtils.toJavaString(text);
        buffer.textStore.append(ByteUtils.toByteBuffer(buffer.resolve(string)));
        return buffer.textStore;
    }

    public final void selectSlot(int slot, boolean released) {
        switch (slot) {
            case 0: {
                return;
            }
            case 11: {
                if (released) {
                    return;
                }
                SoundManager.volumeUp();
                return;
            }
            case 12: {
                if (released) {
                    return;
                }
                SoundManager.volumeDown();
                return;
            }
        }
        // Volume slots 11 and 12 return above, so they are never remapped or recorded as held.
        int mapped = this.remapIndex(slot);
        GameSession gameSession = this;
        int active = gameSession.heldSlot;
        SceneNode rootBefore = this.root;
        if (released) {
            // A release counts only for the held slot; it clears the hold and sends -121 with the
            // mapped index, not the raw slot.
            if (active == slot) {
                gameSession.heldSlot = 0;
                gameSession.root.dispatch(this.root, -121, mapped);
                return;
            }
            if (this.queued) {
                this.selectSlot(active, true);
            }
            return;
        }
        // A press while another slot is held first releases that slot; the new one is then pressed
        // only when queued is false.
        if (active != 0) {
            this.selectSlot(active, true);
            if (!this.queued) {
                this.selectSlot(slot, false);
            }
            return;
        }
        gameSession.heldSlot = slot;
        // Restarts the key-repeat timer while a slot is held.
        gameSession.repeatTimer = Integer.MAX_VALUE;
        gameSession.root.dispatch(this.root, -120, mapped);
        // If the press handler replaced root, notifyChange is skipped, since it would send -119 to
        // the new root.
        if (gameSession.root == rootBefore) {
            gameSession.notifyChange(mapped);
        }
    }

    public final void remapSlot(int slot, int target) {
        GameSession gameSession = this;
        // Clearing the hold means a later release of the old slot no longer matches heldSlot, so
        // no -121 is sent under the new mapping.
        gameSession.heldSlot = 0;
        gameSession.remap[slot] = (short)target;
    }
}
