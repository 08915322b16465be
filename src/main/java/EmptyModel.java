/** Pile subclass with no members of its own. */
public final class EmptyModel extends Pile {

	/** Creates an empty model pile. */
	public EmptyModel() {
	}
}
