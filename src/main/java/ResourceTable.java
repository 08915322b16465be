/**
 * Holds nine sprite entries read from one cached resource. prepare fetches the host and makes
 * empty arrays, load fills them, and getCell re-renders a sprite with one of its two frame
 * definitions. release drops the arrays and returns the host to the cache, so prepare must come
 * before load, and getCell only after both.
 */
public final class ResourceTable extends BaseScene {
    public StateCopier[] sprites = null;
    public DataBlock[] frameDefs = null;

    public final void release() {
        sprites = null;

        frameDefs = null;

        super.release();
        ResourceCache.release(host);
    }

    public final void prepare() {
        host = ResourceCache.fetch(0x190032);

        sprites = new StateCopier[9];

        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }

        frameDefs = new DataBlock[18];

        for (int i = 0; i < frameDefs.length; i++) {
            frameDefs[i] = null;
        }

    }

    public final void load() {
        // each entry spans four values: the sprite followed by two frame definitions
        for (int i = 0; i < 9; i++) {
            // Entry i uses value 4i; for example, entry 3 takes its sprite from value 12 and its
            // definitions from values 14 and 15.
            sprites[i] = (StateCopier) host.state.getValue(0 + (i << 2));

            for (int j = 0; j < 2; j++) {
                // Definitions are packed two per entry: entry 3's go to frameDefs 6 and 7.
                frameDefs[(i << 1) + j] = (DataBlock) host.state.getValue(((i << 2) + 2) + j);
            }
        }
    }

    /**
     * The sprite of entry index, built again with its frame definition variant (0 or 1).
     */
    public final ImageSource getCell(int index, int variant) {
        StateCopier sprite = sprites[index];
        // Returns the stored sprite object itself, so the same object comes back for an index
        // whichever variant was last rendered.
        sprite.render(frameDefs[(index << 1) + variant]);
        return sprite;
    }

    public final boolean hasView() {
        // Reports whether the cached host is ready.
        return host.isReady();
    }

    public final void attach(Group group) {
    }

    public ResourceTable(StateNode parent) {
        super(parent);
    }
}
