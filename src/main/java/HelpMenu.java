/**
 * The layout is rebuilt from cell 0 to lastIndex after the targets are linked.
 */
public final class HelpMenu extends TimedScene {
	public final void linkTargets() {
		super.linkTargets();
		// Runs on every link, so a relinked menu gets its cells laid out again.
		GridLayout.layoutCells(this.sceneController, 0, this.lastIndex);
	}

	public HelpMenu(int kind, int resourceKey) {
		// The kind argument is ignored, and the scene type is always 12.
		super(12, resourceKey, true);
	}
}
