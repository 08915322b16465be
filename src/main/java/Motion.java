/** Moves a fixed-point value on at a fixed-point rate per second. */
final class Motion
{
 /** value after frameMs milliseconds at rate per second. */
 static int step(int value, int rate, int frameMs)
 {
  // The long product cannot overflow; e.g. rate 2000 over 16 ms adds 32.
  return value + (int) ((long) rate * frameMs / 1000);
 }
}
