/**
 * The pause menu of a case (code -14): a menu of the commands its frame gives, laid out from cell
 * 0 to lastIndex like the other menus.
 */
public final class OptionsScreen extends TimedScene {
    public final void linkTargets() {
        super.linkTargets();
        GridLayout.layoutCells(this.sceneController, 0, this.lastIndex);
    }

    public OptionsScreen(int kind, int resourceKey) {
        super(kind, resourceKey, true);
    }
}
