/** List node holding an amount that is chosen at random when it is created.
*/
public final class RandomReward extends ListNode
{
 int amount;
 
 RandomReward(int amount, ListNode next)
 {
  this.amount = amount;
  this.next = next;
 }
 
 public static RandomReward createRandom(RandomReward next)
 {
  // Values run 0 to 20: 0-6 give 10000, 7-12 give 20000, 13-17 give 30000 and 18-20 give 40000. A
  // negative random value also gives 10000.
  int rand = GameMain.instance2.nextRandom() % 21;
  
  int value;
  
  if (rand < 7) value = 10000;
  else if (rand < 13) value = 20000;
  else if (rand < 18) value = 30000;
  else if (rand < 22) value = 40000;
  else value = 50000;

  return new RandomReward(value, next);
 }
}
