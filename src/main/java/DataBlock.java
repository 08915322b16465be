public final class DataBlock {
    public byte[] data = null;

    public final DataBlock read(StreamFrame v) {
        short value = v.readShort();

        // Four header bytes then three per item; example, a count of 5 reads 19 bytes.
        int total = 4 + (value * 3);

        data = v.readBytes(total);

        return this;
    }
}
