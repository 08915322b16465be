/**
 * Lays out a screen of session statistics by stacking the board's visible items top to bottom and
 * filling each text item with a caption and a formatted value. alignChildrenHorizontally does both
 * jobs in one pass, reading the Statistics taken from the current ClueSession in the constructor.
 * onUpdate hides the secondary bar after each base update.
 */
public final class ClockFieldList extends ActionScreen {
   private Statistics stats;

   public final void alignChildrenHorizontally() {
      // offset is the running total of item heights, so each item's y equals the height of the
      // items above it, and its x is kept.
      short offset = 0;
      // fieldIndex counts only text items, so other nodes take space but no statistic; it picks
      // both the caption (context value fieldIndex + 19) and the formatting branch.
      int fieldIndex = 0;

      for(int i = 0; i < this.board.visibleCount; ++i) {
         SceneNode item;
         (item = this.board.items[i]).setPosition(item.x, offset);
         if(item instanceof TextRunLayout) {
            CString text = new CString();
            text.concat((CString)context.getValue(fieldIndex + 19));
            CString value = new CString();
            if(fieldIndex == 1) {
               value.concat(new CString(this.stats.counts[1]));
               value.concat(ByteUtils.toByteBuffer("/"));
               value.concat(new CString((int)this.stats.flagBits));
            } else if(fieldIndex == 2) {
               int average = 0;
               InvocationCounter.increment();
               // With no flag count the average stays 0, so nothing is divided by zero.
               if(this.stats.flagBits > 0) {
                  int scaled = FixedMath.toFixed(this.stats.counts[1] << 2, 16);
                  byte count = this.stats.flagBits;
                  InvocationCounter.increment();
                  int quotient = scaled / count;
                  InvocationCounter.increment();
                  average = quotient;
               }

               value.concat(new CString(average, 16, 2));
               value.concat(ByteUtils.toByteBuffer("/"));
               value.concat(new CString(4));
            } else if(fieldIndex == 3) {
               // Time of day as h:mm
               TimeSpan totals = this.stats.totals;
               // Hours wrap at a day; for example totalSeconds 90061 leaves 3661, giving hour 1
               // and minute 1, shown as 1:01.
               int hours = totals.totalSeconds % 86400 / 3600;
               value.concat(new CString(hours));
               value.concat(ByteUtils.toByteBuffer(":"));
               int minutes;
               if((minutes = totals.totalSeconds % 3600 / 60) < 10) {
                  value.concat(ByteUtils.toByteBuffer("0"));
               }

               value.concat(new CString(minutes));
            } else if(fieldIndex == 4) {
               // Duration in seconds as m:ss
               int seconds = this.stats.counts[fieldIndex];
               // For example 125 seconds gives 2 minutes and remainder 5, padded to 2:05.
               int minutes = seconds / 60;
               value.concat(new CString(minutes));
               value.concat(ByteUtils.toByteBuffer(":"));
               int remainder;
               if((remainder = seconds % 60) < 10) {
                  value.concat(ByteUtils.toByteBuffer("0"));
               }

               value.concat(new CString(remainder));
            } else {
               value.concat(new CString(this.stats.counts[fieldIndex]));
            }

            text.concat(value);
            ((TextRunLayout)item).setText(text);
            ++fieldIndex;
         }

         offset += item.height;
      }

   }

   public final void onUpdate() {
      super.onUpdate();
      this.board.secondaryBar.setVisible(false);
   }

   public ClockFieldList(int kind, int resourceKey) {
      super(16, resourceKey);
      this.stats = ((ClueSession)clue.appState.session).state.statistics;
   }
}
