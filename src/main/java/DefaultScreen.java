/**
 * Pile with no added behaviour.
 */
public final class DefaultScreen extends Pile {

}
