/**
 * The cheat codes by id. Each code is stored at its own kind (9 to 18), so ids must be unique.
 */
public final class CheatTable {
    public TileState[] entries = new TileState[19];

    public final void register(TileState code) {
        // A kind outside 0 to 18 throws; a repeated kind replaces the earlier code.
        this.entries[code.kind] = code;
    }
}
