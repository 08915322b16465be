public final class KeyLayout extends ScrollPanel {
    public KeyLayout(final int kind, final int resourceKey, final int titleId, final int textId, final int fireCode, final int fireLabel, final int backCode, final int backLabel) {
        // All constructor arguments except resourceKey are ignored in favour of fixed values.
        super(5, resourceKey, 3, 14, -48, 11, -49, 12);
    }

    public final boolean isInputActive(final int code) {
        boolean b = super.isInputActive(code);
        // Keys -48 and -49 report the state of -75 instead of their own.
        if (code == -48 || code == -49) {
            b = super.isInputActive(-75);
        }
        return b;
    }
}
