import java.util.Vector;

/**
 * The application-wide context that clue builds once at start-up (clue.appState). It holds the
 * MIDlet, the current scene root and the singletons that static getInstance() calls keep here.
 */
public final class GameContext {
   public clue game;
   // The current session (scene root); GameSession registers itself here when it is built.
   public GameSession session;
   // StreamFrames still loading; clue.run advances them in order, one frame at a time.
   public Vector pendingEvents = new Vector();
   /**
    * Each of these singletons is kept here by its own static getInstance(), so one context holds
    * them all.
    */
   public KeyMapper keyMapper;
   public SoundManager soundManager;
   public VibrationManager vibration;
   public TileHighlighter tileHighlighter;
   public boolean resumeSound;
}
