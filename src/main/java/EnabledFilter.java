/**
 * Passes each key to the inherited handler and returns its result.
 */
public final class EnabledFilter extends InputController {

	public final boolean handleKey(int key) {
		if (super.handleKey(key)) {
			return true;
		} else {
			return false;
		}
	}

}
