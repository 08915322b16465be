/*
 * Wraps a Vector of FieldReader entries that are read back by index with a cast.
 */
import java.util.Vector;

public final class LevelItemList {
   public Vector items = new Vector(10);

   public LevelItemList() {
      this(10);
   }

   private LevelItemList(int capacity) {
   }

   public final FieldReader get(int index) {
      return (FieldReader)this.items.elementAt(index);
   }
}
