/**
 * Writes 32-bit ints most significant byte first, at a position the caller can move. Once attach
 * is called, writes go into the given ByteBuf, whose size is fixed. Before that, they go into an
 * internal array that grows in 1024-byte blocks. attach resets position to 0, and setPosition
 * picks where the next writeInt lands.
 */
final class DataWriter {

    private byte[] scratch;
    private byte[] buffer;
    private int capacity;
    private int position;
    private boolean flushed;
    private ByteBuf target;
    private boolean wrapping;

    public DataWriter() {
        this.scratch = new byte[8];
        this.buffer = null;
        this.capacity = 0;
        this.position = 0;
        this.flushed = false;
        this.target = null;
        this.wrapping = false;
    }

    final void attach(final ByteBuf target) {
        this.buffer = null;
        this.capacity = 0;
        this.position = 0;
        this.flushed = false;
        this.target = null;
        this.wrapping = false;
        this.target = target;
        this.wrapping = true;
    }

    public final void setPosition(final int position) {
        this.position = position;
    }

    final void writeInt(final int value) {
        // The shifts store the bytes high to low, so 0x01020304 is written as 01 02 03 04; the
        // cast keeps only the low 8 bits of each shift.
        this.scratch[0] = (byte) (value >> 24);
        this.scratch[1] = (byte) (value >> 16 & 0xFF);
        this.scratch[2] = (byte) (value >> 8 & 0xFF);
        this.scratch[3] = (byte) value;
        final byte[] array = this.scratch;
        final int end = this.position + 4;
        if (this.wrapping) {
            // The attached buffer is never grown: a write ending past its capacity goes to
            // Engine.fatal and returns before position advances.
            if (this.target.capacity < end) {
                Engine.fatal("buffer overrun in FGDataWriter");
                return;
            }
            System.arraycopy(array, 0, this.target.bytes, this.position, 4);
        } else {
            if (end > this.capacity) {
                // Buffer-growing logic with 1K-alignment
                final int blocks = (end + 1024) / 1024;
                final byte[] grown = new byte[blocks * 1024];
                if (this.buffer != null) {
                    // Only bytes below position are carried into the new array.
                    System.arraycopy(this.buffer, 0, grown, 0, this.position);
                }
                this.buffer = grown;
                this.capacity = blocks * 1024;
            }
            System.arraycopy(array, 0, this.buffer, this.position, 4);
        }
        this.position += 4;
    }

}
