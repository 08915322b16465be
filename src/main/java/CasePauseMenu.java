/**
 * The pause menu of a case (code -14): a menu of the commands its frame gives, laid out from cell
 * 0 to lastIndex like the other menus. It replaces the case screen on the stack, so its back key
 * resumes the case (-13) instead of popping to nothing.
 */
public final class CasePauseMenu extends TimedScene {
    public final void linkTargets() {
        super.linkTargets();
        // Layout follows the base linkTargets, so it runs again on every relink.
        GridLayout.layoutCells(this.sceneController, 0, this.lastIndex);
    }

    public CasePauseMenu(int kind, int resourceKey) {
        super(kind, resourceKey, true);
        this.setKeys(7, -2, 1, -13);
    }
}
