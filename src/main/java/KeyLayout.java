public final class KeyLayout extends ScrollPanel {
    public KeyLayout(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        // All constructor arguments except n2 are ignored in favour of fixed values.
        super(5, n2, 3, 14, -48, 11, -49, 12);
    }

    public final boolean isInputActive(final int n) {
        boolean b = super.isInputActive(n);
        // Keys -48 and -49 report the state of -75 instead of their own.
        if (n == -48 || n == -49) {
            b = super.isInputActive(-75);
        }
        return b;
    }
}
