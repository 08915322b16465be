/**
 * Base class for phase handlers that step a ShuffleState against a SlotTable2. Subclasses supply
 * the phase and the begin, readiness, completion, finish and step hooks. advance and tick drive
 * the state's questionStep and count fields and call those hooks.
 */
public abstract class StateHandler {
   public abstract int getPhase();

   public abstract void begin(ShuffleState state, SlotTable2 slots);

   public abstract boolean isReady(ShuffleState state, SlotTable2 slots);

   public abstract boolean isDone(ShuffleState state, SlotTable2 slots);

   /**
    * Walks state.questionStep through the cycle 2 -> 3 -> 2, or 2 -> 4 when pending is 2, then 4 -> 5
    * after a restart, then 5 -> 6 with finish; any other value is left as it is.
    */
   public final void advance(ShuffleState state, SlotTable2 slots) {
      int n = state.questionStep;
      if (n == 2) {
         if (state.pending == 2) {
            state.questionStep = 4;
         } else {
            state.questionStep = 3;
         }
      } else if (n == 3) {
         state.questionStep = 2;
      } else if (n == 4) {
         state.reset();
         state.questionStep = 5;
      } else if (n == 5) {
         state.questionStep = 6;
         finish(state, slots);
      }
   }

   public abstract void finish(ShuffleState state, SlotTable2 slots);

   public final void tick(ShuffleState state, SlotTable2 slots) {
      int count = state.count;
      // count goes from 0 to 1 on the first tick and from 1 to 2 on the second, when isDone is
      // checked once; from 2 on, tick does nothing.
      if (count == 0) {
         state.count = 1;
      } else if (count == 1) {
         state.count = 2;
         if (isDone(state, slots)) {
            onStep(state, slots);
         }
      }
   }

   public static void reset(ShuffleState state) {
      // Static: puts any state back to mode 3 with cursor 0, without touching questionStep or
      // count.
      state.mode = 3;
      state.cursor = 0;
   }

   public abstract void onStep(ShuffleState state, SlotTable2 slots);
}
