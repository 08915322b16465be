/**
 * A plain Pile of starter home cards, drawn from the top.
 */
public final class StarterHomeDeck extends Pile {

}
