/**
 * A base class for callbacks whose two handlers do nothing until overridden. It adds and removes
 * itself in the session's animations registry, where an entry is added only if it is not already
 * present.
 */
public class Observer {
    public void onValue(int value, int param) {
        // NO-OP
    }

    public void onStateChange(int state, boolean something, Sprite sprite) {
        // NO-OP
    }

    public final void register() {
        GameState registry = clue.appState.session.animations;
        
        if (!registry.contains(this)) {
            registry.items.addElement(this);
        }
    }

    public final void unregister() {
        GameState registry = clue.appState.session.animations;
        
        int index = registry.items.indexOf(this);
        
        if (index >= 0) {
            // The entry is set to null and compaction is flagged, instead of removing it, so the
            // other entries keep their positions for now.
            registry.items.setElementAt(null, index);
            registry.compactPending = true;
        }
    }

    public final boolean isRegistered() {
        return clue.appState.session.animations.contains(this);
    }
}
