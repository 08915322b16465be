import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/// <summary>
/// J2ME game screen handling Canvas lifecycle and input forwarding.
/// Forwards user input (touch/keyboard) to the game and renders game frames.
/// </summary>
public final class MainCanvas extends Canvas {

    /// <summary>
    /// Cached screen buffer x position.
    /// </summary>
    private short offsetX;

    /// <summary>
    /// Cached screen buffer y position.
    /// </summary>
    private short offsetY;

    private short viewWidth;
    private short viewHeight;
    private int lastTime;
    private boolean loaded;

    /// <summary>
    /// Static reference to game instance.
    /// </summary>
    public static clue game;

    /// <summary>
    /// Whether the canvas needs to be repainted.
    /// </summary>
    public static boolean repaintNeeded = true;

    /// <summary>
    /// Screen buffer for rendering.
    /// </summary>
    private ClipRenderer renderer;

    public MainCanvas() {
        // Full screen mode gives the game the whole display, soft key area included.
        setFullScreenMode(true);
        // The cast requires Config.renderer to be a ClipRenderer; paint uses the same object
        // through both fields.
        renderer = (ClipRenderer) Config.renderer;
    }

    // Lifecycle methods

    public final void hideNotify() {
        // pendingRestart is set after pausing, each time the canvas is hidden.
        game.pauseGame();
        game.pendingRestart = true;
    }

    public final void showNotify() {
        game.startGame();
        // The game is started before event 7 is posted.
        game.postEvent((short) 7);
    }

    public final void sizeChanged(int w, int h) {
    }

    // Input handling

    public final void pointerDragged(int x, int y) {
        // Coordinates are cut to short, so values beyond 32767 wrap.
        game.postEventWithArgs((short) 10, (short) x, (short) y);
    }

    public final void pointerPressed(int x, int y) {
        // A press tells that this screen takes pointer events: from here on taps reach the scene.
        TileHighlighter.getInstance().active = true;
        game.postEventWithArgs((short) 9, (short) x, (short) y);
    }

    public final void pointerReleased(int x, int y) {
        game.postEventWithArgs((short) 11, (short) x, (short) y);
    }

    public final void keyPressed(int keyCode) {
        game.postEventWithArg((short) 1, keyCode);
    }

    public final void keyReleased(int keyCode) {
        game.postEventWithArg((short) 2, keyCode);
    }

    /// <summary>
    /// Render frame to screen. Loads buffer config on first paint.
    /// </summary>
    public final void paint(Graphics g) {
        // paintLock keeps drawing from running at the same time as game updates that take the same
        // lock.
        synchronized (clue.lock) {
            // Lazy-load screen buffer config
            if (!loaded) {
                // Read only on the first paint; later changes to the renderer's frame are not seen
                // here.
                short[] coords = Config.renderer.frame;
                offsetX = coords[0];
                offsetY = coords[1];
                viewWidth = coords[2];
                viewHeight = coords[3];
                loaded = true;
            }

            // Set up renderer for this paint
            renderer.setClip(offsetX, offsetY, viewWidth, viewHeight);
            renderer.graphics = g;

            Renderer buffer = Config.renderer;
            // Each pending clear costs one black fill, counted down by colorIndex.
            if (buffer.colorIndex > 0) {
                // Only one clear runs per paint, so several pending clears take several paints.
                buffer.colorIndex--;
                buffer.paintFrame(ShortParams.create(0, 0, 0));
            }

            // Draw scene graph to buffer
            clue.appState.session.draw(buffer);
            // The scene is marked as drawn until something marks it visible again.
            clue.appState.session.visible = false;
        }

        // Cleared after drawing and outside the lock.
        repaintNeeded = false;

        // An update deferred during painting runs after the lock is released and asks for another
        // paint.
        if (game.wasResumed) {
            repaintNeeded = true;
            clue.appState.session.invalidate();
            game.wasResumed = false;
        }
    }

    // Key slot press and release

    public static void pressKey(int key) {
        // Raw key codes become slot ids here; press and release work on slots.
        press(keyToAction(key));
    }

    public static void releaseKey(int key) {
        release(keyToAction(key));
    }

    /**
     * Pressing the slot that is already held is skipped. release sends the release.
     */
    public static void press(int index) {
        if (clue.appState.session.heldSlot != index) {
            clue.appState.session.selectSlot(index, false);
        }
    }

    public static void release(int index) {
        clue.appState.session.selectSlot(index, true);
    }

    /// <summary>
    /// Advances the current session by the time since the last call, and repeats a held key:
    /// first 500 after the press, then every 150.
    /// </summary>
    public final void tick(int now) {
        GameSession session = clue.appState.session;

        // lastTime starts at 0, so the first tick's delta is the whole of now.
        int delta = now - this.lastTime;

        int heldSlot = session.heldSlot;
        int repeatTimer = session.repeatTimer;

        // With no slot held the repeat timer is stored back unchanged.
        if (heldSlot != 0) {
            // Integer.MAX_VALUE marks a fresh press. This tick adds no delta; from -350 the count
            // must grow by over 500 to pass 150, so the first repeat comes after 500.
            if (repeatTimer == Integer.MAX_VALUE) {
                // First call after reset - start at -350
                repeatTimer = -350;
            } else {
                repeatTimer += delta;
                // Past 150 the held key repeats and the count restarts from 0, so later repeats
                // need only 150.
                if (repeatTimer > 150) {
                    // The held slot is remapped before notifying, so the repeat goes to the mapped
                    // slot.
                    int slot = session.remapIndex(heldSlot);
                    session.notifyChange(slot);
                    repeatTimer = 0;
                }
            }
        }

        session.repeatTimer = repeatTimer;
        // Animations get the same delta measured above.
        session.animations.onValue(now, delta);

        this.lastTime = now;
        // Every tick asks for a repaint.
        repaintNeeded = true;
    }

    /// <summary>
    /// Convert key codes to action ids. Special keys map to fixed ids,
    /// others use KeyMapper.
    /// </summary>
    private static int keyToAction(int key) {
        // Fixed codes are checked before the soft keys and KeyMapper, so they win over any
        // mapping.
        if (key == -9996) return 1;
        if (key == -9997) return 2;
        if (key == -9998) return 3;
        if (key == -9999) return 4;
        if (key == 99999) return 9;
        if (key == 99999) return 10;
        // 42 and 35 are the '*' and '#' key codes.
        if (key == 42) return 16;
        if (key == 35) return 15;
        if (key == 9999) return 7;
        if (key == 99998) return 13;
        if (key == 99999) return 14;
        // The host's soft keys (the emulator's -6 left and -7 right): the left one is the fire soft
        // key (13) and the right one the back key (14), where the screens draw their labels.
        if (key == -6) return 13;
        if (key == -7) return 14;
        if (key == -10) return 0;
        if (key == 99999) return 0;
        if (key == 99999) return 0;
        if (key == 99999) return 0;
        if (key == 99999) return 0;
        if (key == 99999) return 0;

        // Every other code goes through KeyMapper.
        return KeyMapper.mapKeyCode(key);
    }
}
