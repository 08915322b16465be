/**
 * Returns a new three-element array holding source's first three values; shorter arrays throw.
 */
public final class ArrayCopy {
    public static int[] copyFirstThree(int[] source) {
        int[] copy = new int[3];
        copy[0] = source[0];
        copy[1] = source[1];
        copy[2] = source[2];
        return copy;
    }
}
