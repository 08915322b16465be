/**
 * Keeps the best score for each of 12 slots and sums them: updateMax raises a slot only to a
 * higher value, and total adds all slots.
 */
public final class ScoreTable {
    public int[] scores = null;

    public ScoreTable() {
        this.scores = new int[12];

        clear();
    }

    private void clear() {
        for (int i = 0; i < this.scores.length; i++) {
            this.scores[i] = 0;
        }
    }

    public final void updateMax(int slotIndex, int value) {
        // Keeps the larger value, so recording 5 and then 3 leaves 5.
        this.scores[slotIndex] = (value > this.scores[slotIndex])
                                ? value
                                : this.scores[slotIndex];
    }

    public final int total() {
        int totalScore = 0;
        
        for (int i = 0; i < 12; i++) {
            totalScore += this.scores[i];
        }
        
        return totalScore;
    }
}
