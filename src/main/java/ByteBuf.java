/**
 * A byte array with a used length and an allocated capacity.
 */
final class ByteBuf {
    public int capacity;
    public byte[] bytes;
    public int length;

    public ByteBuf() {
    }

    public final void allocate(int desiredCapacity) {
        this.bytes = new byte[desiredCapacity];
        this.capacity = desiredCapacity;
    }
}
