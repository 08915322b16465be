/**
 * The player's profile and options: case scores and unlocked case groups, the item counts, the
 * vibration option and the values the intro screen draws.
 */
public final class BoardState {
    // Case scores, 0 to 4 for each of the 12 cases.
    public ScoreTable progress = new ScoreTable();
    // Which case groups are open.
    public StageProgress pieces = new StageProgress();
    public Menu tokens = new Menu();
    public boolean active;
    public boolean editMode;
    public int turn;
    /**
     * lanes and colors always hold three entries, all zero at first.
     */
    public int[] lanes = new int[3];
    public int[] colors = new int[3];
    public int level;
}
