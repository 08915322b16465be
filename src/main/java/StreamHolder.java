/**
 * Holds only a ButtonState reference and has no behaviour.
 */
public final class StreamHolder {
    public ButtonState dataSource;
}
