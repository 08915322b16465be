/**
 * Holds four int slots, all -1 after construction or resetSlots; createTables builds an array of
 * count fresh tables.
 */
public final class SlotTable3 {
   public int[] slots = null;

   public SlotTable3() {
      this.slots = new int[4];
      this.resetSlots();
   }

   public final void resetSlots() {
      for(int i = 0; i < this.slots.length; ++i) {
         this.slots[i] = -1;
      }

   }

   public static SlotTable3[] createTables(int count) {
      SlotTable3[] tables = new SlotTable3[count];

      for(int i = 0; i < count; ++i) {
         tables[i] = new SlotTable3();
      }

      return tables;
   }
}
