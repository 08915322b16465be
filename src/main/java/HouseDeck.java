/** Pile subclass with no members of its own. */
public final class HouseDeck extends Pile {

	/** Creates an empty model pile. */
	public HouseDeck() {
	}
}
