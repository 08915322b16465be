/*
 * Holds one player's game state: money with automatic bankruptcy top-ups, a current and previous
 * career card with lock flags, a stack of reward items, a linked list of spin-to-win cards, up to
 * sixteen slot numbers, and an appended list of entry nodes. It also paints the player's portrait,
 * which is cut from a 3×3 sprite sheet, with a team-coloured frame and an optional rank badge.
 * setup must run before painting, and setPortrait before any size query. writeTo and readFrom
 * serialize the same fields in the same order. readFrom first calls setup, which re-registers the
 * player with the given car, and then overwrites the fields it reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class PlayerState {

  /**
   * Lock flag of the card that setCareer last replaced; pickCard uses it to choose a pile.
   */
  private boolean previousRankLocked;

  /**
   * 0 plays the idle portrait loop; 1 or 2 indexes sprites for a one-shot animation that paintFull
   * plays and then resets to 0.
   */
  private int animState;

  private boolean rankLocked;

  Car car;

  RandomReward items;

  boolean finished;

  private boolean animStarted;

  HouseCard badge;

  /**
   * slots[0] is the house slot given to setup; unused entries hold -1 and slotCount marks the next
   * free index.
   */
  int[] slots;

  /**
   * Head of a singly linked list that addEntry appends to; lastEntry tracks its tail.
   */
  Node entries;

  /**
   * Sheet of four equal-width rank cells in a single row, loaded by setRank.
   */
  private Picture rankSprite;

  CareerCard rank;

  StwCard perks;

  int difficulty;

  int tab;

  boolean waiting;

  private Node lastEntry;

  Text name;

  /**
   * -1 means no target; isTargeted tests exactly this value.
   */
  int target;

  /**
   * Column in rankSprite to draw; -1, set by setup, hides the badge.
   */
  int rankIndex;

  /**
   * Kept equal to the length of the items stack by pushItem and popItem; writeTo writes it as the
   * item count before walking the list.
   */
  int itemCount;

  /**
   * Rank replaced by setCareer; a non-null value makes pickCard return this card instead of the
   * current one.
   */
  private CareerCard previousRank;

  int kind;

  int team;

  int bonus;

  boolean hidden;

  int fund;

  /**
   * Board index of the car's tile, refreshed in writeTo, or -1 when the car is off the board.
   */
  int lastSlot;

  int[] scores;

  int labelWidth;

  /**
   * Counts each 20000 credited by addCash to lift a negative fund; getLoanTotal charges 25000 per
   * count.
   */
  int bankruptcies;

  int hits;

  /**
   * Three animations built from the same sheet: idle, and the one-shots chosen by setAnim with ids
   * 1 and 2.
   */
  private FrameAnimation[] sprites = new FrameAnimation[3];

  int slotCount;

  /**
   * Delays the next idle animation; it is restarted with 3000 plus nextRandom() % 3000
   * milliseconds.
   */
  private Timer timer;

  boolean active;

  /** A computer player; the lineup makes the human's car false. */
  boolean isCpu = true;

  /** The player loses the next turn. */
  boolean skipTurn;

  /** Set once the starting order is known. */
  boolean ready;

  /** attributes[0]: 1 for the characters spoken of as "she", 0 for "he". */
  int[] attributes = new int[1];

  /** The last spin-to-win bet: how many digits, which, and the stake. */
  int pickCount;
  int[] pickedDigits = new int[4];
  int stake;

  /** The spin-to-win card of kind card is played: it leaves the player's cards. */
  final void playCard(int card) {
    removePerk(card);
  }

  /**
   * Allocates the sixteen slot entries and four scores; most other state is left for setup to
   * initialize.
   */
  public PlayerState() {
    timer = new Timer();
    slots = new int[16];
    scores = new int[4];
  }

  /**
   * Pushes onto the front of the items stack, so popItem returns rewards in reverse order of
   * arrival.
   */
  final void pushItem(RandomReward item) {
    item.next = items;
    items = item;
    itemCount += 1;
  }

  /**
   * An empty stack returns null and leaves itemCount unchanged.
   */
  final RandomReward popItem() {
    if (items == null) {
      return null;
    }
    RandomReward item = items;
    items = (RandomReward) items.next;
    itemCount -= 1;
    return item;
  }

  /**
   * The old rank moves to previousRank only when there was one, but the old lock flag is always
   * copied. Setting null then X therefore pairs X's predecessor with the lock flag of the null
   * step.
   */
  final void setCareer(CareerCard rank, boolean locked) {
    previousRankLocked = rankLocked;
    rankLocked = locked;
    if (this.rank != null) {
      previousRank = this.rank;
    }
    this.rank = rank;
  }

  /**
   * Returns the card to a pile: previousRank if set, otherwise the current rank. Locked cards go
   * to other and the rest to pile. The bonus is cleared and previousRank dropped, but rank itself
   * stays set.
   */
  final void pickCard(Pile pile, Pile other) {
    boolean locked;
    CareerCard card;
    bonus = 0;
    if (previousRank != null) {
      card = previousRank;
      locked = previousRankLocked;
    } else {
      card = rank;
      locked = rankLocked;
    }
    if (locked) {
      other.push(card);
    } else {
      pile.push(card);
    }
    previousRank = null;
  }

  public final int getWidth() {
    // One cell of the 3×3 portrait sheet; for example, a 300-pixel-wide sheet gives 100.
    return sprites[0].frameAt(0).getWidth() / 3;
  }

  final int getRankScore() {
    if (rank == null) {
      return 0;
    }
    // The bonus is added on top of the card's own progress; raiseBonus is what grows it.
    int score = rank.progress + bonus;
    return score;
  }

  final int getRankLevel() {
    if (rank != null) {
      return rank.threshold;
    }
    return 0;
  }

  final void setBadge(HouseCard badge) {
    this.badge = badge;
    // Charging the cost through addCash means an unaffordable house triggers bankruptcy top-ups
    // instead of leaving a negative fund.
    addCash(-this.badge.cost);
  }

  /**
   * Refunds upgradeCost and returns the card to the HUD's pile; the badge field is left set.
   */
  final void applyBadge() {
    if (badge != null) {
      addCash(badge.upgradeCost);
      GameMain.instance2.resultScreen.hud.pile.push(badge);
    }
  }

  /**
   * Each pass adds 20000 until fund is no longer negative. For example, fund 5000 with amount
   * -30000 gives -25000, then -5000, then 15000, with bankruptcies rising by 2.
   */
  final void addCash(int amount) {
    fund += amount;
    while (fund < 0) {
      bankruptcies++;
      fund += 20000;
    }
  }

  final void addSlot(int slot) {
    // Writes at slotCount, which setup starts at 1 because slots[0] already holds the house slot.
    slots[slotCount] = slot;
    slotCount++;
  }

  /**
   * The same sheet backs all three animations, and each addPause call queues a cell index with the
   * value 1000. Idle plays cells 0,1,2,1,2,1 and animation 1 plays cells 4 and 5. Animation 2
   * plays 6,7,8 once for genderId 0; for any other value it plays 6,7,6,8 three times, for twelve
   * steps.
   */
  final void setPortrait(AssetLoader loader, String cardName, int genderId) {
    GameString pathName = new GameString();
    sprites[0] = new FrameAnimation();
    sprites[0].setItemHeight(200);
    sprites[1] = new FrameAnimation();
    sprites[1].setItemHeight(200);
    sprites[2] = new FrameAnimation();
    sprites[2].setItemHeight(200);
    pathName.setText(cardName);
    sprites[0].appendFrame(loader.loadImage(new StringBuffer()
        .append(pathName.getNativeString())
        .append(".png")
        .toString()));

    sprites[0].addPause(0, 1000);
    sprites[0].addPause(1, 1000);
    sprites[0].addPause(2, 1000);
    sprites[0].addPause(1, 1000);
    sprites[0].addPause(2, 1000);
    sprites[0].addPause(1, 1000);

    sprites[1].appendFrame(loader.loadImage(new StringBuffer()
        .append(pathName.getNativeString())
        .append(".png")
        .toString()));
    sprites[1].addPause(4, 1000);
    sprites[1].addPause(5, 1000);

    sprites[2].appendFrame(loader.loadImage(new StringBuffer()
        .append(pathName.getNativeString())
        .append(".png")
        .toString()));
    if (genderId == 0) {
      sprites[2].addPause(6, 1000);

      sprites[2].addPause(7, 1000);

      sprites[2].addPause(8, 1000);
      return;
    }
    int i;
    for (i = 0; i < 3; i++) {
      sprites[2].addPause(6, 1000);

      sprites[2].addPause(7, 1000);

      sprites[2].addPause(6, 1000);

      sprites[2].addPause(8, 1000);
    }
  }

  public final int getHeight() {
    return sprites[0].frameAt(0).getHeight() / 3;
  }

  final void paint(GraphicsWrapper g, int x, int y, boolean selected, boolean showRank) {
    paintFull(g, x, y, selected, showRank, false);
  }

  /**
   * When focused, a team-coloured frame is drawn around the portrait: a wider one while a one-shot
   * animation runs on a visible card, and a thinner one otherwise. Black lines under it form a
   * shadow. Team values outside 0..3 keep whatever colour was already set.
   */
  final void paintFull(GraphicsWrapper g, int x, int y, boolean focused, boolean showRank, boolean hiddenCard) {
    int h;
    int w;
    if (focused) {
      w = sprites[0].frameAt(0).getWidth() / 3;
      h = sprites[0].frameAt(0).getHeight() / 3;
      if ((animState != 0) && !hiddenCard) {
        switch (team) {
          case 0:
            g.setColor(GraphicsWrapper.rgb(245, 0, 31));
            break;
          case 1:
            g.setColor(GraphicsWrapper.rgb(255, 218, 48));
            break;
          case 2:
            g.setColor(GraphicsWrapper.rgb(0, 125, 228));
            break;
          case 3:
            g.setColor(GraphicsWrapper.rgb(0, 255, 0));
            break;
        }
        g.drawLine(x, y - 2, (x + w) + 3 + 1, y - 2);
        g.fillRect(x - 2, y - 1, (w + 6) + 2, 3);
        g.fillRect(x - 2, y + 2, 4, h);
        g.fillRect((x + 2) + w, y + 2, 4, h);
        g.fillRect(x - 2, (y + 2) + h, (w + 6) + 2, 3);
        g.drawLine(x, (y + 5) + h, (x + w) + 3 + 1, (y + 5) + h);
        g.setColor(0);
        g.drawLine(x - 2, (y + 5) + h, x - 1, (y + 5) + h);
        g.drawLine((x + 3) + w + 1, (y + 5) + h, (x + 3) + w + 2, (y + 5) + h);
        g.drawLine(x, (y + 6) + h, (x + 3) + w + 1, (y + 6) + h);
      } else {
        switch (team) {
          case 0:
            g.setColor(GraphicsWrapper.rgb(245, 0, 31));
            break;
          case 1:
            g.setColor(GraphicsWrapper.rgb(255, 218, 48));
            break;
          case 2:
            g.setColor(GraphicsWrapper.rgb(0, 125, 228));
            break;
          case 3:
            g.setColor(GraphicsWrapper.rgb(0, 255, 0));
            break;
        }
        g.drawLine(x + 1, y, (x + 1 + w) + 1, y);
        g.drawLine(x, y + 1, x + w + 3, y + 1);
        g.fillRect(x, y + 2, 2, h);
        g.fillRect((x + 1) + w + 1, y + 2, 2, h);
        g.drawLine(x, (y + 1) + h + 1, x + w + 3, ((y + 1) + h) + 1);
        g.drawLine(x + 1, ((y + 1) + h) + 1 + 1, (x + 1 + w) + 1, ((y + 1) + h) + 1 + 1);
        g.setColor(0);
        g.fillRect(x, ((y + 1) + h) + 1 + 1, 1, 1);
        g.fillRect((x + 1) + w + 1 + 1, ((y + 1) + h) + 1 + 1, 1, 1);
        g.drawLine(x + 1, ((y + 2) + h) + 1 + 1, (x + 1 + w) + 1, ((y + 2) + h) + 1 + 1);
      }
    }
    // Shifts the portrait inside the frame; getPaddedWidth and getPaddedHeight add the frame's
    // extra pixels.
    x += 2;
    y += 2;
    switch (animState) {
      case 0:
        // Idle shows cell 0 until the timer ends. Then sprites[0] is restarted once, animStarted
        // guarding against repeats, and played through. When it finishes, a new delay starts and
        // cell 0 is shown again.
        if (timer.isDone()) {
          if (!animStarted) {
            sprites[0].restart();
            animStarted = true;
          }
          if (sprites[0].isFinished()) {
            timer.start(3000 + GameMain.instance2.nextRandom() % 3000);
            animStarted = false;
            sprites[0].frameAt(0)
                .drawClipped(g,
                    x,
                    y,
                    0,
                    0,
                    sprites[0].frameAt(0).getWidth() / 3,
                    sprites[0].frameAt(0).getHeight() / 3);
          } else {
            // A frame number n maps to sheet column n % 3 and row n / 3. For example, frame 5 is
            // column 2, row 1, which on a 300×300 sheet is the cell at (200, 100).
            sprites[0].frameAt(0)
                .drawClipped(
                    g,
                    x,
                    y,
                    ((sprites[0].getCurrentFrame() % 3)
                        * sprites[0].frameAt(0).getWidth()) / 3,
                    ((sprites[0].getCurrentFrame() / 3)
                        * sprites[0].frameAt(0).getHeight()) / 3,
                    sprites[0].frameAt(0).getWidth() / 3,
                    sprites[0].frameAt(0).getHeight() / 3);
          }
        } else {
          sprites[0].frameAt(0)
              .drawClipped(g,
                  x,
                  y,
                  0,
                  0,
                  sprites[0].frameAt(0).getWidth() / 3,
                  sprites[0].frameAt(0).getHeight() / 3);
        }
        break;
      case 1:
      case 2:
        sprites[animState].frameAt(0)
            .drawClipped(g,
                x,
                y,
                ((sprites[animState].getCurrentFrame() % 3)
                    * sprites[0].frameAt(0).getWidth()) / 3,
                ((sprites[animState].getCurrentFrame() / 3)
                    * sprites[0].frameAt(0).getHeight()) / 3,
                sprites[animState].frameAt(0).getWidth() / 3,
                sprites[animState].frameAt(0).getHeight() / 3);
        // After the one-shot finishes, idle resumes with a fresh random delay.
        if (sprites[animState].isFinished()) {
          animState = 0;
          timer.start(3000 + GameMain.instance2.nextRandom() % 3000);
        }
        break;
    }
    if ((rankIndex != -1) && showRank) {
      // The badge sits half a cell width left and half its height above the portrait's corner. For
      // example, a 200×40 sheet has 50-pixel cells, so the badge goes 25 pixels left and 20 pixels
      // up.
      int cx = x - (((rankSprite.getWidth() / 2) / 4));
      int cy = y - (rankSprite.getHeight() / 2);
      rankSprite.drawClipped(g,
          cx,
          cy,
          (rankIndex * rankSprite.getWidth()) / 4,
          0,
          rankSprite.getWidth() / 4,
          rankSprite.getHeight());
    }
  }

  /**
   * Id 0 is ignored. Ids 1 and 2 restart that animation, which paintFull shows until it finishes;
   * larger ids fall outside the three-element sprites array.
   */
  final void setAnim(int animId) {
    if (animId != 0) {
      animState = animId;
      sprites[animId].restart();
    }
  }

  /**
   * A null card is ignored; the others go to the front of the perks list.
   */
  final void addCard(StwCard perk) {
    if (perk != null) {
      perk.next = perks;
      perks = perk;
    }
  }

  /**
   * Walks the perks list and returns true at the first card whose slot matches.
   */
  final boolean hasTrait(int slot) {
    for (ListNode cur = perks; cur != null; cur = (StwCard) cur.next) {
      if (cur.slot == slot) {
        return true;
      }
      // slot 5 also matches perks 3 and 4
      if (slot == 5 && (cur.slot == 3 || cur.slot == 4)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only the first card with a matching slot is unlinked; back is still null exactly when that
   * card is the head. When nothing matches, the list is unchanged.
   */
  final void removePerk(int slot) {
    ListNode back = null;
    ListNode cur;
    cur = perks;
    while (cur != null) {
      if (cur.slot == slot) {
        if (cur == perks) {
          perks = (StwCard) cur.next;
        } else {
          back.next = cur.next;
        }
        return;
      }
      back = cur;
      cur = (StwCard) cur.next;
    }
  }

  /**
   * A CPU-style decision: no if the player is targeted, finished, or has under 10000. Otherwise it
   * says yes when nextRandom() % 100 is below 10.
   */
  final boolean wantsSlot() {
    if (isTargeted()) {
      return false;
    }
    if (finished) {
      return false;
    }
    if (fund < 10000) {
      return false;
    }
    int roll = GameMain.instance2.nextRandom() % 100;
    if (roll < 10) {
      return true;
    }
    return false;
  }

  final int getPaddedWidth() {
    return sprites[0].frameAt(0).getWidth() / 3 + 4;
  }

  final int getPaddedHeight() {
    return sprites[0].frameAt(0).getHeight() / 3 + 5;
  }

  /**
   * For example, two bankruptcies give 50000.
   */
  final int getLoanTotal() {
    return 25000 * bankruptcies;
  }

  final boolean isTargeted() {
    if (target != -1) {
      return true;
    }
    return false;
  }

  final void markFinished(int tab) {
    finished = true;
    this.tab = tab;
  }

  /**
   * A player with no items cannot move, and neither can one finished on tab 1.
   */
  final boolean canMove() {
    if (itemCount == 0) {
      return false;
    }
    if (finished && tab == 1) {
      return false;
    }
    return true;
  }

  /**
   * Maps tab 0..3 to a label from ScreenFactory; cases 2 and 3 use ids 347 and 346 respectively.
   * When both flags are set, the ':' comes before the space.
   */
  static void describe(GameString out, int tab, boolean space, boolean subFlag, boolean heading) {
    GameString label;
    switch (tab) {
      case 0: {
        label = ScreenFactory.create(344);
        break;
      }
      case 1: {
        label = ScreenFactory.create(345);
        break;
      }
      case 3: {
        label = ScreenFactory.create(346);
        break;
      }
      case 2: {
        label = ScreenFactory.create(347);
        break;
      }
      default: {
        label = null;
        break;
      }
    }
    out.copyFrom(label);
    if (heading) {
      out.append2(":");
    }
    if (space) {
      out.append2(" ");
    }
  }

  /**
   * Resets the player to a new-game state: fund 10000, no cards, items or entries, slot list
   * holding only houseSlot, and a fresh idle delay. It also registers the player with the given
   * car, which becomes this.car.
   */
  final void setup(int team, Text label, int houseSlot, boolean persistent, Car track, int genderId) {
    rankIndex = -1;
    lastSlot = -1;
    this.team = team;
    this.name = label;
    fund = 10000;
    rank = null;
    bankruptcies = 0;
    bonus = 0;
    itemCount = 0;
    items = null;
    perks = null;
    slots[0] = houseSlot;
    for (int i = 1; i < 16; i++) {
      slots[i] = -1;
    }
    slotCount = 1;
    previousRank = null;
    active = true;
    animState = 0;
    timer.start(3000 + GameMain.instance2.nextRandom() % 3000);
    animStarted = false;
    car = track;
    car.register(this);
    target = -1;
    finished = false;
    hidden = false;
    waiting = false;
    lastEntry = null;
    entries = null;
    kind = genderId;
  }

  /**
   * Field order here must match readFrom exactly: a change to either method without the other
   * shifts every later value.
   */
  final void writeTo(ByteArrayOutputStream out) {
    StreamUtil.writeInt(out, kind);
    StreamUtil.writeInt(out, team);
    StreamUtil.writeInt(out, difficulty);
    if (rank != null) {
      StreamUtil.writeInt(out, rank.slot);
    } else {
      StreamUtil.writeInt(out, -1);
    }
    if (previousRank != null) {
      StreamUtil.writeInt(out, previousRank.slot);
    } else {
      StreamUtil.writeInt(out, -1);
    }
    ListNode cur;
    int count = 0;
    for (cur = perks; cur != null; cur = (StwCard) cur.next) {
      count++;
    }
    StreamUtil.writeInt(out, count);
    for (cur = perks; cur != null; cur = (StwCard) cur.next) {
      StreamUtil.writeInt(out, cur.slot);
    }
    StreamUtil.writeInt(out, fund);
    StreamUtil.writeInt(out, bankruptcies);
    StreamUtil.writeInt(out, bonus);
    StreamUtil.writeBoolean(out, rankLocked);
    StreamUtil.writeBoolean(out, previousRankLocked);
    StreamUtil.writeInt(out, itemCount);
    // Relies on itemCount matching the list length, since readFrom reads exactly itemCount
    // amounts.
    for (cur = items; cur != null; cur = (RandomReward) cur.next) {
      StreamUtil.writeInt(out, ((RandomReward) cur).amount);
    }
    if (badge != null) {
      StreamUtil.writeInt(out, badge.slot);
    } else {
      StreamUtil.writeInt(out, -1);
    }
    int i = 0;
    for (i = 0; i < 16; i++) {
      StreamUtil.writeInt(out, slots[i]);
    }
    StreamUtil.writeInt(out, slotCount);
    StreamUtil.writeBoolean(out, active);
    StreamUtil.writeInt(out, target);
    StreamUtil.writeBoolean(out, finished);
    StreamUtil.writeBoolean(out, hidden);
    StreamUtil.writeBoolean(out, waiting);
    StreamUtil.writeBoolean(out, isCpu);
    StreamUtil.writeBoolean(out, skipTurn);
    // The car's current tile is turned into a board index here, so lastSlot reflects the moment of
    // saving.
    if ((car != null) && car.onTile()) {
      lastSlot = GameMain.instance2.getBoard().indexOf(car.tile());
    } else {
      lastSlot = -1;
    }
    StreamUtil.writeInt(out, lastSlot);
    Node cur2;
    count = 0;
    for (cur2 = entries; cur2 != null; cur2 = cur2.next) {
      count++;
    }
    StreamUtil.writeInt(out, count);
    for (cur2 = entries; cur2 != null; cur2 = cur2.next) {
      // Each entry is written y, x, width, height, value; readFrom reads them back in the same
      // order.
      StreamUtil.writeInt(out, cur2.y);
      StreamUtil.writeInt(out, cur2.x);
      StreamUtil.writeInt(out, cur2.width);
      StreamUtil.writeInt(out, cur2.height);
      StreamUtil.writeInt(out, cur2.value);
    }
  }

  final void readFrom(ByteArrayInputStream in, Car track) {
    Text nameText = null;
    kind = StreamUtil.readInt(in);
    team = StreamUtil.readInt(in);
    // kind picks the default name text; -1 leaves the name null, and any other value outside 0..3
    // goes to Engine.fatal.
    switch (kind) {
      case -1: {
        nameText = null;
        break;
      }
      case 0: {
        nameText = Strings.get(125, null);
        break;
      }
      case 1: {
        nameText = Strings.get(126, null);
        break;
      }
      case 3: {
        nameText = Strings.get(128, null);
        break;
      }
      case 2: {
        nameText = Strings.get(127, null);
        break;
      }
      default: {
        Engine.fatal("error loading player!");
        break;
      }
    }
    // Runs setup first so that unsaved state, such as the animation timer and car registration, is
    // reset before the saved fields overwrite the rest.
    setup(team, nameText, 0, true, track, kind);
    difficulty = StreamUtil.readInt(in);
    int val = StreamUtil.readInt(in);
    if (val != -1) {
      rank = CareerCard.create(val);
    } else {
      rank = null;
    }
    val = StreamUtil.readInt(in);
    if (val != -1) {
      previousRank = CareerCard.create(val);
    } else {
      previousRank = null;
    }
    int count = StreamUtil.readInt(in);
    ListNode last = null;
    int idx = 0;
    // Rebuilds the perks list in saved order by appending to last; with a count of 0, perks stays
    // null from setup.
    for (idx = 0; idx < count; idx++) {
      val = StreamUtil.readInt(in);
      if (idx == 0) {
        perks = StwCard.create(val);
        last = perks;
      } else {
        last.next = StwCard.create(val);
        last = (StwCard) last.next;
      }
    }
    if (count != 0) {
      last.next = null;
    }
    fund = StreamUtil.readInt(in);
    bankruptcies = StreamUtil.readInt(in);
    bonus = StreamUtil.readInt(in);
    rankLocked = StreamUtil.readBoolean(in);
    previousRankLocked = StreamUtil.readBoolean(in);
    itemCount = StreamUtil.readInt(in);
    RandomReward tail = null;
    // Rebuilds the items stack top-first, so popItem order matches the saved list.
    for (idx = 0; idx < itemCount; idx++) {
      val = StreamUtil.readInt(in);
      if (idx == 0) {
        items = new RandomReward(val, null);
        tail = items;
      } else {
        tail.next = new RandomReward(val, null);
        tail = (RandomReward) tail.next;
      }
    }
    val = StreamUtil.readInt(in);
    if (val != -1) {
      badge = HouseCard.createCard(val);
    } else {
      badge = null;
    }
    for (idx = 0; idx < 16; idx++) {
      slots[idx] = StreamUtil.readInt(in);
    }
    slotCount = StreamUtil.readInt(in);
    active = StreamUtil.readBoolean(in);
    target = StreamUtil.readInt(in);
    finished = StreamUtil.readBoolean(in);
    hidden = StreamUtil.readBoolean(in);
    waiting = StreamUtil.readBoolean(in);
    isCpu = StreamUtil.readBoolean(in);
    skipTurn = StreamUtil.readBoolean(in);
    lastSlot = StreamUtil.readInt(in);
    count = StreamUtil.readInt(in);
    if (count == 0) {
      entries = null;
      lastEntry = null;
    }
    // addEntry rebuilds the list and its lastEntry tail pointer together.
    for (idx = 0; idx < count; idx++) {
      Node entry = new Node();
      entry.y = StreamUtil.readInt(in);
      entry.x = StreamUtil.readInt(in);
      entry.width = StreamUtil.readInt(in);
      entry.height = StreamUtil.readInt(in);
      entry.value = StreamUtil.readInt(in);
      addEntry(entry);
    }
  }

  final void addEntry(Node entry) {
    if (entries != null) {
      lastEntry.next = entry;
      entry.next = null;
      lastEntry = entry;
      return;
    }
    entries = entry;
    entry.next = null;
    lastEntry = entry;
  }

  /**
   * Adds 10000 only while progress plus bonus stays within goal; a goal of -1 means no limit. For
   * example, progress 30000 and goal 50000 allow bonuses of 10000 and 20000, then stop.
   */
  final void raiseBonus() {
    if (rank != null) {
      int step = 10000;
      if (((rank.progress + bonus) + step) <= rank.goal
          || rank.goal == -1) {
        bonus += step;
      }
    }
  }

  final void setRank(int rankId) {
    rankIndex = rankId;
    rankSprite = GameMain.instance2.imageBank.loadImage("rank_places.png");
  }

  /**
   * Counts filled slots from index 2 up to the first -1. For example, {h, a, b, c, -1, …} gives 2.
   */
  final int countSlots() {
    int count = 0;
    int i = 2;
    for (i = 2; i < 16; i++) {
      if (slots[i] == -1) {
        return count;
      }
      count++;
    }
    return count;
  }
}
