/**
 * Two values of a level layout: the counter a stage's action timer starts from, and the one it
 * gets on its second step.
 */
public final class Owner {
    /**
     * Index 0 is the starting counter, index 1 the value for the second step.
     */
    public int[] values = new int[2];
}
