import java.util.Vector;

public final class ObjectList2 {
   public Vector items = new Vector(10);

   public ObjectList2() {
      this(10);
   }

   /**
    * The list always starts with room for ten items, whatever capacity is passed.
    */
   private ObjectList2(int capacity) {
   }

   public final FieldReader get(int index) {
      return (FieldReader)this.items.elementAt(index);
   }
}
