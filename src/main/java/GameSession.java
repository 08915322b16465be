public class GameSession
extends Group {
    private boolean finished;
    public boolean ready;
    public int timeLimit;
    public Sprite4 root;
    private short[] remap;
    public GameState stats;
    public int currentIndex;
    public byte mode;
    public long[] timestamps = null;
    private boolean queued;
    public boolean enabled;
    public boolean visible;
    public Sprite4 parentNode;

    /**
     * 0 in remap means no mapping, so index 0 cannot be redirected and n must be below 33.
     */
    public final int remapIndex(int n) {
        if (this.remap[n] != 0) {
            n = this.remap[n];
        }
        return n;
    }

    @Override
    public final Sprite4 hitTest(short s, short s2) {
        return super.hitTest(s, s2);
    }

    public GameSession() {
        // 33 entries, enough for indices 0 to 32 in remapIndex and remapSlot.
        this.remap = new short[33];
        this.enabled = true;
        this.visible = true;
        this.currentIndex = 0;
        this.queued = true;
        this.mode = 0;
        this.stats = new GameState();
        // Registers this object as the shared session, so static helpers such as finishOnce act on
        // the most recently built one.
        clue.appState.resources = this;
        this.root = this;
        this.setBounds(Config.renderer.frame[0], Config.renderer.frame[1], Config.renderer.frame[2], Config.renderer.frame[3]);
        GameContext gameContext = clue.appState;
        if (gameContext.renderer == null) {
            gameContext.renderer = new KeyMapper();
        }
        KeyMapper keyMapper = gameContext.renderer;
        this.timestamps = new long[]{System.currentTimeMillis(),0L};
    }

    public final void notifyChange(int n) {
        this.root.dispatch(this.root, -119, n);
    }

    /**
     * Walks in from both ends, clearing the start's flag while n <= 0 and setting the end's flag
     * while n >= 0. When n is 0 both ends move and n stays at 0. Recursion stops when the two
     * pointers meet.
     */
    public static void relinkRange(Sprite4 sprite4, Sprite4 sprite42, int n) {
        int n2;
        if (sprite4 == sprite42) {
            return;
        }
        Sprite4 tail = null;
        if (n <= 0) {
            sprite4.setVisible(false);
            sprite4 = sprite4.nextSibling;
            n2 = n+1;
            if (sprite4 == sprite42) {
                sprite42.setVisible(true);
            }
        } else {
            n2 = n;
        }
        if (n >= 0 && sprite4 != sprite42) {
            tail = sprite42;
            sprite42 = sprite42.nextSibling;
            --n2;
        }
        GameSession.relinkRange(sprite4, sprite42, n2);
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

    /**
     * The parent is told only once, but the timer is flushed on every call.
     */
    public static void finishOnce() {
        GameSession gameSession = clue.appState.resources;
        if (!gameSession.finished) {
            if (gameSession.parentNode != null) {
                gameSession.parentNode.dispatch(gameSession.parentNode, -108, -1);
            }
            gameSession.finished = true;
        }
        clue.instance.quit();
    }

    public static CString encodeText(CString cString) {
        Buffer buffer = new Buffer();
        String string = ByteUtils.toJavaString(cString);
        buffer.textStore.append(ByteUtils.toByteBuffer(buffer.resolve(string)));
        return buffer.textStore;
    }

    /**
     * 0 is ignored, and 11 and 12 change the volume on press only. For other slots a release
     * dispatches -121 only for the slot that was pressed. A press while another slot is active
     * releases that slot first, and re-presses only when queued is false.
     */
    public final void selectSlot(int n, boolean bl) {
        switch (n) {
            case 0: {
                return;
            }
            case 11: {
                if (bl) {
                    return;
                }
                SoundManager.volumeUp();
                return;
            }
            case 12: {
                if (bl) {
                    return;
                }
                SoundManager.volumeDown();
                return;
            }
        }
        int n2 = this.remapIndex(n);
        GameSession gameSession = this;
        int n3 = gameSession.currentIndex;
        Sprite4 sprite4 = this.root;
        if (bl) {
            if (n3 == n) {
                gameSession.currentIndex = 0;
                gameSession.root.dispatch(this.root, -121, n2);
                return;
            }
            if (this.queued) {
                this.selectSlot(n3, true);
            }
            return;
        }
        if (n3 != 0) {
            this.selectSlot(n3, true);
            if (!this.queued) {
                this.selectSlot(n, false);
            }
            return;
        }
        gameSession.currentIndex = n;
        // Clears the time limit while a slot is held.
        gameSession.timeLimit = Integer.MAX_VALUE;
        gameSession.root.dispatch(this.root, -120, n2);
        // notifyChange runs only if the dispatch left root as it was.
        if (gameSession.root == sprite4) {
            gameSession.notifyChange(n2);
        }
    }

    /**
     * Also drops any active selection, so a pending release will not match.
     */
    public final void remapSlot(int n, int n2) {
        GameSession gameSession = this;
        gameSession.currentIndex = 0;
        gameSession.remap[n] = (short)n2;
    }
}
