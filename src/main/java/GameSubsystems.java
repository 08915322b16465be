/**
 * Builds the session subsystems in initialize and exposes them as public fields that other code,
 * such as the result screen, reads through the session. Construction order matters where one
 * subsystem is handed another: the navigator is wired to the presenter and screen queue, and
 * Statistics receives the clock state and stage. After the core objects, initialize sets the cheat
 * detector's four-value secret sequence and registers ten entries in the cheat table. The fields
 * it assigns stay null until it runs.
 */
public final class GameSubsystems {
    public ResourceCache resourceCache;
    public CheatTable cheatTable;
    public StageController stage;
    public ScreenSwitcher screenSwitcher;
    public TimeSpan currentTime;
    public PurchaseManager menuState;
    public StateMachine bootMachine;
    public AwardFlags flagSet;
    public BoardState playerState;
    public EnabledFilter navigator;
    public StateHandler turnHandler;
    public KeyStats keyStats;
    public Statistics statistics;
    public StateController clockState;
    public InputHandler presenter;
    public SoundEffects sounds;
    public CheatCodeDetector cheatDetector;
    public SaveManager saveManager;
    /**
     * Private node queue, reached from outside only through the navigator it is wired into.
     */
    private NodeQueue screenQueue;

    public final void initialize() {
        this.sounds = new SoundEffects();
        this.playerState = new BoardState();
        this.flagSet = new AwardFlags();
        this.resourceCache = new ResourceCache();
        this.screenSwitcher = new ScreenSwitcher();
        this.saveManager = new SaveManager();
        this.bootMachine = new StateMachine();
        new Placeholder();
        this.presenter = new InputHandler();
        this.screenQueue = new NodeQueue();
        this.navigator = new EnabledFilter();
        // Wires the filter's input handler and node queue, so presenter and screenQueue must exist
        // before this point.
        InputController controller = this.navigator;
        controller.presenter = this.presenter;
        controller.screenQueue = this.screenQueue;
        this.keyStats = new KeyStats();
        this.stage = new StageController();
        this.clockState = new StateController();
        // Statistics takes the clock state and stage, so both must be built first.
        this.statistics = new Statistics(this.clockState, this.stage);
        DateTime now = new DateTime();
        // The span built from the current time is discarded; currentTime starts from zero instead.
        new TimeSpan(DateUtil.daysBetween(now), now.dateFields[3], now.dateFields[4], now.dateFields[5]);
        this.currentTime = new TimeSpan(0);
        this.cheatTable = new CheatTable();
        this.cheatDetector = new CheatCodeDetector();
        // The secret sequence is copied value by value into a fresh four-slot array, and
        // sequenceLength must match that size.
        int[] sequence = new int[]{26, 25, 24, 23};
        CheatCodeDetector detector = this.cheatDetector;
        detector.secretSequence = null;
        detector.secretSequence = new int[4];
        detector.sequenceLength = 4;
        for (int i = 0; i < 4; i++) {
            detector.secretSequence[i] = sequence[i];
        }

        // Each entry gets an id from 9 to 18, a four-value sequence, its length and a last setData
        // argument; nine entries use ValueApplier and id 18 uses SlotSelector.
        TileState cheat9 = new ValueApplier();
        cheat9.setData(9, new int[]{25, 24, 25, 21}, 4, 1);
        this.cheatTable.register(cheat9);
        TileState cheat10 = new ValueApplier();
        cheat10.setData(10, new int[]{25, 24, 25, 22}, 4, 1);
        this.cheatTable.register(cheat10);
        TileState cheat11 = new ValueApplier();
        cheat11.setData(11, new int[]{25, 24, 25, 23}, 4, 1);
        this.cheatTable.register(cheat11);
        TileState cheat12 = new ValueApplier();
        cheat12.setData(12, new int[]{25, 24, 25, 24}, 4, 1);
        this.cheatTable.register(cheat12);
        TileState cheat13 = new ValueApplier();
        cheat13.setData(13, new int[]{25, 24, 26, 19}, 4, 0);
        this.cheatTable.register(cheat13);
        TileState cheat14 = new ValueApplier();
        cheat14.setData(14, new int[]{18, 18, 20, 21}, 4, 0);
        this.cheatTable.register(cheat14);
        TileState cheat15 = new ValueApplier();
        cheat15.setData(15, new int[]{21, 22, 21, 22}, 4, 0);
        this.cheatTable.register(cheat15);
        TileState cheat16 = new ValueApplier();
        cheat16.setData(16, new int[]{20, 21, 20, 21}, 4, 0);
        this.cheatTable.register(cheat16);
        TileState cheat17 = new ValueApplier();
        cheat17.setData(17, new int[]{21, 21, 22, 23}, 4, 0);
        this.cheatTable.register(cheat17);
        TileState cheat18 = new SlotSelector();
        cheat18.setData(18, new int[]{22, 22, 17, 17}, 4, 2);
        this.cheatTable.register(cheat18);
        // menuState is created last, so the result screen's turn check through menuState needs
        // initialize to have finished.
        this.menuState = new PurchaseManager();
    }
}
