/**
 * Builds the turn handler for a case table: type 0 for two-entry tables (TurnPhase), type 1 for
 * the others (TurnStrategy), type 2 while a script holds the board (TurnScript).
 */
public final class ItemFactory {
    public static StateHandler createByType(int type) {
        if (type == 0) {
            return new TurnPhase();
        } else if (type == 1) {
            return new TurnStrategy();
        } else if (type == 2) {
            return new TurnScript();
        }
        // Any other type gives null, so callers must check before using the handler.
        return null;
    }
}
