/**
 * Six boolean flags, each set to true when constructed.
 */
public final class EnabledMask {
	public boolean[] enabled = new boolean[6];

	public EnabledMask() {
		for (int i = 0; i < 6; i++) {
			this.enabled[i] = true;
		}
	}
}
