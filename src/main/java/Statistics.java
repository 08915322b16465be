/**
 * Collects play statistics into counts and two TimeSpans. update(1) scans the slots through the
 * controller's cursor, stores the sum of values and a percentage, then puts the cursor back.
 * update(4) adds up how far the stage timer has dropped. accumulate adds the time since timer to
 * totals once and then marks timer as used.
 */
public final class Statistics {
    

    private StateController controller;
    private StageController stage;

    public int[] counts = null;
    public TimeSpan timer;
    public TimeSpan totals;

    /**
     * Starts at 0, so the first update(4) adds nothing unless the timer reads below 0; after that
     * it holds the previous reading.
     */
    private int lastValue;
    public byte flagBits;


    public Statistics(StateController controller, StageController stage) {
        this.controller = controller;
        this.stage = stage;
        
        this.totals = new TimeSpan(0);
        this.timer = new TimeSpan(0);
        this.counts = new int[8];
        
        resetCounts();
    }

    private void resetCounts() {

        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        
        this.totals.totalSeconds = 0;
    }

    /**
     * Only ids 5, 6 and 7 are counted, each in the count of the same index; other ids are ignored.
     */
    public final void countEvent(int effectId) {
        
        if (effectId == 5) {
            counts[5]++;
        } else if (effectId == 6) {
            counts[6]++;
        } else if (effectId == 7) {
            counts[7]++;
        }
    }

    public final void update(int statEvent) {

        if (statEvent == 1) {
            
            CursorState cursor = this.controller.slot;
            int originalSlot = cursor.currentIndex;

            boolean isComplete = false;
            int sumOfSolvedSquares = 0;
            byte completionFlags = 0;
            
            // Stops at the first active slot, so only the slots before it are summed.
            for (int slotIndex = 0; !isComplete && slotIndex < 12; slotIndex++) {
                
                cursor.setIndex(slotIndex);

                if (!cursor.isCurrentActive()) {
                    int value = cursor.currentValue();
                    sumOfSolvedSquares += value;
                    
                    if (value > 0) {
                        // Adds 4 for each slot with a positive value; at most 12 slots give 48,
                        // which fits in a byte.
                        completionFlags += 4;
                    }
                } else {
                    isComplete = true;
                }
            }
            
            this.counts[1] = sumOfSolvedSquares;
            this.flagBits = completionFlags;
            // Scales the sum to a percentage of 48, rounding down: a sum of 12 gives 1200 / 48 =
            // 25.
            this.counts[0] = this.counts[1] * 100 / 48;
            
            // Puts the cursor back where the caller left it, because the scan above moved it.
            cursor.setIndex(originalSlot);
        } else if (statEvent == 4) {
            int currentTimerValue = this.stage.getTimerValue();

            // Only drops in the timer are counted: going from 30 to 25 adds 5, while a rise is
            // only recorded as the new last value.
            if (this.lastValue > currentTimerValue) {
                this.counts[4] += this.lastValue - currentTimerValue;
            }

            this.lastValue = currentTimerValue;
        }
    }

    public final void accumulate() {


        if (this.timer.totalSeconds > 0) {
            TimeSpan stateTime = new TimeSpan(((ClueSession) clue.appState.session).getCurrentTime().totalSeconds);
            
            stateTime.totalSeconds -= this.timer.totalSeconds;
            
            this.totals.totalSeconds += stateTime.totalSeconds;
            // Set to -1 so that later calls skip the block until timer is set positive again.
            this.timer.totalSeconds = -1;
        }
    }
}
