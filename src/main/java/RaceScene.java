/*
 * Drives one game session for up to four cars: it builds or reloads the decks and cars, steps an
 * integer state machine each tick, paints the board, HUD and spinner bar, and turns keys and taps
 * into state changes. The field state ties the methods together: onTick advances the timed and
 * board-event states, onActivate reacts when a pushed screen (career choice, card carousel, player
 * list, pause menu) closes, and the key and pointer handlers drive the spinner and look states. A
 * new game passes through a lineup, then a setup that fixes the lead car and deals three stamp
 * cards to each car, then a round in which every car spins once to set turn order; after that,
 * beginRace starts play at playerIndex 0. nextPlayer saves after each turn, save and initState
 * share one field order in an RMS record, and once every car has finished, onTick shows a ranked
 * results screen.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;

class RaceScene extends Screen {

    /**
     * True during the starting-order round, when each car spins once and finishCount, not
     * playerIndex, names the acting car. startReplay sets it and onTick clears it once the last
     * roll is sorted. It is static, so all scene instances share it, and save declines to write
     * while it is set.
     */
    static boolean orderRound;

    // ---- Core objects ----
    GameBoard raceEngine;
    GameHud hud;
    PlayerState cars[];
    PlayerState finishedCars[];
    /**
     * Number of cars in play, up to the four slots of cars. newGame sets it to 4, startReplay
     * replaces it with the count packed in the dialog result, and a load takes the saved value.
     */
    int carCount;
    // ---- Decks ----
    private CareerDeck playerDeck;
    private CollegeCareerDeck aiDeck;
    private PrizeDeck prizeDeck;
    ChainSerializer cardDeck;
    // ---- Game state ----
    int state;
    /**
     * Index into cars of the car whose turn it is outside the starting-order round; nextPlayer
     * advances it and wraps it to 0.
     */
    int playerIndex;
    /**
     * True until playerIndex first wraps past the last car. While it is set, each new turn goes to
     * state 2 for the career choice and CPU cars do not buy a slot.
     */
    boolean firstRound;
    /**
     * One flag per slot, set to 1 once a CPU car buys that slot in nextPlayer. Only entries 0 to 8
     * are ever picked there; the whole array is saved and also handed to the pause menu.
     */
    int usedSlots[];
    /**
     * Index of the car not driven by the CPU; localPlayer returns cars[leaderIndex]. startReplay
     * and beginRace recompute it after the cars are reordered.
     */
    private int leaderIndex;
    private int leaderLane;
    /**
     * Spin result of each car during the starting-order round, indexed by the position in which it
     * rolled. startReplay resets every entry to -1, and the sort writes -1 into each entry as it
     * places that car.
     */
    int rankings[];
    /**
     * During the starting-order round, the number of cars that have rolled, which is also the
     * index into cars of the car rolling now. It is saved and restored with the other state.
     */
    int finishCount;
    int roundsRun;
    // ---- Sprites ----
    Picture[][] carSprites;
    private Picture[][] carStartSprites;
    private Picture[][] carStopSprites;
    // ---- UI / input ----
    private boolean menuOpen;
    /**
     * Shared timer for the waiting states 7, 8, 9, 11, 14, 15, 16, 25, 26 and 27; the handlers for
     * those states do nothing until isDone reports that the wait is over.
     */
    Timer delayTimer;
    private GameString resultText;
    GameString infoText;
    /**
     * Set by the first pass through board event 53, after the boost spin is announced; the second
     * pass sees it and scores the spin. State 26 clears it. brakePending plays the same two-pass
     * role for event 56 and is cleared in state 27.
     */
    private boolean boostPending;
    private boolean brakePending;
    /**
     * True after a save is loaded, until the first onActivate consumes it. While it is set, onDraw
     * does not open the pause menu, and initCars skips the portraits and the first save.
     */
    private boolean resumed;
    GameString statusText;
    // ---- Spinner ----
    private int spinAngle;
    private Text labelSpeed;
    private Text labelRank;
    private Text labelLap;
    // ---- Effects ----
    private Car[] carEffects;
    // ---- Reference to main game ----
    private GameMain game;
    /**
     * Chooses between the practice and normal RMS record names; resetMode clears it at the start
     * of initState.
     */
    boolean practiceMode;
    /**
     * Set in onActivate for state 3, so that the next onTick closes the HUD message after the
     * board and HUD have updated.
     */
    private boolean hudDirty;
    /**
     * Digit picked for the spinner. It is -2 until the first key in quick-spin mode is swallowed,
     * -1 when no digit is pending, and otherwise 1 to 10. Being static, the -2 start applies only
     * once per run.
     */
    static int pendingDigit = -2;
    /**
     * Fixed-point rate that Motion.step receives, together with the frame time, on each tick in
     * state 20.
     */
    private static final int SPIN_RATE = FixedPoint.fromInt(185);
    /**
     * State to return to after the editor closes, or -1 when none is stored. The first tick with
     * the editor open stores the current state before switching to 29.
     */
    private int pendingState;

    // Queues the portrait, ranking and car sprite assets.
    static void preload(AssetLoader assetPool)
    {
        assetPool.load("port1.png");
        assetPool.load("port2.png");
        assetPool.load("port3.png");
        assetPool.load("port4.png");
        assetPool.load("rank_places.png");

        // ---- Car sprites (16 frames) + start/stop variants ----
        assetPool.addFrames("carGred", ".png", 16, false, false);
        // The start and stop frame sets are queued only when startStopEnabled is on, and
        // loadCarSprites fetches them only under the same flag.
        GameMain game = GameMain.instance2;
        if (game.startStopEnabled) {
            assetPool.addFrames("carGstart01_red", ".png", 16, false, false);
            assetPool.addFrames("carGstop01_red", ".png", 16, false, false);
        }
    }

    RaceScene()
    {
        new Timer();
        pendingState = -1;
        // ---- Effects ----
        this.carEffects = new Car[4];
        // ---- Arrays ----
        this.cars = new PlayerState[4];
        this.finishedCars = new PlayerState[4];
        // All arrays are sized for four cars. usedSlots has ten entries, of which nextPlayer uses
        // only the first nine.
        usedSlots = new int[10];
        this.rankings = new int[4];

        new Timer();
        this.delayTimer = new Timer();
        this.resultText = new GameString();
        this.infoText = new GameString();
        this.statusText = new GameString();
        // ---- Reference ----
        this.game = GameMain.instance2;
        practiceMode = false;
    }

    /**
     * Builds a fresh session. It clears the slots, builds the four decks as linked lists with
     * hand-set counts, creates four cars and gives them to the board, then parks in state 4 so the
     * next onActivate shows the lineup. carEffects must already be filled; initState does that
     * before calling this.
     */
    private void newGame()
    {
        playerIndex = 0;
        firstRound = true;
        for (int i = 0; i < 10; i++)
            usedSlots[i] = 0;

        // 6 career cards (types 0-5)
        playerDeck = new CareerDeck();
        Pile playerPile = playerDeck;
        // Pile.count is not derived from the list, so it is set here to match the six nodes linked
        // below. The loop appends types 1 to 5 after the type-0 head, keeping the types in
        // ascending order.
        playerPile.count = 6;
        playerPile.head = CareerCard.create(0);
        ListNode lastCard = playerPile.head;
        for (int i = 1; i <= 5; ++i)
        {
            lastCard.next = CareerCard.create(i);
            lastCard = lastCard.next;
        }
        // Ends the list, so draws stop after the sixth card.
        lastCard.next = null;

        // 6 career cards (types 6-11)
        aiDeck = new CollegeCareerDeck();
        Pile aiPile = aiDeck;
        aiPile.count = 6;
        aiPile.head = CareerCard.create(6);
        ListNode lastAiCard = aiPile.head;
        for (int i = 7; i <= 11; ++i)
        {
            lastAiCard.next = CareerCard.create(i);
            lastAiCard = lastAiCard.next;
        }
        lastAiCard.next = null;

        // Prize deck pool
        prizeDeck = new PrizeDeck();
        Pile prizePile = prizeDeck;
        // Each reward is pushed onto the front, so the last one made ends up on top. The pile
        // holds 7 of 10000, 6 of 20000, 5 of 30000, 4 of 40000 and 3 of 50000, 25 in all, with a
        // 50000 at the head; count is incremented on each push to match.
        prizePile.head = new RandomReward(10000, null);
        prizePile.count = 1;
        for (int i = 0; i < 6; ++i)
        {
            prizePile.head = new RandomReward(10000, prizePile.head);
            ++prizePile.count;
        }
        for (int i = 0; i < 6; ++i)
        {
            prizePile.head = new RandomReward(20000, prizePile.head);
            ++prizePile.count;
        }
        for (int i = 0; i < 5; ++i)
        {
            prizePile.head = new RandomReward(30000, prizePile.head);
            ++prizePile.count;
        }
        for (int i = 0; i < 4; ++i)
        {
            prizePile.head = new RandomReward(40000, prizePile.head);
            ++prizePile.count;
        }
        for (int i = 0; i < 3; ++i)
        {
            prizePile.head = new RandomReward(50000, prizePile.head);
            ++prizePile.count;
        }

        // Stamp card deck
        cardDeck = new ChainSerializer();
        ChainSerializer stampPile = cardDeck;
        // Unlike the prize pile, this list is appended at the tail, and count is set up front. One
        // head plus five runs of four gives 21 cards: five of type 2, then four each of types 3,
        // 4, 1 and 0.
        stampPile.count = 21;
        stampPile.head = StwCard.create(2);
        StwCard stampNode = (StwCard) stampPile.head;
        for (int i = 0; i < 4; i++)
        {
            stampNode.next = StwCard.create(2);
            stampNode = (StwCard) stampNode.next;
        }
        for (int i = 0; i < 4; i++)
        {
            stampNode.next = StwCard.create(3);
            stampNode = (StwCard) stampNode.next;
        }
        for (int i = 0; i < 4; i++)
        {
            stampNode.next = StwCard.create(4);
            stampNode = (StwCard) stampNode.next;
        }
        for (int i = 0; i < 4; i++)
        {
            stampNode.next = StwCard.create(1);
            stampNode = (StwCard) stampNode.next;
        }
        for (int i = 0; i < 4; i++)
        {
            stampNode.next = StwCard.create(0);
            stampNode = (StwCard) stampNode.next;
        }
        stampNode.next = null;

        // Create 4 player objects
        cars[0] = new PlayerState();
        // Each car is set up with its own Car from carEffects by index, the same pairing initState
        // keeps when loading. The names come from strings 125 to 128, the same ones setupCar later
        // chooses by appearance.
        cars[0].setup(3, Strings.get(125, null), 0, true, carEffects[0], 0);
        cars[1] = new PlayerState();
        cars[1].setup(2, Strings.get(126, null), 1, true, carEffects[1], 1);
        carCount = 4;
        cars[2] = new PlayerState();
        cars[2].setup(0, Strings.get(127, null), 0, true, carEffects[2], 2);
        cars[3] = new PlayerState();
        cars[3].setup(1, Strings.get(128, null), 1, true, carEffects[3], 3);

        // Create game board and place all 4 cars
        raceEngine = GameMain.instance2.getBoard();
        // The board gets a car count of 0 here, while a load passes carCount. startReplay later
        // sets the real count, and onTick passes it to setPlayerCount once the starting order is
        // settled.
        raceEngine.setup(cars, prizeDeck, playerDeck, aiDeck, cardDeck, 0, hud);
        // State 4 is one of the states in which save returns early, so nothing is written before
        // the lineup; onActivate in state 4 opens the lineup screen.
        setState(4);
        orderRound = false;
    }

    // Saves the game to RMS ("LIFEP" in practice mode, "LIFEG" otherwise).
    final void save()
    {
        // ---- Skip the save until all decks are dealt, unless in practice mode ----
        CareerDeck deck = playerDeck;
        // If any deck is missing or empty, the save is skipped outside practice mode; in practice
        // mode this check does not stop the write.
        if (deck == null || deck.count == 0
                || aiDeck == null || aiDeck.count == 0
                || prizeDeck == null || prizeDeck.count == 0
                || cardDeck == null || cardDeck.count == 0)
            if (!practiceMode)
                return;

        // No save is made during the starting-order round or in states 4, 12 and 22, the setup
        // steps before play; quitToLobby deletes the record in exactly these cases.
        if (orderRound || state == 12 || state == 4 || state == 22)
            return;
        // The order of the fields written here is the record format. initState reads the same
        // values in the same sequence, so a new field must go in at the same point in both
        // methods.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // ---- Write scalar fields ----
        StreamUtil.writeInt(out, this.playerIndex);
        StreamUtil.writeBoolean(out, this.firstRound);

        // ---- Write usedSlots[] (10 ints) ----
        for (int i = 0; i < 10; ++i)
            StreamUtil.writeInt(out, this.usedSlots[i]);

        // ---- Write deck objects ----
        this.playerDeck.writeTo(out);
        this.aiDeck.writeTo(out);
        this.prizeDeck.writeTo(out);
        this.cardDeck.writeTo(out);

        // ---- Write participant count + per-player objects ----
        StreamUtil.writeInt(out, this.carCount);
        for (int i = 0; i < this.carCount; ++i)
            this.cars[i].writeTo(out);

        // ---- Write state ----
        StreamUtil.writeInt(out, this.state);
        StreamUtil.writeBoolean(out, orderRound);
        StreamUtil.writeInt(out, this.finishCount);
        StreamUtil.writeInt(out, this.leaderIndex);
        // Data from writeState goes last, after leaderIndex, and initState calls readState at the
        // matching point, after the turn has been restored.
        writeState(out);

        // ---- Persist to RMS ----
        ByteBuf record = new ByteBuf();
        // The stream's bytes are copied into a ByteBuf of the exact length before RmsStorage
        // stores it under the name chosen by practiceMode.
        byte[] bytes = out.toByteArray();
        record.allocate(bytes.length);
        System.arraycopy(bytes, 0, record.bytes, 0, bytes.length);
        RmsStorage.saveRecord(this.practiceMode ? "LIFEP" : "LIFEG", record);
        try { out.close(); } catch (IOException e) { e.printStackTrace(); }
    }

    void resetMode()
    {
        this.practiceMode = false;
    }

    // Restores a saved game from RMS when fromSave is set, otherwise starts a new one.
    final void initState(boolean fromSave)
    {
        System.out.println("init 0");
        this.hudDirty = false;
        // resumed mirrors fromSave here and is set again after loading; onActivate uses it to
        // ignore its first call.
        this.resumed = fromSave;
        this.boostPending = false;
        this.brakePending = false;
        // resetMode clears practiceMode before the record name is chosen below, so the load reads
        // the record named for non-practice play.
        resetMode();
        for (int i = 0; i < 4; i++)
        {
            // Every car slot gets a new active Car before either path runs, since both newGame and
            // the load pass carEffects[i] into the PlayerState at index i.
            this.carEffects[i] = new Car();
            this.carEffects[i].setActive(true);
        }
        this.hud = GameMain.instance2.getHud();
        if (this.hud == null)
        {
            Engine.fatal("hud is null");
            return;
        }
        this.hud.reset();
        if (fromSave)
        {
            RaceScene pScene = this;
            ByteBuf record = RmsStorage.loadRecord(this.practiceMode ? "LIFEP" : "LIFEG");
            ByteArrayInputStream in = new ByteArrayInputStream(record.bytes);

            // ---- Read scalar fields ----
            pScene.playerIndex = StreamUtil.readInt(in);
            pScene.firstRound = StreamUtil.readBoolean(in);

            // ---- Read usedSlots[] ----
            for (int i = 0; i < 10; i++)
                pScene.usedSlots[i] = StreamUtil.readInt(in);

            // ---- Read deck objects ----
            pScene.playerDeck = new CareerDeck();
            pScene.playerDeck.readFrom(in);
            pScene.aiDeck = new CollegeCareerDeck();
            pScene.aiDeck.readFrom(in);
            pScene.prizeDeck = new PrizeDeck();
            pScene.prizeDeck.readFrom(in);
            pScene.cardDeck = new ChainSerializer();
            pScene.cardDeck.readFrom(in);

            // ---- Read participant count + per-player objects ----
            pScene.carCount = StreamUtil.readInt(in);
            for (int i = 0; i < pScene.carCount; i++)
            {
                // A fresh PlayerState is built per saved car and given the car's own Car, so
                // effects stay matched by index to cars.
                pScene.cars[i] = new PlayerState();
                pScene.cars[i].readFrom(in, pScene.carEffects[i]);
                // setupCar is called with team and kind as just read, which rebuilds the
                // sprites, name and portrait image from the saved indices.
                pScene.setupCar(pScene.cars[i], pScene.cars[i].team, pScene.cars[i].kind);
                pScene.cars[i].setAnim(0);
            }

            // ---- Create game board and restore state ----
            pScene.raceEngine = GameMain.instance2.getBoard();
            GameBoard board = pScene.raceEngine;
            board.setup(pScene.cars, pScene.prizeDeck, pScene.playerDeck, pScene.aiDeck, pScene.cardDeck, pScene.carCount, pScene.hud);
            board.restore();
            board.practice = pScene.practiceMode;

            // ---- Read state and execute state-specific fixups ----
            pScene.setState(StreamUtil.readInt(in));
            orderRound = StreamUtil.readBoolean(in);
            pScene.finishCount = StreamUtil.readInt(in);
            pScene.leaderIndex = StreamUtil.readInt(in);
            // leaderIndex names the local car, so it is handed to the board before the turn is
            // set.
            board.setLocalPlayer(pScene.leaderIndex);
            // resumed is set so the first onActivate after loading returns early instead of acting
            // on the restored state.
            pScene.resumed = true;
            board.setTurn(pScene.playerIndex);
            // nextPlayer saves in the step that ended the last turn (a move 5, a career card 6 or 23,
            // a skipped turn 14, a spin's result 26 or 27): the new turn is announced rather than
            // waiting in a step that will not come again.
            if (pScene.state == 5 || pScene.state == 6 || pScene.state == 14 || pScene.state == 23 || pScene.state == 26 || pScene.state == 27)
                pScene.announceAction(false);

            // Subclass data is read last, matching where writeState placed it.
            pScene.readState(in);
            try { in.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        else
        {
            newGame();
        }
    }

    // Lays out the board above the HUD.
    final void initBoard()
    {
        System.out.println("init 1");
        this.layoutBoard(true);
    }

    // Loads the red car frames and builds the palette-swapped copies for the other three colours.
    final void loadCarSprites()
    {
        System.out.println("init 2");
        GameMain game = GameMain.instance2;
        // The sprite frames are built once per GameMain and kept there; carFramesBuilt guards against
        // rebuilding them when a second scene starts.
        if (!game.carFramesBuilt)
        {
            // Only the red frames come from the asset cache; the yellow, blue and green sets in
            // banks 1 to 3 are made by repaletting them.
            AssetLoader assets = game.imageBank;

            // ---- Allocate start/stop sprite cache ----
            if (game.startStopEnabled)
            {
                game.startSpriteFrames = new Picture[4][16];
                game.stopSpriteFrames = new Picture[4][16];
            }

            // ---- Load default sprite frames from asset cache ----
            for (int i = 0; i < 16; ++i)
            {
                // Frame i of the cached sequence fills slot i of bank 0, the red bank from which
                // the other banks are derived.
                game.spriteFrames[0][i] = assets.getFrame("carGred", ".png", i, false, false);
                if (game.startStopEnabled)
                {
                    game.startSpriteFrames[0][i] = assets.getFrame("carGstart01_red", ".png", i, false, false);
                    game.stopSpriteFrames[0][i] = assets.getFrame("carGstop01_red", ".png", i, false, false);
                }
            }

            // ---- Apply palette swaps for 3 additional colors (yellow, blue, green) ----
            PaletteSwapper swapper = new PaletteSwapper();
            GameString sb = new GameString();
            for (int color = 1; color <= 3; ++color)
            {
                switch (color)
                {
                    case 1:
                        swapper.loadPalette("car_yellow.plf");
                        break;
                    case 2:
                        swapper.loadPalette("car_blue.plf");
                        break;
                    case 3:
                        swapper.loadPalette("car_green.plf");
                        break;
                }

                // ---- Swap car color for all 16 rotation frames ----
                for (int n = 0; n < 16; ++n)
                {
                    // The image name is rebuilt for each frame as the base name plus n + 1, so
                    // slot n is made from the file numbered n + 1; one GameString is reused for
                    // all three names.
                    sb.setText("carGred"); // reset
                    sb.appendInt(n + 1);
                    sb.append2(".png");
                    game.spriteFrames[color][n] = swapper.repaletteImage(sb.getNativeString());
                    if (game.startStopEnabled)
                    {
                        sb.setText("carGstart01_red"); // reset
                        sb.appendInt(n + 1);
                        sb.append2(".png");
                        game.startSpriteFrames[color][n] = swapper.repaletteImage(sb.getNativeString());
                        sb.setText("carGstop01_red"); // reset
                        sb.appendInt(n + 1);
                        sb.append2(".png");
                        game.stopSpriteFrames[color][n] = swapper.repaletteImage(sb.getNativeString());
                    }
                }
            }
            game.carFramesBuilt = true;
        }

        // ---- Cache sprite references ----
        carSprites = game.spriteFrames;
        carStartSprites = game.startSpriteFrames;
        carStopSprites = game.stopSpriteFrames;
    }

    // Applies sprite sets and portraits to all cars.
    final void initCars()
    {
        System.out.println("init 3");
        AssetLoader assets = this.game.imageBank;

        // ---- Apply sprite sets to each player ----
        for (int i = 0; i < this.carCount; ++i)
        {
            // team picks which of the four sprite banks this car draws with.
            int colorIdx = this.cars[i].team;
            if (GameMain.instance2.startStopEnabled)
                this.cars[i].car.setFrames(carSprites[colorIdx], carStartSprites[colorIdx], carStopSprites[colorIdx]);
            else
                this.cars[i].car.setFrames(carSprites[colorIdx], null, null);

            // ---- Assign portraits ----
            if (!this.resumed)
            {
                // On a new game the portrait follows team: 0 gets port3, 1 port4, 2 port2 and 3
                // port1. setupCar chooses by appearance index instead, and it calls setPortrait
                // again for every car it sets up in startReplay.
                switch (colorIdx)
                {
                    case 0:
                        this.cars[i].setPortrait(assets, "port3", 1);
                        break;
                    case 1:
                        this.cars[i].setPortrait(assets, "port4", 1);
                        break;
                    case 2:
                        this.cars[i].setPortrait(assets, "port2", 1);
                        break;
                    case 3:
                        this.cars[i].setPortrait(assets, "port1", 0);
                        break;
                }
            }
        }

        // ---- Initialize HUD and soft keys ----
        this.hud.setActive(this.cars[this.playerIndex]);
        this.game.setPrimaryIcon(3);
        this.game.setSecondaryIcon(4);
        this.game.getOptions().playSound(9);

        // ---- Initialize UI labels ----
        this.menuOpen = false;
        // On a new game this save returns early, since newGame has left state at 4.
        if (!this.resumed)
            this.save();
        this.labelSpeed = Strings.get(208, null);
        this.labelRank = Strings.get(209, null);
        this.labelLap = Strings.get(210, null);
        if (this.game.isActiveGame() && !this.practiceMode)
            this.hud.showTrial();
    }

    /**
     * Advances the scene one frame. An open editor takes priority over everything; next, a check
     * for all cars finished can end the game. Otherwise the effects, board and HUD update before
     * the per-state step runs.
     */
    public final void onTick()
    {
        // While the editor is open, remember the state to return to
        if (GameMain.instance2.editorOpen)
        {
            // Only the first tick of an editor session stores the state, so later ticks in state
            // 29 do not overwrite it.
            if (pendingState == -1) pendingState = state;
            setState(29);
            return;
        }
        // When the editor closes, the stored state is restored through setState, which reruns its
        // entry work, such as resetting the spinner for state 20.
        if (pendingState != -1) { setState(pendingState); pendingState = -1; }
        if (practiceMode) hud.hideTrial();

        this.updateSoftKeys();
        // Each of the carCount cars must be finished; the loop ANDs their flags together.
        boolean allDone = true;
        for (int i = 0; i < this.carCount; i++)
            allDone = allDone && this.cars[i].finished;

        // Every car has finished: rank them and show the results
        if (allDone)
        {
            setState(13);

            ResultScreen results = new ResultScreen();
            int count = this.carCount;
            GameMain.refresh();
            results.count = count;
            results.hud = this.hud;
            results.cars = this.cars;
            // ---- Compute scores: base score + accumulated winnings ----
            int[] scores = new int[4];
            PlayerState[] allPlayers = new PlayerState[4];
            for (int i = 0; i < results.count; ++i)
            {
                scores[i] = RetirementScreen.score(results.cars[i]);
                RandomReward wins;
                for (wins = results.cars[i].items; wins != null; wins = (RandomReward) wins.next)
                    scores[i] += wins.amount;
            }
            for (int i = 0; i < count; i++)
                allPlayers[i] = this.cars[i];
            for (int i = count; i < 4; i++)
                allPlayers[i] = null;
            // Ranking by repeated maximum: each pass takes the highest remaining total and nulls
            // that car out, so ties go to the lower index. Totals of 370000, 410000 and 370000
            // rank car 1 first, then car 0, then car 2.
            for (int i = 0; i < count; i++)
            {
                int bestScore = -9999999;
                int bestIndex = -1;
                for (int j = 0; j < results.count; j++)
                {
                    if (allPlayers[j] != null && scores[j] > bestScore)
                    {
                        bestScore = scores[j];
                        bestIndex = j;
                    }
                }
                results.scores[i] = bestScore;
                results.ranking[i] = allPlayers[bestIndex];
                allPlayers[bestIndex] = null;
            }
            // ---- Load background + set up body text ----
            AssetLoader loader = GameMain.instance2.imageBank;

            // The background image is loaded only when niceBgEnabled is on; otherwise it stays
            // null.
            results.background = GameMain.instance2.niceBgEnabled
                ? loader.loadImage("splash_b2.png")
                : null;
            results.title = ScreenFactory.create(160);
            GameString sb = new GameString();
            sb.formatWith1(Strings.get(161, null), results.ranking[0].name);
            results.winnerText = new GameString(sb);
            results.hud.setActive((PlayerState) null);
            results.hud.setOpponent((PlayerState) null);
            results.hud.closeMessage();
            results.hud.closePanel();
            results.hud.openPanel();
            results.hud.hideAll();
            // ---- Wrap up and push result screen ----
            if (!results.ranking[0].isCpu)
            {
                // A win by a non-CPU car plays sound 8 and locks the HUD; a CPU winner plays sound
                // 7.
                GameMain.instance2.getOptions().playSound(8);
                results.hud.setLocked(true);
            }
            else
            {
                GameMain.instance2.getOptions().playSound(7);
            }
            // Returning here stops the rest of onTick so no further race logic runs behind the
            // results screen.
            this.game.screenStack.pushMode(results);
            return;
        }

        // Update effect timers
        for (int i = 0; i < 4; i++)
            this.carEffects[i].update(this.game.frameTime());
        this.raceEngine.update();
        this.hud.update();
        if (this.hudDirty)
        {
            this.hud.closeMessage();
            this.hudDirty = false;
        }
        GameBoard.showOverlay = false;

        switch (this.state)
        {
            case 1:
                // State 1 waits on the board: the first tick on which isSettled is false moves the
                // scene to state 5, where board events are handled.
                if (!this.raceEngine.isSettled())
                {
                    this.setState(5);
                    return;
                }
                return;
            case 2:
            {
                // State 2 starts a turn in the first round. A non-CPU car gets the career choice
                // screen, and onActivate handles its answer. A CPU car decides on the parity of a
                // random number; an even value takes the same follow branch as choice 0.
                this.hud.setActive(this.cars[this.playerIndex]);
                PlayerState player = this.cars[this.playerIndex];
                if (!player.isCpu)
                {
                    this.raceEngine.clearHighlight();
                    this.hud.closeMessage();
                    this.hud.closePanel();
                    CareerScreen cardChoice = new CareerScreen();
                    cardChoice.prepare();
                    cardChoice.clampEnds = true;
                    this.game.screenStack.pushMode(cardChoice);
                    return;
                }
                int roll = this.game.random();
                if (roll % 2 == 0)
                {
                    this.raceEngine.follow(player.car, true);
                    this.announceStep(true);
                }
                else
                {
                    this.raceEngine.follow(player.car, false);
                    this.announceStep(false);
                }
                this.raceEngine.focusOn(player.car);
                return;
            }
            case 3:
                this.drawCareerCard();
                return;
            case 5:
            {
                // Ranks are recomputed on every tick of state 5 before the board's current event
                // is examined.
                this.updateRanks();
                int eventId = this.raceEngine.eventId();
                // Event 0 ends the move, 22 draws a career card, 40 opens the spinner, 41 records
                // a starting-order roll, 50 runs a tile action, and 53 and 56 are the two-pass
                // boost and brake spins.
                switch (eventId)
                {
                    case 0:
                        this.afterMove();
                        return;
                    case 22:
                        this.setState(6);
                        if (!this.cars[this.playerIndex].isCpu)
                        {
                            CarouselMenu select = new CarouselMenu();
                            select.configure(this.playerDeck.count, GameMain.instance2.imageBank.loadImage("cardback.png"), 1, Strings.get(38, null));
                            GameMain.instance2.screenStack.pushMode(select);
                            return;
                        }
                        this.drawCareerCard();
                        return;
                    case 40:
                        this.hud.showMessage(0, Strings.get(109, null), this.game.defaultFont, -1);
                        this.setState(20);
                        return;
                    case 41:
                    {
                        // The roll is stored at the roller's position; the third car to roll, for
                        // example, stores its spin in rankings[2]. finishCount then points to the
                        // next car.
                        this.rankings[this.finishCount] = this.raceEngine.spinValue();
                        this.roundsRun++;
                        this.finishCount++;
                        int placed = 0;

                        // ---- All cars have rolled: order them by result ----
                        if (this.finishCount >= this.carCount)
                        {
                            for (int i = 0; i < this.carCount; ++i)
                            {
                                // Each pass picks the highest remaining roll, with ties going to
                                // the lower index, and moves that car from finishedCars into the
                                // next front slot of cars. Rolls of 4, 9 and 4 give the order
                                // second roller, first roller, third roller.
                                int maxScore = -10;
                                int best = -1;
                                for (int j = 0; j < this.carCount; j++)
                                {
                                    if (this.rankings[j] > maxScore)
                                    {
                                        maxScore = this.rankings[j];
                                        best = j;
                                    }
                                }
                                this.cars[placed] = this.finishedCars[best];
                                this.finishedCars[best] = null;
                                ++placed;
                                this.rankings[best] = -1;
                            }
                            // The order round ends here; setPlayerCount gives the board the final
                            // count before beginRace sets up turn 0.
                            orderRound = false;
                            this.raceEngine.setPlayerCount(this.carCount);
                            this.beginRace();
                            // The new order is saved straight away, once orderRound is cleared so
                            // the save is not skipped.
                            this.save();
                            return;
                        }
                        // Not every car has rolled yet, so the next car in the round is announced.
                        this.announceReplayTurn();
                        return;
                    }
                    case 50:
                        this.announceAction(true);
                        return;
                    case 53:
                        if (this.boostPending)
                        {
                            int roll = this.raceEngine.spinValue();
                            int boostResult;
                            // Second pass of event 53: a spin of 8 to 10 awards 10000, 5 to 7
                            // awards 5000, and anything else awards nothing and only shows a
                            // 3-second message. A spin of 6, for example, gives 5000.
                            if (roll <= 10 && roll >= 8)
                            {
                                boostResult = 10000;
                            }
                            else if (roll >= 5 && roll <= 7)
                            {
                                boostResult = 5000;
                            }
                            else
                            {
                                boostResult = 0;
                                if (this.cars[this.playerIndex].isCpu)
                                {
                                    this.infoText.formatWith1(Strings.get(328, null), this.cars[this.playerIndex].name);
                                    this.hud.showMessage(0, this.infoText.toSdkString(), GameMain.instance2.defaultFont, 3000);
                                }
                                else
                                {
                                    this.hud.showMessage(0, Strings.get(329, null), GameMain.instance2.defaultFont, 3000);
                                }
                                this.delayTimer.start(3000);
                            }
                            if (boostResult != 0)
                            {
                                GameHud.formatValue(boostResult, this.resultText);
                                if (this.cars[this.playerIndex].isCpu)
                                    this.infoText.formatWith2(Strings.get(326, null), this.cars[this.playerIndex].name, this.resultText.toSdkString());
                                else
                                    this.infoText.formatWith1(Strings.get(327, null), this.resultText.toSdkString());
                                // award returns a delay that is used for both the message and the
                                // timer, so state 26 waits for that same span.
                                int boostDelay = this.hud.award(boostResult, this.playerIndex, this.cars, this.carCount, false);
                                this.hud.showMessage(0, this.infoText.toSdkString(), GameMain.instance2.defaultFont, boostDelay);
                                this.delayTimer.start(boostDelay);
                            }
                            this.setState(26);
                            return;
                        }
                        // First pass: the boost spin is announced and boostPending is set, so the
                        // next time event 53 is seen the spin is scored instead.
                        this.announceTurn(true, true, false);
                        this.boostPending = true;
                        return;
                    case 56:
                        if (this.brakePending)
                        {
                            // The payout is the spin times 10000; a spin of 7 pays 70000.
                            int payout = this.raceEngine.spinValue() * 10000;
                            GameHud.formatValue(payout, this.resultText);
                            if (this.cars[this.playerIndex].isCpu)
                                this.infoText.formatWith2(Strings.get(336, null), this.cars[this.playerIndex].name, this.resultText.toSdkString());
                            else
                                this.infoText.formatWith1(Strings.get(337, null), this.resultText.toSdkString());
                            this.hud.showMessage(0, this.infoText.toSdkString(), GameMain.instance2.defaultFont, 3000);
                            this.delayTimer.start(3000);
                            this.setState(27);

                            // ---- Pay out the roll times $10000 ----
                            this.hud.beginMove();
                            GameMain.instance2.random();
                            GameMain.instance2.getOptions().playSound(0 + 11);
                            // moveUnit is given the fund before and after the payout, which is why
                            // it is called before addCash changes the fund.
                            this.hud.moveUnit(false, this.cars[this.playerIndex].fund, this.cars[this.playerIndex], this.cars[this.playerIndex].fund + payout);
                            this.cars[this.playerIndex].addCash(payout);
                            return;
                        }
                        this.announceTurn(true, false, true);
                        this.brakePending = true;
                        return;
                }
                return;
            }
            case 7:
                if (!delayTimer.isDone())
                {
                    return;
                }
                // During the order round the rolling car is cars[finishCount]; otherwise it is
                // cars[playerIndex]. Only announceTurn and announceReplayTurn enter state 7, and
                // they do so only for a CPU car, which moves to state 1 once the timer ends.
                PlayerState activeCar = this.cars[orderRound ? this.finishCount : this.playerIndex];
                if (activeCar.isCpu)
                {
                    this.setState(1);
                }
                return;
            case 8:
                if (!delayTimer.isDone())
                {
                    return;
                }
                this.announceAction(false);
                return;
            case 9:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                this.setState(3);
                return;
            case 11:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                this.announceTurn(false, false, false);
                return;
            case 14:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                // skipTurn is cleared before the turn passes, so the same car is not skipped again
                // next round.
                this.cars[this.playerIndex].skipTurn = false;
                this.skipTurn();
                return;
            case 20:
            {
                // ---- Advance the spinner bar, wrapping at 200 ----
                int frameTime = this.game.frameTime();
                // The spinner advances by the fixed rate held in SPIN_RATE, scaled by frame time, and
                // wraps past 200, so it runs 0-200 in a loop.
                this.spinAngle = FixedPoint.toInt(Motion.step(FixedPoint.fromInt(this.spinAngle), SPIN_RATE, frameTime));
                // For example, 195 advanced by 12 becomes 207 and wraps to 7.
                if (this.spinAngle > 200)
                {
                    this.spinAngle -= 200;
                }
                GameBoard.showOverlay = true;
                return;
            }
            case 25:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                this.hud.closeMessage();
                this.announceTurn(false, false, false);
                return;
            case 26:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                if (!this.hud.isIdle())
                {
                    return;
                }
                this.boostPending = false;
                this.raceEngine.endBoost();
                this.afterMove();
                return;
            case 27:
                if (!this.delayTimer.isDone())
                {
                    return;
                }
                this.brakePending = false;
                this.raceEngine.endBrake();
                this.afterMove();
                return;
            default:
                return;
        }
    }

    /**
     * Paints the scene, or opens the pause menu instead when Engine.pauseRequest asks for it.
     */
    public final void onDraw(GraphicsWrapper g)
    {
        // Entering state 28 clears the pause request so the pause menu below cannot open during
        // the ending.
        if (state == 28)
        {
            Engine.pauseRequest = 0;
        }
        // pauseRequest 1 is a request to open the pause menu from paint; it is cleared first so
        // the menu opens once.
        if (Engine.pauseRequest == 1 && !resumed && state != 28)
        {
            Engine.pauseRequest = 0;
            menuOpen = true;
            game.pauseGame();
            PauseMenu pauseMenu = new PauseMenu();
            // The pause context is 1 during the starting-order round, 2 when the local car is not
            // the one whose turn it is, and 0 otherwise.
            int pauseContext = 0;
            if (orderRound)
                pauseContext = 1;
            else if (this.localPlayer() != this.cars[this.playerIndex])
                pauseContext = 2;
            pauseMenu.init(this.localPlayer(), this.hud, this.usedSlots, pauseContext);
            this.game.screenStack.pushMode(pauseMenu);
            return;
        }
        // The whole 360 by 640 area is cleared to green before the board and HUD draw over it.
        g.setColor(GraphicsWrapper.rgb(69, 145, 0));
        g.setClip(0, 0, 360, 640);
        g.fillRect(0, 0, 360, 640);
        this.raceEngine.draw(g);
        this.hud.draw(g);
        if (state == 20)
        {
            // The spinner bar sits 24 pixels above the HUD bar, with a black outline drawn around
            // the white 180 by 6 track.
            int y = 640 - this.hud.barHeight() - 24;
            // The fill rises and falls over each 0-200 cycle: spinAngle 40 gives 72 pixels, 100
            // gives the full 180, and 150 gives (200 - 150) * 180 / 100 = 90.
            int barWidth = (spinAngle < 100 ? spinAngle : (200 - spinAngle)) * 180 / 100;
            g.setColor(0);
            g.drawRect(89, y - 1, 182, 7);
            g.setColor(GraphicsWrapper.rgb(255, 255, 255));
            g.fillRect(90, y, 180, 6);
            g.setColor(GraphicsWrapper.rgb(0, 255, 0));
            g.fillRect(90, y, barWidth, 6);
            BitmapFont font = GameMain.instance2.currentFont();
            // The speed label ends 2 pixels left of the bar, the rank label starts at x 272, just
            // past the bar's right end at 270, and the lap label is centred over the bar one line
            // pitch higher.
            int speedLabelX = 90 - (font.measure(this.labelSpeed)) - 2;
            font.drawLine(g, this.labelSpeed, speedLabelX, y);
            font.drawLine(g, this.labelRank, 272, y);
            int barX = 90;
            font.drawLine(g, this.labelLap, barX + (180 - font.measure(this.labelLap)) / 2, y - font.linePitch);
        }
    }

    // Called when this screen regains focus after a pushed screen closes.
    public final void onActivate()
    {
        // ---- Returning from the pause menu ----
        if (menuOpen)
        {
            // Every timer the game tracks is resumed once the pause menu closes.
            ObjectList timers = this.game.getTimers();
            for (int i = 0; i < timers.size(); i++)
            {
                ((Timer) timers.get(i)).resume();
            }
            menuOpen = false;

            // ---- Check if quit was pressed ----
            if (this.game.selectedIndex == 1)
            {
                quitToLobby();
                return;
            }
            updateSoftKeys();
            return;
        }
        // Only quitToLobby sets state 17; once the scene is in it, later activations do nothing.
        if (state == 17)
        {
            return;
        }
        // The first activation after a load only clears resumed, leaving the restored state for
        // onTick and input to drive.
        if (resumed)
        {
            resumed = false;
            return;
        }
        switch (this.state)
        {
            case 2:
                // selectedIndex 0 from the career screen takes the direct path; any other value
                // opens the card choice.
                if (this.game.selectedIndex == 0)
                {
                    // Choice 0 starts a 3-second wait in state 25. That wait ends with a turn
                    // announcement, either from onTick when the timer runs out or from a fire key
                    // pressed after 250 ms.
                    this.raceEngine.follow(this.cars[this.playerIndex].car, true);
                    setState(25);
                    this.delayTimer.start(3000);
                    this.hud.closeMessage();
                    this.hud.openPanel();
                }
                else
                {
                    // Any other choice goes through a card carousel sized to the remaining career
                    // cards. State 21 turns into state 3 when the carousel closes, and state 3
                    // draws a career card.
                    setState(21);
                    this.raceEngine.follow(this.cars[this.playerIndex].car, false);
                    CarouselMenu select = new CarouselMenu();
                    select.configure(this.playerDeck.count, this.game.imageBank.loadImage("cardback.png"), 1, Strings.get(38, null));
                    this.game.screenStack.pushMode(select);
                }
                this.raceEngine.focusOn(this.cars[this.playerIndex].car);
                break;
            case 3:
                this.announceTurn(false, false, false);
                this.raceEngine.focusOn(this.cars[this.playerIndex].car);
                this.hudDirty = true;
                break;
            case 4:
                this.hud.setActive((PlayerState) null);
                this.showLineup();
                break;
            case 6:
            {
                // State 6 follows a career-card event. A non-CPU car comes back from the carousel,
                // draws and picks a card, then waits in state 23 for the card screen to close. A
                // CPU car, returning from its timed card screen, picks and passes the turn at
                // once.
                PlayerState selectedCar = this.cars[this.playerIndex];
                if (!selectedCar.isCpu)
                {
                    this.drawCareerCard();
                    this.cars[this.playerIndex].pickCard(this.playerDeck, this.aiDeck);
                    this.setState(23);
                    break;
                }
                this.cars[this.playerIndex].pickCard(this.playerDeck, this.aiDeck);
                this.nextPlayer();
                this.announceTurn(false, false, false);
                break;
            }
            case 12:
                // A -1 selection quits to the lobby, after which selectedIndex is reset to 0.
                if (GameMain.instance2.selectedIndex == -1)
                {
                    this.quitToLobby();
                    GameMain.instance2.selectedIndex = 0;
                    return;
                }
                // startReplay returns at once when passed true, so from state 12 only the next
                // order-round turn is announced.
                this.startReplay(true);
                this.announceReplayTurn();
                break;
            case 13:
                this.quitToLobby();
                return;
            case 18:
            {
                int eventId = this.raceEngine.eventId();
                if (eventId != 25 && eventId != 11)
                {
                    break;
                }
                this.announceAction(true);
                break;
            }
            case 19:
                this.announceAction(true);
                break;
            case 21:
                this.setState(3);
                break;
            case 22:
            {
                if (GameMain.instance2.selectedIndex == -1)
                {
                    this.quitToLobby();
                    return;
                }
                // startReplay(false) unpacks the chosen lead car and the car count from
                // selectedIndex and builds the starting order before any cards are dealt.
                this.startReplay(false);
                // Deal three stamp cards to each player
                for (int i = 0; i < this.carCount; i++)
                {
                    // Each of the carCount cars takes three stamp cards off the top of the 21-card
                    // deck; with four cars that uses 12.
                    for (int n = 0; n < 3; n++)
                        this.cars[i].addCard((StwCard) this.cardDeck.draw());
                }
                this.setState(24);
                PlayerListScreen pRaceStart = new PlayerListScreen();
                // The list shows finishedCars, the order just built, and is pushed with autoClose
                // set; when it closes, onActivate runs again in state 24.
                pRaceStart.setup(this.finishedCars, this.hud, true, false, this.leaderIndex, null, false);
                pRaceStart.autoClose = true;
                pRaceStart.message.setNativeText(Strings.get(201, null));
                GameMain.instance2.screenStack.pushMode(pRaceStart);
                break;
            }
            case 23:
                this.nextPlayer();
                if (!this.firstRound) this.announceTurn(false, false, false);
                break;
            case 24:
                if (this.practiceMode)
                {
                    this.onRaceOver();
                    break;
                }
                this.showEnding();
                break;
            default:
                break;
        }
        // After any activation, a -1 selection while the board reports event 11 or 25 puts the
        // scene in look state 18.
        if ((this.raceEngine.eventId() == 11 || this.raceEngine.eventId() == 25) && this.game.selectedIndex == -1)
        {
            this.setState(18);
        }
        this.raceEngine.refresh();
        this.updateSoftKeys();
    }

    // Hides both soft keys.
    public final void onDeactivate()
    {
        game.setPrimaryVisible(false);
        game.setSecondaryVisible(false);
    }

    public final void onEnter() {}

    /**
     * Routes a key press. The primary key opens the pause menu and the secondary key opens the
     * player info screen. Any other key goes to the HUD and then to the editor or spinner handling
     * in states 29 and 20.
     */
    public final void onKeyPressed(int keyCode)
    {
        // Java groups this as (not secondary and not fire) or state != 28. Every key therefore
        // takes the normal path except the secondary and fire keys in state 28, which accept the
        // trial screen at the bottom.
        if (!this.game.isSecondaryKey(keyCode) && keyCode != ((Engine) this.game).fireKey || state != 28)
        {
            if (this.game.isPrimaryKey(keyCode))
            {
                menuOpen = true;
                this.game.pauseGame();

                PauseMenu pauseMenu = new PauseMenu();

                int pauseContext = 0;
                if (orderRound)
                    pauseContext = 1;
                else if (this.localPlayer() != this.cars[this.playerIndex])
                    pauseContext = 2;

                pauseMenu.init(this.localPlayer(), this.hud, this.usedSlots, pauseContext);
                this.game.screenStack.pushMode(pauseMenu);
                return;
            }
            if (this.game.isSecondaryKey(keyCode))
            {
                // Frame 2 of each of the four colour banks serves as that car's icon in the player
                // info screen.
                Picture[] icons = new Picture[4];
                icons[0] = this.carSprites[0][2];
                icons[1] = this.carSprites[1][2];
                icons[2] = this.carSprites[2][2];
                icons[3] = this.carSprites[3][2];
                PlayerInfoScreen menu = new PlayerInfoScreen();
                PlayerState localPlayer = this.localPlayer();
                menu.hud = this.hud;
                menu.players = this.cars;
                for (int ic = 0; ic < 4; ic++)
                    menu.buttons[ic] = icons[ic];
                menu.localPlayer = localPlayer;
                menu.finished = false;
                menu.initialized = false;
                this.game.screenStack.pushMode(menu);
                if (this.hud.hasOverlay())
                {
                    this.hud.closeOverlay();
                }
                return;
            }
            this.hud.keyPressed(keyCode);

            // Editor: '*' cycles through the four values, 2/4 and 5/6 adjust the active one
            if (state == 29)
            {
                if (keyCode == Canvas.KEY_STAR)
                {
                    // '*' moves editing from the first value to the second, third and fourth in
                    // turn; once on the fourth it stays there.
                    if (this.hud.editFirst)
                    {
                        this.hud.editFirst = false;
                        this.hud.editSecond = true;
                    }
                    else if (this.hud.editSecond)
                    {
                        this.hud.editSecond = false;
                        this.hud.editThird = true;
                    }
                    else if (this.hud.editThird)
                    {
                        this.hud.editThird = false;
                        this.hud.editFourth = true;
                    }
                }

                if (this.hud.editFirst)
                {
                    if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && this.hud.valueFirst > 0)
                        this.hud.valueFirst--;
                    // The first value runs from 0 to 100 (211 + 100 = 311 stops it), the second
                    // and third from 0 to 11, and the fourth from 0 to 3.
                    if ((keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && 211 + this.hud.valueFirst < 311)
                        this.hud.valueFirst++;
                }
                if (this.hud.editSecond)
                {
                    if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && this.hud.valueSecond > 0)
                        this.hud.valueSecond--;
                    if ((keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && this.hud.valueSecond < 11)
                        this.hud.valueSecond++;
                }
                if (this.hud.editThird)
                {
                    if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && this.hud.valueThird > 0)
                        this.hud.valueThird--;
                    if ((keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && this.hud.valueThird < 11)
                        this.hud.valueThird++;
                }
                if (this.hud.editFourth)
                {
                    if ((keyCode == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) && this.hud.valueFourth > 0)
                        this.hud.valueFourth--;
                    if ((keyCode == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) && this.hud.valueFourth < 3)
                        this.hud.valueFourth++;
                }
            }

            // Spinner: digit keys pick a value directly, fire stops the bar
            if (state == 20)
            {
                if (GameMain.instance2.quickSpin)
                {
                    // With quickSpin on, the very first key press in the spinner only turns the -2
                    // marker into -1 and is otherwise ignored.
                    if (pendingDigit == -2)
                    {
                        pendingDigit = -1;
                        return;
                    }
                    switch (keyCode)
                    {
                        case Canvas.KEY_NUM0:
                            pendingDigit = 10;
                            break;
                        case Canvas.KEY_NUM1:
                            pendingDigit = 1;
                            break;
                        case Canvas.KEY_NUM2:
                            pendingDigit = 2;
                            break;
                        case Canvas.KEY_NUM3:
                            pendingDigit = 3;
                            break;
                        case Canvas.KEY_NUM4:
                            pendingDigit = 4;
                            break;
                        case Canvas.KEY_NUM5:
                            pendingDigit = 5;
                            break;
                        case Canvas.KEY_NUM6:
                            pendingDigit = 6;
                            break;
                        case Canvas.KEY_NUM7:
                            pendingDigit = 7;
                            break;
                        case Canvas.KEY_NUM8:
                            pendingDigit = 8;
                            break;
                        case Canvas.KEY_NUM9:
                            pendingDigit = 9;
                            break;
                    }
                    // A digit key sets pendingDigit, with 0 standing for 10, and the spin is
                    // applied at once.
                    if (pendingDigit != -1)
                    {
                        this.raceEngine.setSpin(pendingDigit);
                        setState(1);
                        pendingDigit = -1;
                        return;
                    }
                }
                if (keyCode == this.game.fireKey || keyCode == Canvas.KEY_NUM5)
                {
                    // The stop value mixes the board's spin value with the bar position. spinAngle
                    // * 10 / 100 lies between 0 and 20, so a spin value of 3 stopped at spinAngle
                    // 150 gives (3 + 15) % 10 = 8. A result of 0 becomes 10, so the digit always
                    // lies between 1 and 10.
                    pendingDigit = (this.raceEngine.spinValue() + this.spinAngle * 10 / 100) % 10;
                    if (pendingDigit < 0) pendingDigit += 10;
                    if (pendingDigit > 9) pendingDigit -= 10;
                    if (pendingDigit == 0) pendingDigit = 10;
                    this.raceEngine.setSpin(pendingDigit);
                    setState(1);
                }
            }
            return;
        }
        // ---- Trial screen accepted ----
        hud.hideTrial();
        game.trialStarted = true;
        setState(12);
        startReplay(true);
        announceReplayTurn();
        layoutBoard(true);
        hud.closeTrial();
    }

    // Handles a tap: the lower corners of the board act as '*' and '#', elsewhere as fire.
    public final void onPointerPressed(int x, int y)
    {
        hud.pointerPressed(x);

        // aiActive is true when the car acting now is CPU-driven: cars[finishCount] during the
        // order round, otherwise cars[playerIndex]. A tap during its turn can start its move
        // early.
        boolean aiActive = false;
        if (orderRound) aiActive = cars[finishCount].isCpu;
        else aiActive = cars[playerIndex].isCpu;
        if (aiActive)
        {
            switch (this.state)
            {
                case 1:
                    startMove();
                    return;
                case 3:
                case 7:
                    if (this.cars[this.playerIndex].car.isReady())
                    {
                        startMove();
                        return;
                    }
                    break;
                case 9:
                    this.setState(3);
                    break;
            }
        }
        switch (this.state)
        {
            case 10:
            case 18:
            case 20:
            {
                // Of the three states in this case only 10 passes this test, so a tap in state 10
                // acts as pressing 5.
                if (this.state != 18 && this.state != 20 && this.state != 19 && this.state != 2)
                {
                    onKeyPressed(Canvas.KEY_NUM5);
                    return;
                }
                // Taps in the 40-pixel band just above the HUD bar count as '*' at the left edge
                // (x < 40) and '#' at the right (x > 320). Those keys look left and right in state
                // 18 and enter look mode in state 20.
                int tapUiY = 640 - this.hud.barHeight();
                if (x < 40 && y < tapUiY && y > tapUiY - 40)
                {
                    this.onKeyReleased(Canvas.KEY_STAR);
                    break;
                }
                if (x > 320 && y < tapUiY && y > tapUiY - 40)
                {
                    this.onKeyReleased(Canvas.KEY_POUND);
                    break;
                }

                // ---- Tap elsewhere ----
                if (state == 20)
                {
                    onKeyPressed(Canvas.KEY_NUM5);
                    break;
                }
                // In state 18, a tap elsewhere acts as releasing 5, which leaves look mode in
                // onKeyReleased.
                onKeyReleased(Canvas.KEY_NUM5);
                return;
            }
            case 15:
            case 16:
                onKeyReleased(Canvas.KEY_NUM5);
                break;
        }
    }

    // Handles a key release: digit shortcuts, fire to move, '*'/'#' to look around.
    public final void onKeyReleased(int keyCode)
    {
        boolean aiActive = false;
        if (orderRound) aiActive = cars[finishCount].isCpu;
        else aiActive = cars[playerIndex].isCpu;
        // Quick pick lets a digit key set a CPU car's spin directly, with 0 meaning 10, and moves
        // the scene to state 1.
        if (aiActive && GameMain.instance2.quickPick)
        {
            int digit = -1;
            switch (keyCode)
            {
                case Canvas.KEY_NUM0:
                    digit = 10;
                    break;
                case Canvas.KEY_NUM1:
                    digit = 1;
                    break;
                case Canvas.KEY_NUM2:
                    digit = 2;
                    break;
                case Canvas.KEY_NUM3:
                    digit = 3;
                    break;
                case Canvas.KEY_NUM4:
                    digit = 4;
                    break;
                case Canvas.KEY_NUM5:
                    digit = 5;
                    break;
                case Canvas.KEY_NUM6:
                    digit = 6;
                    break;
                case Canvas.KEY_NUM7:
                    digit = 7;
                    break;
                case Canvas.KEY_NUM8:
                    digit = 8;
                    break;
                case Canvas.KEY_NUM9:
                    digit = 9;
                    break;
            }
            if (digit != -1)
            {
                this.raceEngine.setSpin(digit);
                setState(1);
                return;
            }
        }

        // Fire or 5 during a CPU car's turn hurries it along. States 1, 3 and 7 start the move, 3
        // and 7 only once its Car isReady, and state 9 skips its wait and goes to state 3.
        if ((keyCode == this.game.fireKey || keyCode == Canvas.KEY_NUM5) && aiActive)
        {
            switch (state)
            {
                case 1:
                    startMove();
                    return;
                case 3:
                case 7:
                    if (this.cars[this.playerIndex].car.isReady())
                    {
                        startMove();
                        return;
                    }
                    break;
                case 9:
                    setState(3);
                    break;
            }
        }

        switch (this.state)
        {
            case 1:
                return;
            case 10:
                // In state 10, fire or 5 starts a non-CPU car's move: the panel closes and the
                // board gets a 250 ms delay before state 1.
                if (keyCode != this.game.fireKey && keyCode != Canvas.KEY_NUM5 || this.cars[this.playerIndex].isCpu)
                {
                    return;
                }
                hud.closePanel();
                this.raceEngine.delay(250, -1);
                setState(1);
                return;
            case 15:
                if (!delayTimer.isDone())
                {
                    return;
                }
                // In the first round the key breaks out of the switch and reaches the onRaceOver
                // call at the end. Otherwise onRaceOver runs here, and a turn is announced unless
                // the state is 16 afterwards.
                if (firstRound)
                {
                    break;
                }
                this.onRaceOver();
                if (this.state != 16)
                {
                    this.announceTurn(false, false, false);
                }
                return;
            case 16:
                if (!delayTimer.isDone())
                {
                    return;
                }
                break;
            case 18:
                if (keyCode == Canvas.KEY_POUND)
                {
                    this.raceEngine.lookRight();
                    return;
                }
                if (keyCode == Canvas.KEY_STAR)
                {
                    this.raceEngine.lookLeft();
                    return;
                }
                if (keyCode != this.game.fireKey && keyCode != Canvas.KEY_NUM5)
                {
                    return;
                }
                // Fire leaves look mode. Unless the board is on event 45 or busy, the look closes
                // and the spinner is shown; setState(20) comes after announceTurn, so it overrides
                // the state announceTurn chose. Otherwise exitLook hands over to state 19, whose
                // activation announces the action.
                if (this.raceEngine.eventId() != 45 && !this.raceEngine.busy)
                {
                    this.hud.closeMessage();
                    this.raceEngine.closeLook();
                    this.announceTurn(false, false, false);
                    this.setState(20);
                    this.updateSoftKeys();
                    return;
                }
                this.raceEngine.exitLook();
                this.setState(19);
                return;
            case 20:
                // '*' or '#' in the spinner opens look mode, except during the order round or for
                // a car that has finished.
                if (!orderRound && (keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) && !cars[playerIndex].finished)
                {
                    hud.closeMessage();
                    hud.closePanel();
                    hud.openPanel();
                    setState(18);
                    this.raceEngine.enterLook();
                    return;
                }
                return;
            case 25:
                // In state 25, fire or 5 ends the wait only once more than 250 ms have passed on
                // the timer.
                if (keyCode != this.game.fireKey && keyCode != Canvas.KEY_NUM5 || this.delayTimer.getElapsed() <= 250)
                {
                    return;
                }
                this.hud.closeMessage();
                this.announceTurn(false, false, false);
                return;
            default:
                return;
        }
        // States 15 (in the first round) and 16 reach this call only after their timer has run
        // out.
        onRaceOver();
    }

    // Deals a career card to the current player.
    private void drawCareerCard()
    {
        this.game.getOptions().playSound(6);
        // Only playerDeck is drawn from, for CPU and non-CPU cars alike; a null card is fatal.
        // setCareer receives the card before the choice screen shows it.
        CareerCard card = (CareerCard) playerDeck.draw();
        if (card == null)
        {
            Engine.fatal("AI drew NULL career card!");
            return;
        }
        this.cars[this.playerIndex].setCareer(card, false);
        CardChoice choice = new CardChoice();
        int delay;
        // A delay of -1 is passed for a non-CPU player and 3000 ms for a CPU car.
        if (!this.cars[this.playerIndex].isCpu)
        {
            delay = -1;
        }
        else
        {
            delay = 3000;
        }
        choice.initCard(delay);
        choice.setCard(card);
        this.game.screenStack.pushMode(choice);
    }

    final void restartRace()
    {
        this.announceTurn(false, false, false);
    }

    /**
     * The flag becomes announceTurn's first argument; when set, it picks the action message (66
     * for CPU, 63 otherwise) instead of the turn message.
     */
    void announceAction(boolean startStop)
    {
        this.announceTurn(startStop, false, false);
    }

    // Shows the turn message for the current player and picks the follow-up state.
    private void announceTurn(boolean bAdvanceTurn, boolean bBoostResult, boolean bBrakeResult)
    {
        // With bAdvanceTurn set, the boost and brake flags pick their own text, otherwise the
        // action text is used. Without it, the message reports a finished car, then a skipped car,
        // then a normal turn, in that order of priority. CPU messages name the car and last 1500
        // ms; a non-CPU message is shown with -1 as its duration.
        PlayerState player = this.cars[this.playerIndex];

        this.hud.focus(this.cars[this.playerIndex], true);
        if (!orderRound) this.updateSoftKeys();

        // ---- Build result notification text ----
        GameString msg = new GameString();
        Text label;
        if (player.isCpu)
        {
            if (bAdvanceTurn)
            {
                if (bBoostResult) label = Strings.get(324, null);
                else if (bBrakeResult) label = Strings.get(334, null);
                else label = Strings.get(66, null);
            }
            else if (player.finished)
            {
                label = Strings.get(165, null);
            }
            else if (player.skipTurn)
            {
                label = Strings.get(166, null);
            }
            else
            {
                label = Strings.get(65, null);
            }
            msg.formatWith1(label, player.name);
            hud.showMessage(0, msg.toSdkString(), game.currentFont(), 1500);
        }
        else
        {
            if (bAdvanceTurn)
            {
                if (bBoostResult) label = Strings.get(325, null);
                else if (bBrakeResult) label = Strings.get(335, null);
                else label = Strings.get(63, null);
            }
            else if (player.finished)
            {
                label = Strings.get(164, null);
            }
            else if (player.skipTurn)
            {
                label = Strings.get(167, null);
            }
            else
            {
                label = Strings.get(64, null);
            }
            hud.showMessage(0, label, this.game.currentFont(), -1);
            this.raceEngine.clearHighlight();
        }

        // skipTurn is tested before isCpu, so a skipped car of either kind waits 1.5 s in state 14
        // and then passes its turn. Otherwise a CPU car waits in state 7 with the board delayed by
        // the same 1.5 s, and a non-CPU car goes to the spinner.
        if (player.skipTurn)
        {
            setState(14);
            delayTimer.start(1500);
            return;
        }
        if (player.isCpu)
        {
            setState(7);
            delayTimer.start(1500);
            this.raceEngine.delay(1500, -1);
            return;
        }
        setState(20);
    }

    // Announces the next car's roll during the starting-order round.
    void announceReplayTurn()
    {
        GameString msg = new GameString();

        // Works like announceTurn for the starting-order round: cars[finishCount] is the car to
        // roll, and skipping does not apply.
        this.hud.setActive(this.cars[this.finishCount]);
        PlayerState player = this.cars[this.finishCount];

        if (player.isCpu)
        {
            msg.formatWith1(Strings.get(130, null), cars[finishCount].name);
            this.hud.showMessage(0, msg.toSdkString(), game.currentFont(), 1500);
        }
        else
        {
            this.raceEngine.clearHighlight();
            this.hud.showMessage(0, Strings.get(131, null), game.currentFont(), -1);
        }
        player = this.cars[this.finishCount];
        if (player.isCpu)
        {
            setState(7);
            delayTimer.start(1500);
            this.raceEngine.delay(1500, -1);
            return;
        }
        setState(20);
    }

    private void announceStep(boolean bSlowDown)
    {
        GameString msg = new GameString();

        if (bSlowDown)
        {
            PlayerState player = this.cars[this.playerIndex];
            // With bSlowDown, the car's attributes[0] chooses between strings 67 and 68, and the
            // scene waits in state 8, after which the turn is announced. Otherwise string 69 leads
            // to state 9, which draws a career card.
            if (player.attributes[0] == 0)
            {
                msg.formatWith1(Strings.get(67, null), cars[playerIndex].name);
            }
            else
            {
                msg.formatWith1(Strings.get(68, null), cars[playerIndex].name);
            }
            setState(8);
        }
        else
        {
            msg.formatWith1(Strings.get(69, null), cars[playerIndex].name);
            setState(9);
        }
        hud.showMessage(0, msg.toSdkString(), game.currentFont(), 1500);
        delayTimer.start(1500);
    }

    // Advance to next player.
    void nextPlayer()
    {
        // playerIndex wraps around, and wrapping past the last car ends the first round. With 4
        // cars, for example, index 3 becomes 0 and firstRound becomes false.
        this.playerIndex++;
        if (this.playerIndex >= this.carCount)
        {
            this.playerIndex = 0;
            this.firstRound = false;
        }

        // While still in the first round, each new turn starts in state 2; in later rounds the
        // state is left to the caller's announcement.
        if (firstRound) this.setState(2);
        this.updateRanks();
        PlayerState player = this.cars[this.playerIndex];

        if (!orderRound) this.updateSoftKeys();
        hud.focus(this.cars[playerIndex], true);
        this.raceEngine.setTurn(playerIndex);

        // ---- Assign a free random slot (1-9) for $10000 ----
        if (!firstRound && player.isCpu && player.wantsSlot())
        {
            int i;
            // A random index from 0 to 8 is redrawn until it lands on an unused slot; slot i is
            // shown to the player as i + 1.
            for (i = this.game.random() % 9; usedSlots[i] != 0; i = this.game.random() % 9)
            {
            }

            player.target = i;
            // The car pays 10000 for the slot, and state 11 waits 3 s before announcing its turn,
            // which is why afterMove does not announce in state 11.
            player.addCash(-10000);
            usedSlots[i] = 1;
            setState(11);
            this.delayTimer.start(3000);
            GameString trackNo = new GameString("");
            trackNo.appendInt(i + 1);
            trackNo.toNative();
            this.infoText.formatWith2(Strings.get(122, null), player.name, trackNo.toSdkString());
            this.hud.showMessage(0, this.infoText.toSdkString(), this.game.defaultFont, 3000);
        }

        // ---- Save game ----
        save();
    }

    /**
     * Empty here. It is called from states 15 and 16 in onKeyReleased and from state 24 in
     * practice mode.
     */
    void onRaceOver()
    {
    }

    // Sets up the soft keys for the current state.
    final void updateSoftKeys()
    {
        // Both soft keys show only in states 5 and 20; state 28 shows only the primary key, and
        // every other state hides both.
        if (state != 20 && state != 5)
        {
            if (state == 28)
            {
                game.setPrimaryVisible(true);
                game.setSecondaryIcon(0);
                game.setSecondaryVisible(false);
                return;
            }
            game.setPrimaryVisible(false);
            game.setSecondaryVisible(false);
            return;
        }
        game.setPrimaryIcon(3);
        game.setSecondaryIcon(4);
        game.setPrimaryVisible(true);
        game.setSecondaryVisible(true);
    }

    /**
     * Deletes the save in the same cases in which save refuses to write, replaces the screen stack
     * with a fresh lobby, turns quick spin and the editor off, and parks the scene in state 17.
     */
    private void quitToLobby()
    {
        // ---- Delete save records (practice = "LIFEP", normal = "LIFEG") ----
        if (orderRound || state == 12 || state == 4 || state == 22)
        {
            RmsStorage.deleteStore(this.practiceMode ? "LIFEP" : "LIFEG");
        }

        // ---- Replace the screen stack with the lobby ----
        MainMenuScreen pLobby = new MainMenuScreen();
        pLobby.onEnter();
        this.game.screenStack.reset(pLobby);
        GameMain.instance2.quickSpin = false;
        GameMain.instance2.editorOpen = false;

        // State 17 makes onActivate ignore any later resume of this scene.
        setState(17);
    }

    // Applies sprites, name and portrait to a car.
    final void setupCar(PlayerState player, int spriteBank, int colorIdx)
    {
        // loadCarSprites builds the frame banks only once, so calling it for each car just
        // refreshes the cached references.
        loadCarSprites();
        AssetLoader assets = this.game.imageBank;

        if (GameMain.instance2.startStopEnabled)
            player.car.setFrames(carSprites[spriteBank], carStartSprites[spriteBank], carStopSprites[spriteBank]);
        else
            player.car.setFrames(carSprites[spriteBank], null, null);

        // ---- Set display name ----
        switch (colorIdx)
        {
            // Appearances 0 and 2 set attributes[0] to 0, and 1 and 3 set it to 1; announceStep
            // later reads this value to choose its message. Any other index is fatal.
            case 0:
                player.name = Strings.get(125, null);
                player.attributes[0] = 0;
                break;
            case 1:
                player.name = Strings.get(126, null);
                player.attributes[0] = 1;
                break;
            case 2:
                player.name = Strings.get(127, null);
                player.attributes[0] = 0;
                break;
            case 3:
                player.name = Strings.get(128, null);
                player.attributes[0] = 1;
                break;
            default:
                Engine.fatal("error setting player name!");
                break;
        }
        // kind and team keep the indices passed in here; initState reads them back off each loaded
        // car to call this method again.
        player.kind = colorIdx;
        player.team = spriteBank;

        // ---- Set portrait image ----
        switch (colorIdx)
        {
            case 0:
                player.setPortrait(assets, "port1", 0);
                break;
            case 1:
                player.setPortrait(assets, "port2", 1);
                break;
            case 2:
                player.setPortrait(assets, "port3", 1);
                break;
            case 3:
                player.setPortrait(assets, "port4", 1);
                break;
        }
    }

    // Shows participant list.
    void showLineup()
    {
        Picture[] icons = new Picture[4];
        icons[0] = this.carSprites[0][2];
        icons[1] = this.carSprites[1][2];
        icons[2] = this.carSprites[2][2];
        icons[3] = this.carSprites[3][2];
        PlayerListScreen pParticipant = new PlayerListScreen();
        pParticipant.setup(this.cars, this.hud, false, false, -1, icons, true);
        this.game.screenStack.pushMode(pParticipant);

        // State 22 makes save skip, and when the list closes it tells onActivate to read the
        // player's choice from selectedIndex.
        setState(22);
    }

    // Sets up the starting-order round from the packed dialog result.
    void startReplay(boolean bCancelled)
    {
        // true is passed from state 12 and from the trial path, where this method does nothing;
        // false comes from state 22 after the lineup.
        if (bCancelled) return;

        int replayData = this.game.selectedIndex;
        if (replayData == -1)
        {
            this.quitToLobby();
            return;
        }

        // ---- Unpack (col << 16 | row << 8 | count) ----
        int col = replayData >> 16 & 0xff;
        int row = replayData >> 8 & 0xff;
        this.carCount = replayData & 0xff;
        this.leaderIndex = row;
        this.leaderLane = col;
        this.finishCount = 0;
        RaceScene.orderRound = true;
        this.roundsRun = 0;
        // The chosen car becomes non-CPU and moves to finishedCars[0], so it rolls first. Its old
        // slot is nulled so the random draw below cannot take it again.
        PlayerState replayLeader = this.cars[this.leaderIndex];
        replayLeader.kind = row;
        this.cars[this.leaderIndex].team = this.leaderLane;
        this.setupCar(this.cars[this.leaderIndex], this.leaderLane, row);
        PlayerState player = this.cars[this.leaderIndex];
        player.isCpu = false;
        this.finishedCars[0] = this.cars[this.leaderIndex];
        this.cars[this.leaderIndex] = null;
        int[] laneAvailable = new int[4];
        int[] appearanceAvailable = new int[4];
        for (int i = 0; i < 4; ++i)
        {
            laneAvailable[i] = 1;
            appearanceAvailable[i] = 1;
        }

        // ---- Mark leader's lane and appearance as used ----
        laneAvailable[this.leaderLane] = 0;
        appearanceAvailable[row] = 0;
        // Every car other than the chosen one, across all four slots, gets a random lane and
        // appearance not yet used, redrawn until a free one comes up. With four of each and at
        // most three cars left, a free one always remains.
        for (int i = 0; i < 4; ++i)
        {
            if (i != this.leaderIndex)
            {
                int nextLane;
                do
                {
                    nextLane = this.game.random() % 4;
                }
                while (laneAvailable[nextLane] == 0);
                laneAvailable[nextLane] = 0;
                int nextAppearance;
                for (nextAppearance = this.game.random() % 4; appearanceAvailable[nextAppearance] == 0; nextAppearance = this.game.random() % 4)
                {
                }
                appearanceAvailable[nextAppearance] = 0;
                this.setupCar(this.cars[i], nextLane, nextAppearance);
            }
        }
        // The remaining carCount - 1 places in finishedCars are filled by drawing random non-null
        // slots of cars; with 3 cars, for example, two of the other three are taken at random and
        // the last is dropped.
        for (int i = 1; i < this.carCount; ++i)
        {
            int picked;
            for (picked = this.game.random() % 4; this.cars[picked] == null; picked = this.game.random() % 4)
            {
            }
            this.finishedCars[i] = this.cars[picked];
            this.cars[picked] = null;
        }
        // rankings is cleared to -1 so the sort in onTick can tell unrolled cars apart.
        for (int i = 0; i < 4; ++i)
        {
            this.cars[i] = null;
            this.rankings[i] = -1;
        }
        // cars is rebuilt from finishedCars in the new order with a null tail, and leaderIndex
        // then moves to wherever a non-CPU car now sits.
        for (int i = 0; i < this.carCount; ++i)
        {
            this.cars[i] = this.finishedCars[i];
        }
        for (int i = 0; i < this.carCount; ++i)
        {
            if (!this.cars[i].isCpu)
            {
                this.leaderIndex = i;
            }
        }
    }

    // Starts the race once the starting order is known.
    void beginRace()
    {
        this.raceEngine.clearHighlight();
        // Turn order is the sorted starting order, so the top roller moves first, and each car's
        // rank is seeded from its position.
        this.playerIndex = 0;

        for (int i = 0; i < this.carCount; i++)
        {
            this.cars[i].ready = true;
            if (!this.cars[i].isCpu)
            {
                this.leaderIndex = i;
            }
            this.cars[i].setRank(i);
        }
        // Slots past carCount are nulled.
        for (int i = this.carCount; i < 4; i++)
        {
            this.cars[i] = null;
        }
        this.raceEngine.setLocalPlayer(this.leaderIndex);
        this.raceEngine.setTurn(0);
        this.setState(2);
    }

    /**
     * Passes the turn and announces the new car even during the first round, unlike afterMove.
     */
    void skipTurn()
    {
        this.nextPlayer();
        this.announceTurn(false, false, false);
    }

    /**
     * The car at leaderIndex is the one passed as the local player to the pause menu and the
     * player info screen.
     */
    PlayerState localPlayer()
    {
        return cars[leaderIndex];
    }

    // Ends the current move: either triggers the tile action or passes the turn on.
    void afterMove()
    {
        // A car standing on a tile whose value is not 24 triggers that tile's action; a tile value
        // of 24, or a car not on a tile, ends the turn.
        if (this.cars[this.playerIndex].car.onTile() && this.cars[this.playerIndex].car.tile().value != 24)
        {
            announceAction(true);
            return;
        }
        nextPlayer();
        // nextPlayer may already have chosen a waiting state, such as 11 after a CPU car buys a
        // slot, or 2 in the first round; the turn is announced only outside those cases and state
        // 15.
        if (!firstRound && state != 11 && state != 15)
        {
            announceTurn(false, false, false);
        }
    }

    /**
     * Empty here; anything it writes follows leaderIndex in the save record and must be read back
     * by readState in the same order.
     */
    void writeState(ByteArrayOutputStream out)
    {
    }

    void readState(ByteArrayInputStream in)
    {
    }

    /**
     * Stores the new state and runs its entry work: 1 opens the HUD panel, 3 closes the message
     * and panel, 15 starts a 250 ms timer, 20 restarts the spinner at 0 and shows the board's spin
     * value, and 29 opens the editor. Any other state only stores the number.
     */
    final void setState(int sceneState)
    {
        this.state = sceneState;
        switch (this.state)
        {
            case 1:
                hud.openPanel();
                return;
            case 3:
                hud.closeMessage();
                hud.closePanel();
                return;
            case 15:
                delayTimer.start(250);
                return;
            case 20:
                // ---- Reset the spinner ----
                this.spinAngle = 0;
                hud.closeMessage();
                int playerSpeed = this.raceEngine.spinValue();
                this.hud.showSpinner(playerSpeed, -1);
                return;
            case 29:
                this.hud.openEditor();
                break;
        }
    }

    // Ranks the cars by cash plus career income.
    final void updateRanks()
    {
        int[] result = new int[4];
        int[] order = new int[4];
        // order starts as the identity, so after sorting, order[x] is the index of the car in
        // place x.
        for (int x = 0; x < 4; ++x)
        {
            result[x] = -1;
            order[x] = x;
        }

        for (int x = 0; x < this.carCount; x++)
        {
            PlayerState entry = this.cars[x];
            // A car's worth is its fund plus its rank's goal, or plus its progress when goal is
            // -1; a car with no rank counts its fund alone.
            int score = entry.fund;
            if (entry.rank != null)
            {
                if (entry.rank.goal != -1)
                {
                    score += entry.rank.goal;
                }
                else
                {
                    score += entry.rank.progress;
                }
            }
            result[x] = score;
        }

        // ---- Bubble sort: order indices by score descending ----
        for (int x = 0; x < this.carCount; ++x)
        {
            for (int n = this.carCount - 1; n > x; --n)
            {
                // Strict < keeps equal scores in index order. Worths of 5000, 8000 and 8000, for
                // example, sort to order 1, 2, 0, so car 1 gets rank 0 and car 0 gets rank 2.
                if (result[n - 1] < result[n])
                {
                    int p = result[n];
                    result[n] = result[n - 1];
                    result[n - 1] = p;
                    int q = order[n];
                    order[n] = order[n - 1];
                    order[n - 1] = q;
                }
            }
        }

        for (int x = 0; x < this.carCount; ++x)
            this.cars[order[x]].setRank(x);
    }

    private void startMove()
    {
        // The board is told whether the move started from a state other than 1 or during the order
        // round; a move from state 1 in normal play passes false.
        boolean tapped = state != 1 || orderRound;
        setState(5);
        raceEngine.startMove(tapped);
    }

    // Centres the board in the screen area, leaving room for the HUD if requested.
    private void layoutBoard(boolean withHud)
    {
        int boardWidth = raceEngine.width();
        int boardHeight = raceEngine.height();
        int viewHeight;
        if (withHud)
        {
            viewHeight = 640 - hud.barHeight();
        }
        else
        {
            viewHeight = 640;
        }
        // The offsets are the negated half margins: a board 300 wide gives x = -30 and one 500
        // wide gives x = 70, so the board is centred in either case.
        int x = -((360 - boardWidth) >> 1);
        int y = -((viewHeight - boardHeight) >> 1);
        raceEngine.setViewport(x, y, 360, viewHeight);
    }

    /**
     * Shows the current car's perk chain in a splash, with text 207 wrapped to 315 pixels, then
     * picks the next state. An active game outside practice goes to 28, with the board laid out
     * full height and the HUD hidden; practice goes to 24; anything else goes to 12.
     */
    final void showEnding()
    {
        StwCardView pSplash = new StwCardView();
        pSplash.setChain(this.cars[this.playerIndex].perks);
        pSplash.flipping = false;
        pSplash.clampEnds = true;
        pSplash.showSplash = true;
        pSplash.textFont = GameMain.instance2.currentFont();
        pSplash.textLayout = new LineLayout();
        pSplash.textLayout.setSource(Strings.get(207, null));
        pSplash.textLayout.measure(pSplash.textFont, 315);
        GameMain.instance2.screenStack.pushMode(pSplash);
        if (this.game.isActiveGame() && !this.practiceMode)
        {
            this.setState(28);
            this.layoutBoard(false);
            this.hud.hideAll();
            return;
        }
        if (this.practiceMode)
        {
            this.setState(24);
            return;
        }
        this.setState(12);
    }

}
