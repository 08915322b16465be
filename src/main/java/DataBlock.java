/**
 * Reads a short count, then 4 + 3 × count raw bytes into data; a count of 2 reads 10 bytes.
 */
public final class DataBlock {
    public byte[] data = null;

    public final DataBlock read(StreamFrame stream) {
        short count = stream.readShort();

        int total = 4 + (count * 3);

        data = stream.readBytes(total);

        return this;
    }
}
