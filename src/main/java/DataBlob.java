/**
 * Holds a single byte array, null until assigned.
 */
public final class DataBlob {
    public byte[] data;
}
