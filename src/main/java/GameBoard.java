/**
 * The board: its track of tiles, the cars on it, the spin, the drive tile by tile and what a tile
 * does when a car stops on it. The game scene polls it: eventId is -1 while a spin, a drive or a
 * tile's screen is under way, then the tile's event (0 for none; 22 career change, 41 a spin of
 * the starting-order round, 53 and 56 the spins for money, 25 and 11 while a house is offered,
 * 40 the human's spin of a spin to win).
 *
 * Tiles are Nodes: x, y the centre on the board, value the kind of stop (24 for a tile that is
 * only passed over; a car stops on any other and spins again), width an amount, height the
 * tile's action (one of the A_ letters). Each tile's money action is an OpcodeInstruction.
 */
final class GameBoard
{
 /** Drawn over the board while the spinner runs: the tiles within reach of the spin. */
 static boolean showOverlay;

 /** True while a spin or a drive runs. */
 boolean busy;
 boolean practice;

 /**
  * drive only compares a tile's value with PASS, so the stop kinds 1 to 5 just have to differ from
  * 24.
  */
 private static final int PASS = 24;
 private static final int STOP_GRADUATE = 1;
 private static final int STOP_MARRY = 2;
 private static final int STOP_HOUSE = 3;
 private static final int STOP_CAREER = 4;
 private static final int STOP_UPGRADE = 5;

 /** The start, the college way (tuition, graduation), the career way and the main track. */
 private static final String COLLEGE = "-..X.G";
 private static final String CAREER = "+..X";
 /**
  * There are 57 tiles in rows of 7; the last row holds only the end tile.
  */
 private static final String MAIN = "M.P+X.S" + "-H.PKXN" + "B.TP$.Q" + "C.X+PW-" + "S.RDX.U" + "PNK-X+L" + "T.PSX.B" + "+.RX$.P" + "E";

 private static final int W = 480;
 private static final int H = 800;
 private static final int TILE = 44;

 /** The salary paid to a car that passes a payday tile. */
 private static final OpcodeInstruction PAYDAY = new OpcodeInstruction();
 static
 {
  // The same opcode a 'P' tile runs when a car lands on it.
  PAYDAY.opcode = 0x07;
 }

 private Node[] tiles;
 private OpcodeInstruction[] actions;
 private Node start;
 private Node collegeHead;
 private Node careerHead;

 private PlayerState[] cars;
 private int count;
 private PrizeDeck prizes;
 private CareerDeck careers;
 private CollegeCareerDeck collegeCareers;
 private ChainSerializer cards;
 private GameHud hud;
 private Pile starterHomes;
 private Pile houses;

 private int turn;
 private int local;
 private int spin = 1;
 private int event = 0;
 /** 53 or 56 while a spin for money is owed, else 0. */
 private int special;

 private static final int IDLE = 0, HOLD = 1, SPIN = 2, DRIVE = 3, SCREEN = 4, PAY = 5;
 private int phase;
 private Timer timer = new Timer();
 private int heldSpin;
 private int steps;
 /** The screen a tile has pushed (house offer, career card, retirement), and its tile. */
 private Screen screen;
 private HouseCard offer;

 private int viewX;
 private int viewY;
 private int viewW = 360;
 private int viewH = 544;
 private Node look;
 private Car focus;
 private Node highlight;

 GameBoard()
 {
  Node[] college = makeWay(COLLEGE, 100, 740, 60, 0);
  Node[] career = makeWay(CAREER, 100, 670, 80, 0);
  Node[] main = new Node[MAIN.length()];
  for (int i = 0; i < main.length; i++)
  {
   int row = i / 7;
   int col = i % 7;
   // Odd rows are reversed so the track snakes: row 0 runs from x 400 to 40, and row 1 runs back
   // from 40 to 400, 70 higher.
   if (row % 2 == 1) col = 6 - col;
   if (i == main.length - 1)
   {
    main[i] = makeTile(MAIN.charAt(i), 40 + 60 * (row % 2 == 1 ? 6 : 0), 600 - 70 * (row - 1));
   }
   else
   {
    main[i] = makeTile(MAIN.charAt(i), 400 - 60 * col, 600 - 70 * row);
   }
  }
  // The start sits off the track; drive leaves it by car.college, not by start.next.
  start = makeTile('.', 40, 700);
  link(college);
  link(career);
  link(main);
  college[college.length - 1].next = main[0];
  career[career.length - 1].next = main[0];
  collegeHead = college[0];
  careerHead = career[0];
  // Only lookRight and the lines in draw follow this link, and draw adds the line from start to
  // college itself.
  start.next = careerHead;

  // Saved indexes depend on this order: start 0, college 1 to 6, career 7 to 10, main 11 to 67.
  int n = 1 + college.length + career.length + main.length;
  tiles = new Node[n];
  tiles[0] = start;
  n = 1;
  for (int i = 0; i < college.length; i++) tiles[n++] = college[i];
  for (int i = 0; i < career.length; i++) tiles[n++] = career[i];
  for (int i = 0; i < main.length; i++) tiles[n++] = main[i];
  actions = new OpcodeInstruction[tiles.length];
  for (int i = 0; i < tiles.length; i++)
  {
   // actions[i] belongs to tiles[i]; land finds it through indexOf.
   actions[i] = makeAction(tiles[i], i);
  }
 }

 private Node[] makeWay(String kinds, int x, int y, int dx, int dy)
 {
  Node[] way = new Node[kinds.length()];
  for (int i = 0; i < way.length; i++)
  {
   way[i] = makeTile(kinds.charAt(i), x + dx * i, y + dy * i);
  }
  return way;
 }

 private static void link(Node[] way)
 {
  for (int i = 0; i + 1 < way.length; i++) way[i].next = way[i + 1];
 }

 /** A tile of kind c: its stop kind, amount and action letter. */
 private static Node makeTile(char c, int x, int y)
 {
  Node t = new Node();
  t.x = x;
  t.y = y;
  t.height = c;
  t.value = PASS;
  switch (c)
  {
   case 'G': t.value = STOP_GRADUATE; break;
   case 'M': t.value = STOP_MARRY; break;
   case 'H': t.value = STOP_HOUSE; break;
   case 'C': t.value = STOP_CAREER; break;
   case 'U': t.value = STOP_UPGRADE; break;
   case '+': t.width = 20000; break;
   // Only the college way lies below y 720, so its fee is 40,000 and every other fee is 15,000.
   case '-': t.width = (y > 720) ? 40000 : 15000; break;
   case '$': t.width = 5000; break;
  }
  return t;
 }

 /** The money action of a tile (a no-op opcode for tiles without one). */
 private static OpcodeInstruction makeAction(Node t, int index)
 {
  OpcodeInstruction op = new OpcodeInstruction();
  op.index = index;
  op.opcode = -1;
  switch (t.height)
  {
   case '-': op.opcode = 0x00; op.operand = t.width; break;
   case '+': op.opcode = 0x01; op.operand = t.width; break;
   case 'P': op.opcode = 0x07; break;
   case 'R': op.opcode = 0x08; break;
   case 'T': op.opcode = 0x03; op.operand = 0; break;
   case 'K': op.opcode = 0x05; op.operand = 0; break;
   case 'Q': op.opcode = 0x05; op.operand = 1; break;
   case 'W': op.opcode = 0x05; op.operand = 2; break;
   case 'M': op.opcode = 0x0a; break;
   case '$': op.opcode = 0x15; op.operand = t.width; break;
   case 'L': op.opcode = 0x10; break;
  }
  return op;
 }

 /** A new game (count 0: the lineup sets it later) or a loaded one. */
 final void setup(PlayerState[] cars, PrizeDeck prizes, CareerDeck careers, CollegeCareerDeck collegeCareers, ChainSerializer cards, int count, GameHud hud)
 {
  this.cars = cars;
  this.prizes = prizes;
  this.careers = careers;
  this.collegeCareers = collegeCareers;
  this.cards = cards;
  this.count = count;
  this.hud = hud;
  hud.setPlayers(cars);
  practice = false;
  turn = 0;
  local = 0;
  event = 0;
  special = 0;
  phase = IDLE;
  busy = false;
  look = null;
  highlight = null;
  screen = null;
  starterHomes = new StarterHomeDeck();
  houses = new HouseDeck();
  // Starter homes are slots 0 to 5 and houses are 6 to 11; remove and restore pick the deck by
  // slot < 6.
  for (int i = 5; i >= 0; i--) starterHomes.push(HouseCard.createCard(i));
  for (int i = 11; i >= 6; i--) houses.push(HouseCard.createCard(i));
  hud.pile = starterHomes;
  for (int i = 0; i < cars.length; i++)
  {
   if (cars[i] != null) cars[i].car.place(start);
  }
  focus = cars[0] == null ? null : cars[0].car;
 }

 /** After a load: each car back on its saved tile, and the houses it owns out of the decks. */
 final void restore()
 {
  for (int i = 0; i < count; i++)
  {
   PlayerState c = cars[i];
   int at = c.lastSlot;
   // A saved index out of range, such as -1 from indexOf, puts the car back on the start.
   c.car.place(at >= 0 && at < tiles.length ? tiles[at] : start);
   // The way is not saved, so a car restored on the start takes the career way until follow is
   // called.
   c.car.college = false;
   if (c.badge != null)
   {
    // Owned houses leave their deck, so they cannot be offered again.
    remove(c.badge.slot < 6 ? starterHomes : houses, c.badge.slot);
   }
  }
  if (count > 0) focus = cars[0].car;
 }

 private static void remove(Pile pile, int slot)
 {
  ListNode before = null;
  for (ListNode n = pile.head; n != null; before = n, n = n.next)
  {
   // Only the first card with that slot is taken; a missing slot changes nothing.
   if (n.slot == slot)
   {
    if (before == null) pile.head = n.next;
    else before.next = n.next;
    pile.count--;
    return;
   }
  }
 }

 /** Index of a car's tile on the board, for the save. */
 final int indexOf(Node tile)
 {
  for (int i = 0; i < tiles.length; i++)
  {
   if (tiles[i] == tile) return i;
  }
  return -1;
 }

 final void setLocalPlayer(int index)
 {
  local = index;
 }

 /** The player whose turn it is; the view follows that car. */
 final void setTurn(int index)
 {
  turn = index;
  if (cars[index] != null) focusOn(cars[index].car);
 }

 final void setPlayerCount(int n)
 {
  count = n;
 }

 /** True while the board waits: no spin, drive or tile screen runs. */
 final boolean isSettled()
 {
  return phase == IDLE || phase == HOLD;
 }

 final int eventId()
 {
  return event;
 }

 final int spinValue()
 {
  return spin;
 }

 /** The spinner stopped on value (1 to 10): the spin runs, then the car drives. */
 final void setSpin(int value)
 {
  spin = value;
  look = null;
  phase = SPIN;
  busy = true;
  event = -1;
  timer.start(700);
 }

 /** Starts the waiting car's spin now (a tap on a CPU turn) with a random value. */
 final void startMove(boolean tapped)
 {
  // Does nothing while a spin, drive, screen or payout runs.
  if (phase == IDLE || phase == HOLD)
  {
   setSpin(1 + GameMain.instance2.random() % 10);
  }
 }

 /** Holds the board ms milliseconds, then spins value (-1: a random one). */
 final void delay(int ms, int value)
 {
  phase = HOLD;
  heldSpin = value;
  timer.start(ms);
 }

 /** The path a car takes at the fork of the start: college or the career way. */
 final void follow(Car car, boolean toCollege)
 {
  car.college = toCollege;
 }

 final void focusOn(Car car)
 {
  focus = car;
  look = null;
 }

 final void clearHighlight()
 {
  highlight = null;
 }

 /** The spin for money is paid: the tile's turn ends. */
 final void endBoost()
 {
  special = 0;
  event = 0;
 }

 final void endBrake()
 {
  special = 0;
  event = 0;
 }

 /** Look-around: the view leaves the car and walks the track with '*' and '#'. */
 final void enterLook()
 {
  look = focus == null ? start : focus.tile();
 }

 final void lookLeft()
 {
  if (look == null) return;
  // main[0] has two tiles pointing to it, and this scan meets the career end (10) before the
  // college end (6), so looking back always takes the career way.
  for (int i = indexOf(look) - 1; i >= 0; i--)
  {
   if (tiles[i].next == look)
   {
    look = tiles[i];
    return;
   }
  }
 }

 final void lookRight()
 {
  if (look != null && look.next != null) look = look.next;
 }

 /** Ends the look-around: the view goes back to the car. */
 final void closeLook()
 {
  look = null;
 }

 /** Ends the look-around where the view is, while the board still has to finish its move. */
 final void exitLook()
 {
  look = null;
  busy = false;
 }

 /** The game scene is shown again: a tile's screen has closed. */
 final void refresh()
 {
  if (phase != SCREEN) return;
  phase = IDLE;
  busy = false;
  PlayerState c = cars[turn];
  if (offer != null)
  {
   int answer = GameMain.instance2.selectedIndex;
   // Answer 0 buys the house; any answer other than 0 and -1 declines it.
   if (answer == 0) buy(c, offer);
   else if (answer == -1) return;
   offer = null;
  }
  screen = null;
  // A bet placed in MoveDialog: the scene lets the player spin.
  event = c.pickCount > 0 ? 40 : 0;
 }

 /** Per frame: the hold, the spin, the drive and the view. */
 final void update()
 {
  int ms = GameMain.instance2.frameTime();
  switch (phase)
  {
   case HOLD:
    if (timer.isDone()) setSpin(heldSpin == -1 ? 1 + GameMain.instance2.random() % 10 : heldSpin);
    break;
   case SPIN:
    if (timer.isDone()) spun();
    break;
   case DRIVE:
    drive();
    break;
   case PAY:
    if (timer.isDone())
    {
     phase = IDLE;
     busy = false;
     event = 0;
    }
    break;
  }
  follow(ms);
 }

 /** The spin has stopped: pay the owners of the number, then drive (or report the spin). */
 private void spun()
 {
  busy = false;
  phase = IDLE;
  highlight = null;
  // In the starting-order round the spin is only reported: no one is paid and no car moves.
  if (RaceScene.orderRound)
  {
   event = 41;
   return;
  }
  PlayerState c = cars[turn];
  for (int i = 0; i < count; i++)
  {
   // Spins 1 to 10 match targets 0 to 9, so a spin of 7 pays 10,000 to every other player whose
   // target is 6.
   if (i != turn && cars[i] != null && cars[i].target == spin - 1)
   {
    tell(cars[i], 10000, hud.award(10000, i, cars, count, false));
   }
  }
  // A pending bet uses this spin instead of a drive.
  if (c.pickCount > 0)
  {
   payBet(c);
   return;
  }
  if (special != 0)
  {
   event = special;
   return;
  }
  if (c.finished)
  {
   event = 0;
   return;
  }
  steps = spin;
  phase = DRIVE;
  busy = true;
  event = -1;
  GameMain.instance2.getOptions().playSound(14);
 }

 /** One tile at a time: pays a payday passed over, stops on a stop tile or when the steps run out. */
 private void drive()
 {
  Car car = cars[turn].car;
  // Moves at most one tile per frame, and only once the car has finished its previous move.
  if (!car.isReady()) return;
  Node at = car.tile();
  // left turns true once the car has moved, so the tile it starts on never stops it.
  boolean left = steps < spin;
  Node next = at == start ? (car.college ? collegeHead : careerHead) : at.next;
  // A spin of 4 from a pass tile, with a stop two tiles ahead, stops there with 2 steps unused.
  if (steps > 0 && next != null && !(left && at.value != PASS))
  {
   // A payday is paid when the car leaves it mid-drive; a car that lands on it gets the tile's own
   // action in land.
   if (left && (at.height == 'P' || at.height == 'R')) run(PAYDAY, cars[turn]);
   car.driveTo(next);
   steps--;
   return;
  }
  phase = IDLE;
  busy = false;
  highlight = at;
  land(cars[turn], at);
 }

 /** What the tile does to the car that stopped on it. */
 private void land(PlayerState c, Node at)
 {
  event = 0;
  // The money action runs before the tile's other effect, so a fee is charged before a bet or
  // house offer.
  run(actions[indexOf(at)], c);
  switch (at.height)
  {
   case 'X':
    RandomReward reward = (RandomReward) prizes.draw();
    if (reward != null) c.pushItem(reward);
    break;
   case 'S':
    StwCard card = (StwCard) cards.draw();
    if (card != null) c.addCard(card);
    break;
   case 'B':
    special = 53;
    event = 53;
    break;
   case 'D':
    special = 56;
    event = 56;
    break;
   case 'N':
    bet(c);
    break;
   case 'C':
    event = 22;
    break;
   case 'G':
    graduate(c);
    break;
   case 'H':
    offerHouse(c, starterHomes, 25);
    break;
   case 'U':
    if (c.badge != null && c.badge.slot < 6) offerHouse(c, houses, 11);
    break;
   case 'E':
    retire(c);
    break;
  }
 }

 /**
  * Runs a tile's money action. A payment (a fee, the taxes, the cost per child) can be met with a
  * card: an exemption card spares it; else a share-the-wealth card (either kind) hands it on to the
  * richest other player, who pays it instead. The card is spent; a payment of 0 spends none.
  */
 private void run(OpcodeInstruction op, PlayerState c)
 {
  if (op.opcode == -1) return;
  // A fee's amount, the cost computed for 0x15, or the rank threshold for taxes; other actions owe
  // 0 and so spend no card.
  int due = op.opcode == 0x00 ? op.operand : op.opcode == 0x15 ? OpcodeInstruction.computeCost(c, op.operand)
   : op.opcode == 0x03 && op.operand != -1 && c.rank != null ? c.rank.threshold : 0;
  // Checked first, so a player holding an exemption and a share card spends the exemption.
  if (due > 0 && c.hasTrait(2))
  {
   c.removePerk(2);
   return;
  }
  PlayerState rich = null;
  for (int i = 0; i < count; i++)
  {
   // Ties keep the earlier player, since only a strictly larger fund replaces rich.
   if (cars[i] != c && cars[i] != null && (rich == null || cars[i].fund > rich.fund)) rich = cars[i];
  }
  // With no other player, rich is null and the payer pays as usual, keeping the card.
  if (due > 0 && rich != null && (c.hasTrait(0) || c.hasTrait(1)))
  {
   c.removePerk(c.hasTrait(0) ? 0 : 1);
   hud.beginMove();
   hud.moveUnit(true, rich.fund, rich, rich.fund - due);
   rich.addCash(-due);
   return;
  }
  op.execute(c, hud);
 }

 /**
  * Spin to win: the car that stops here bets on numbers of its next spin, staking 5,000 to 50,000.
  * It picks one number, or with a spin-to-win card (which it spends) two (kind 3) or four (kind 4).
  * When the spin stops on one of them, the bet pays the stake times 10 over the count of numbers
  * (the odds of the spin: 10 to 1 for one number of ten, 5 to 1 for two, 5 to 2 for four), so a
  * card makes a win likelier and every bet is a little in the player's favour; else the stake is
  * lost. A human bets in MoveDialog and then spins (event 40); a CPU player bets here on numbers
  * in a row from a random one, stakes a random 5,000 to 20,000 it can pay, and the board spins.
  */
 private void bet(PlayerState c)
 {
  c.pickCount = 0;
  if (!c.isCpu)
  {
   MoveDialog dialog = new MoveDialog();
   dialog.enter(hud, c);
   pushScreen(dialog);
   return;
  }
  int kind = c.hasTrait(4) ? 4 : c.hasTrait(3) ? 3 : -1;
  if (kind != -1) c.playCard(kind);
  c.pickCount = kind == 4 ? 4 : kind == 3 ? 2 : 1;
  int from = GameMain.instance2.random() % 10;
  // Numbers wrap past 9: from 8 with four picks, they are 8, 9, 0 and 1.
  for (int i = 0; i < c.pickCount; i++) c.pickedDigits[i] = (from + i) % 10;
  c.stake = 5000 * (1 + GameMain.instance2.random() % 4);
  while (c.stake > 5000 && c.stake > c.fund) c.stake -= 5000;
  delay(1500, -1);
  event = -1;
 }

 /** The spin of a spin to win has stopped: the bet is paid or lost; the board waits for the money. */
 private void payBet(PlayerState c)
 {
  int amount = -c.stake;
  for (int i = 0; i < c.pickCount; i++)
  {
   // Multiplying first keeps the odds exact: 5,000 on four numbers pays 12,500, where 10 / 4 first
   // would give 10,000.
   if (c.pickedDigits[i] == spin - 1) amount = c.stake * 10 / c.pickCount;
  }
  c.pickCount = 0;
  hud.showSpinner(spin, -1);
  hud.beginMove();
  hud.moveUnit(amount < 0, c.fund, c, c.fund + amount);
  c.addCash(amount);
  tell(c, amount, 3000);
  phase = PAY;
  busy = true;
  event = -1;
  timer.start(3000);
 }

 /** The message that player gets amount (a lost bet: gets nothing), shown ms milliseconds. */
 private void tell(PlayerState player, int amount, int ms)
 {
  GameString sum = new GameString();
  GameHud.formatValue(amount, sum);
  GameString text = new GameString();
  if (amount < 0) text.formatWith1(Strings.get(player.isCpu ? 328 : 329, null), player.name);
  else if (player.isCpu) text.formatWith2(Strings.get(326, null), player.name, sum.toSdkString());
  else text.formatWith1(Strings.get(327, null), sum.toSdkString());
  hud.showMessage(0, text.toSdkString(), GameMain.instance2.defaultFont, ms);
 }

 /** The end of the college way: a college career card. */
 private void graduate(PlayerState c)
 {
  CareerCard card = (CareerCard) collegeCareers.draw();
  // An empty deck leaves the career unchanged and pushes no screen.
  if (card == null) return;
  c.setCareer(card, true);
  CardChoice view = new CardChoice();
  // A CPU's card view closes by itself after 3 s, while -1 waits for the human.
  view.initCard(c.isCpu ? 3000 : -1);
  view.setCard(card);
  pushScreen(view);
 }

 /** Offers the top house of the deck: the CPU buys what it can pay, a human is asked. */
 private void offerHouse(PlayerState c, Pile deck, int id)
 {
  HouseCard card = (HouseCard) deck.head;
  if (card == null) return;
  if (c.isCpu)
  {
   // A CPU buys with no screen, so the event stays 0 from land.
   if (c.fund >= card.cost) buy(c, card);
   return;
  }
  offer = card;
  card.layout(200);
  GameString message = new GameString();
  message.setNativeText(Strings.get(50, null));
  message.append2("|");
  GameHud.appendNumber(card.cost, message);
  message.append2("|");
  message.appendNative(Strings.get(51, null));
  GameString header = new GameString();
  header.setNativeText(card.titleText.text);
  PromptScreen ask = new PromptScreen();
  ask.setup(message, hud, header, true);
  pushScreen(ask);
  event = id;
 }

 /** Buys card: a starter home is sold back first when a house replaces it. */
 private void buy(PlayerState c, HouseCard card)
 {
  remove(card.slot < 6 ? starterHomes : houses, card.slot);
  if (c.badge != null) c.applyBadge();
  // Read after the old home is sold back, so the HUD animates only the new house's price.
  int before = c.fund;
  c.setBadge(card);
  hud.beginMove();
  hud.moveUnit(true, before, c, c.fund);
 }

 /** The retirement tile: a human gets the tally screen; a CPU player retires at once. */
 private void retire(PlayerState c)
 {
  if (c.finished) return;
  RetirementScreen tally = GameMain.instance2.resultScreen;
  if (c.isCpu)
  {
   // Tab 0 also claims the best bonus while prizes remain.
   int tab = GameMain.instance2.random() % 2;
   if (tab == 0 && !prizes.isEmpty()) RetirementScreen.awardBestBonus(c, prizes);
   c.markFinished(tab);
   c.fund = RetirementScreen.score(c);
   return;
  }
  AssetLoader images = GameMain.instance2.imageBank;
  tally.splashSprite = GameMain.instance2.niceBgEnabled ? images.loadImage("splash_b2.png") : null;
  tally.icon = images.loadImage("cardback.png");
  tally.playerState = c;
  tally.holder = prizes;
  tally.phase = 3;
  pushScreen(tally);
 }

 private void pushScreen(Screen s)
 {
  screen = s;
  // The board stays in SCREEN until refresh reports that the screen has closed.
  phase = SCREEN;
  busy = true;
  event = -1;
  GameMain.instance2.screenStack.pushMode(s);
 }

 /** The view slides to the looked-at tile or the focused car. */
 private void follow(int ms)
 {
  int tx;
  int ty;
  if (look != null)
  {
   tx = look.x;
   ty = look.y;
  }
  else if (focus != null && focus.tile() != null)
  {
   tx = focus.x();
   ty = focus.y();
  }
  else
  {
   return;
  }
  tx = clamp(tx - viewW / 2, W - viewW);
  ty = clamp(ty - viewH / 2, H - viewH);
  // The view moves at most 1 + ms / 2 pixels per axis each frame, so 9 px in a 16 ms frame.
  int step = 1 + ms / 2;
  viewX += clampStep(tx - viewX, step);
  viewY += clampStep(ty - viewY, step);
 }

 private static int clamp(int v, int max)
 {
  // A board narrower than the view is centred: a 600-wide view over 480 gives max -120 and an
  // offset of -60.
  if (max < 0) return max / 2;
  if (v < 0) return 0;
  return v > max ? max : v;
 }

 private static int clampStep(int d, int step)
 {
  if (d > step) return step;
  if (d < -step) return -step;
  return d;
 }

 final int width()
 {
  return W;
 }

 final int height()
 {
  return H;
 }

 /** The view: its top left corner on the board and its size on the screen. */
 final void setViewport(int x, int y, int w, int h)
 {
  viewX = x;
  viewY = y;
  viewW = w;
  viewH = h;
 }

 final void draw(GraphicsWrapper g)
 {
  g.setColor(GraphicsWrapper.rgb(90, 60, 20));
  for (int i = 0; i < tiles.length; i++)
  {
   Node t = tiles[i];
   if (t.next != null) g.drawLine(t.x - viewX, t.y - viewY, t.next.x - viewX, t.next.y - viewY);
  }
  g.drawLine(start.x - viewX, start.y - viewY, collegeHead.x - viewX, collegeHead.y - viewY);
  int reach = -1;
  Node from = null;
  if (showOverlay && cars != null && cars[turn] != null)
  {
   from = cars[turn].car.tile();
   reach = 10;
  }
  for (int i = 0; i < tiles.length; i++)
  {
   Node t = tiles[i];
   int x = t.x - viewX - TILE / 2;
   int y = t.y - viewY - TILE / 2;
   if (x > viewW || y > viewH || x < -TILE || y < -TILE) continue;
   g.setColor(colorOf(t));
   g.fillRect(x, y, TILE, TILE);
   g.setColor(t.value == PASS ? GraphicsWrapper.rgb(40, 40, 40) : GraphicsWrapper.rgb(200, 0, 0));
   g.drawRect(x, y, TILE - 1, TILE - 1);
   if (t.value != PASS) g.drawRect(x + 1, y + 1, TILE - 3, TILE - 3);
   if (t == highlight || t == look)
   {
    g.setColor(GraphicsWrapper.rgb(255, 255, 255));
    g.drawRect(x - 2, y - 2, TILE + 3, TILE + 3);
   }
  }
  if (reach > 0 && from != null)
  {
   g.setColor(GraphicsWrapper.rgb(255, 255, 0));
   Node t = from;
   // Marks the 10 tiles the spinner can reach; from the start it follows the car's way.
   for (int i = 0; i < reach && t != null; i++)
   {
    t = t == start ? (cars[turn].car.college ? collegeHead : careerHead) : t.next;
    if (t != null) g.drawRect(t.x - viewX - TILE / 2 + 3, t.y - viewY - TILE / 2 + 3, TILE - 7, TILE - 7);
   }
  }
  if (cars == null) return;
  for (int i = 0; i < cars.length; i++)
  {
   // The offsets 4 * i - 6 give cars 0 to 3 shifts of -6, -2, 2 and 6; the turn's car is drawn
   // last and unshifted, on top.
   if (cars[i] != null && i != turn) cars[i].car.draw(g, viewX, viewY, 4 * i - 6);
  }
  if (cars[turn] != null) cars[turn].car.draw(g, viewX, viewY, 0);
 }

 private static int colorOf(Node t)
 {
  switch (t.height)
  {
   case 'P': case 'R': return GraphicsWrapper.rgb(120, 200, 90);
   case '+': case 'X': return GraphicsWrapper.rgb(250, 220, 90);
   case '-': case 'T': case '$': case 'L': return GraphicsWrapper.rgb(240, 140, 110);
   case 'K': case 'Q': case 'W': case 'M': return GraphicsWrapper.rgb(120, 170, 240);
   case 'H': case 'U': return GraphicsWrapper.rgb(200, 150, 90);
   case 'S': case 'B': case 'D': case 'N': return GraphicsWrapper.rgb(200, 120, 220);
   case 'C': case 'G': case 'E': return GraphicsWrapper.rgb(250, 250, 250);
   default: return GraphicsWrapper.rgb(220, 220, 200);
  }
 }
}
