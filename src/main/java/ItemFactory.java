/**
 * Builds the turn handler for a case table: type 0 for two-entry tables (TurnPhase), type 1 for
 * the others (TurnStrategy). Type 2, asked for while a script holds the board, has no handler
 * class in this code, so it gives null.
 */
public final class ItemFactory {
    public static StateHandler createByType(int type) {
        if (type == 0) {
            return new TurnPhase();
        } else if (type == 1) {
            return new TurnStrategy();
        }
        return null;
    }
}
