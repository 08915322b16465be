/** 16.16 fixed-point numbers. */
final class FixedPoint
{
 static int fromInt(int n)
 {
  // Shifting by 16 turns 3 into 196608; values beyond ±32767 overflow.
  return n << 16;
 }

 static int toInt(int f)
 {
  // The arithmetic shift rounds down, so -1.5 (-98304) gives -2.
  return f >> 16;
 }
}
