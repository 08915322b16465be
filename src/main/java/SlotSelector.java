public final class SlotSelector extends TileState {
   /**
    * Only counts 1 to 11 take effect; others do nothing.
    */
   public final void enable(int count) {
      if(count > 0 && count < 12) {
         ClueSession screen;
         CursorState cursor = (screen = ClueSession.instance()).state.clockState.slot;

         int index;
         for(index = 0; index < count; ++index) {
            cursor.table.updateMax(index, 4);
         }

         int lastGroup = StageProgress.groupOf(count);

         // Walks from index 0 through the groups, enabling each until past lastGroup or until
         // nextGroup returns -1.
         for(index = 0; index <= lastGroup; index = StageProgress.nextGroup(index)) {
            if(index == -1) {
               break;
            }

            cursor.sequence.clearGroup(index);
         }
      }

   }
}
