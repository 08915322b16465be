/**
 * Keeps IntSet entries in an IntSetList, finds them by id with a linear scan, and lets addToItem
 * add a value to the matching set when the value is absent.
 */
public final class ActionTable {
   public IntSetList items = new IntSetList();

   public final void addToItem(int id, int value) {
      this.findItemById(id).addIfAbsent(value);
   }

   /**
    * Returns the first entry whose id matches, or null when no entry does, so addToItem needs the
    * id to exist.
    */
   private IntSet findItemById(int id) {
      IntSet found = null;

      for (int i = 0; i < this.items.items.size(); ++i) {
         if (this.items.getItem(i).id == id) {
            found = this.items.getItem(i);
            break;
         }
      }

      return found;
   }

   public final IntSet getItem(int id) {
      return this.findItemById(id);
   }

   public final void add(IntSet item) {
      this.items.items.addElement(item);
   }
}
