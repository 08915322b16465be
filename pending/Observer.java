public class Observer {
    public void onValue(int value, int param) {
        // NO-OP
    }

    public void onStateChange(int state, boolean something, Sprite sprite) {
        // NO-OP
    }

    public final void register() {
        GameState registry = clue.state.resources.gameState;
        
        if (!registry.contains(this)) {
            registry.observers.addElement(this);
        }
    }

    public final void unregister() {
        GameState registry = clue.state.resources.gameState;
        
        int index = registry.observers.indexOf(this);
        
        if (index >= 0) {
            registry.observers.setElementAt(null, index);
            registry.changed = true;
        }
    }

    public final boolean isRegistered() {
        return clue.state.resources.gameState.contains(this);
    }
}
