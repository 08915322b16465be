/**
 * Counts which of six menu labels appear in a text, with slot 6 counting texts that contain none
 * of them.
 */
public final class KeyStats {
   public int[] counts = null;
   public int selected = -1;

   public KeyStats() {
      this.counts = new int[7];
      this.reset();
   }

   private void reset() {
      for(int i = 0; i < this.counts.length; ++i) {
         this.counts[i] = 0;
      }

      this.selected = 0;
   }

   public final void tally(CString text, int category) {
      // Counts are cleared first, so each tally reflects one text only.
      this.reset();
      boolean none = true;
      // Category 7 skips the search, so such a text always lands in slot 6.
      if (category != 7) {
         for(int i = 0; i < 6; ++i) {
            if (text.indexOf(MenuBuilder.labelOf(i)) != -1) {
               ++this.counts[i];
               none = false;
            }
         }
      }

      if (none) {
         ++this.counts[6];
      }

   }
}
