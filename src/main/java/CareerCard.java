/**
 * Builds a career card for one of twelve fixed kinds. Each card carries a caption from Strings,
 * three amounts (progress, goal, threshold) and an image. Its slot equals the kind number.
 */
public final class CareerCard extends ListNode {
  Text cardType;
  int progress;
  int threshold;
  int goal;

  /**
   * Callers pass progress, goal, threshold in that order, while the fields are declared progress,
   * threshold, goal; every value is assigned by name. Setting next to null makes a new card start
   * unlinked.
   */
  private CareerCard(Text text, int progress, int goal, int threshold, Picture image, int slot) {
    this.cardType = text;
    this.progress = progress;
    this.threshold = threshold;
    this.goal = goal;
    this.data = image;
    this.slot = slot;
    this.next = null;
  }

  /**
   * Adds amount as given, with no check against goal or threshold; a negative amount lowers
   * progress.
   */
  public final void addProgress(int amount) {
    this.progress += amount;
  }

  /**
   * Kind 0 to 11 picks a fixed caption id, image and amounts. For example, kind 2 gives progress
   * 40000, goal 70000, threshold 15000, slot 2. Kinds 1, 5, 10 and 11 pass -1 as goal. Any other
   * kind calls Engine.fatal and then returns null.
   */
  static CareerCard create(int kind) {
    AssetLoader imageBank = GameMain.instance2.imageBank;
    switch(kind) {
    case 0:
      return new CareerCard(Strings.get(23, null), 30000, 60000, 10000, imageBank.loadImage("career02.png"), 0);
    case 1:
      return new CareerCard(Strings.get(24, null), 50000, -1, 20000, imageBank.loadImage("career05.png"), 1);
    case 2:
      return new CareerCard(Strings.get(25, null), 40000, 70000, 15000, imageBank.loadImage("career04.png"), 2);
    case 3:
      return new CareerCard(Strings.get(26, null), 30000, 60000, 10000, imageBank.loadImage("career03.png"), 3);
    case 4:
      return new CareerCard(Strings.get(27, null), 20000, 50000, 5000, imageBank.loadImage("career01.png"), 4);
    case 5:
      return new CareerCard(Strings.get(28, null), 60000, -1, 25000, imageBank.loadImage("career06.png"), 5);
    case 6:
      return new CareerCard(Strings.get(19, null), 40000, 70000, 15000, imageBank.loadImage("ccareer01.png"), 6);
    case 7:
      return new CareerCard(Strings.get(22, null), 50000, 80000, 20000, imageBank.loadImage("ccareer02.png"), 7);
    case 8:
      return new CareerCard(Strings.get(18, null), 70000, 110000, 30000, imageBank.loadImage("ccareer03.png"), 8);
    case 9:
      return new CareerCard(Strings.get(17, null), 80000, 120000, 35000, imageBank.loadImage("ccareer04.png"), 9);
    case 10:
      return new CareerCard(Strings.get(20, null), 90000, -1, 40000, imageBank.loadImage("ccareer05.png"), 10);
    case 11:
      return new CareerCard(Strings.get(21, null), 100000, -1, 45000, imageBank.loadImage("ccareer06.png"), 11);
    default:
      Engine.fatal("Unknown CareerCard");
      return null;
    }
  }
}
