/**
 * The case cursor: the selected case (currentIndex, -1 for none), the variant being played
 * (previousIndex, -1 for none) and the last variant played of each of the 12 cases (history).
 * The scores come from the player's score table, and which cases are open from the stage flags.
 */
public final class CursorState {
    public int currentIndex;
    public int previousIndex;
    public int[] history;
    public StageProgress sequence;
    public ScoreTable table;
    public Object link;

    public CursorState(StageProgress sequence, ScoreTable table) {
        this.sequence = sequence;
        this.table = table;
        this.history = new int[12];
        for (int i = 0; i < 12; i++) {
            // -1 marks a case whose variants have never been played.
            this.history[i] = -1;
        }
        this.resetIndices();
    }

    public final void setIndex(int index) {
        this.currentIndex = index;
    }

    /**
     * Drops the selection; the variant history stays.
     */
    public final void resetIndices() {
        this.currentIndex = -1;
        this.previousIndex = -1;
    }

    /**
     * The score of the selected case.
     */
    public final int currentValue() {
        // A case must be selected; with currentIndex -1 the array access throws.
        return this.table.scores[this.currentIndex];
    }

    /**
     * Whether the selected case is still locked (its stage flag is set).
     */
    public final boolean isCurrentActive() {
        // Throws the same way when no case is selected.
        return this.sequence.flags[this.currentIndex] != 0;
    }

    /**
     * The points already counted for the selected case, which a new score for it replaces.
     */
    public final int reserved() {
        // Reads the same score slot as currentValue.
        return this.table.scores[this.currentIndex];
    }
}
