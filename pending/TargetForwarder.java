public final class TargetForwarder extends Group {

	public ValueListener target;

	/**
	 * Never accepts dropped sprites.
	 */
	public final boolean acceptDrop(Sprite4 sprite, int x, int y) {
		return false;
	}

	/**
	 * Every action is forwarded as a value change, whatever its code.
	 */
	public final void handleAction(int action, int value) {
		this.target.onValueChanged(value);
	}

	public TargetForwarder() {
	}

}
