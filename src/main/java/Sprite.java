/**
 * Holds twelve int cells: getBounds returns cells 0–3 as a short rectangle, adding cells 4–7 to
 * them only when facing is nonzero, and truncates each sum to short. setOffset and setBounds both
 * write into cells 4–7. readFrom restores parent, index and facing from a stream, and subclasses
 * implement onValue.
 */
public abstract class Sprite extends Observer
{
  public int[] cells = new int[12];
  public byte facing;
  public int index;
  public byte flag;
  public Observer parent;
  public byte kind;

  public final short[] getBounds()
  {
    final int[] cells = this.cells;
    return
    facing != 0 ? RectUtils.makeRect(
      (short) (cells[0] + cells[4]),
      (short) (cells[1] + cells[5]),
      (short) (cells[2] + cells[6]),
      (short) (cells[3] + cells[7])) :
    RectUtils.makeRect(
      (short) cells[0],
      (short) cells[1],
      (short) cells[2],
      (short) cells[3]);
  }

  public abstract void onValue(int refIndex, int value);

  public void readFrom(StreamFrame seq)
  {
    parent = (Observer) seq.readObject((byte) 0, true, false);
    index = seq.readInt();
    boolean unfaced = seq.readBoolean();
    int newFacing = 0;
    boolean unfacedNow = this.facing == newFacing;
    // Facing changes only when the stream's flag disagrees with it; for example, true with facing
    // 1 sets facing to 0 and clears flag.
    if (unfaced != unfacedNow)
    {
      newFacing = 1;
      if (unfaced)
      {
        newFacing = 0;
      }
      this.facing = (byte) newFacing;
      this.flag = (byte) 0;
    }
  }

  public final void setOffset(short offsetX, short offsetY)
  {
    cells[4] = offsetX;
    cells[5] = offsetY;
  }

  public final void setBounds(short x0, short y0, short x1, short y1)
  {
    cells[4] = x0;
    cells[5] = y0;
    cells[6] = x1;
    cells[7] = y1;
  }
}
