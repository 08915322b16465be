/**
 * A byte buffer backed by one record-store record, whose first 4 bytes hold a big-endian CRC-32 of
 * the rest. In mode 0 the constructor reads the record and sets valid when the stored checksum
 * matches. Modes 1 and 2 allocate newCapacity plus 4 bytes and start writing after that header. In
 * a write mode, close computes the checksum, puts it in the header and saves the first length
 * bytes to the record. It then drops the data, and any later close returns at once. readInt and
 * writeInt move 4 big-endian bytes at position.
 */
public final class RecordBuffer extends ResourceStreamBase {

    /**
     * The highest position reached, which is the number of bytes saved on close.
     */
    private int length;
    private boolean closed;

    /**
     * -1 until a size is known.
     */
    private int size;
    private CString recordName;

    public byte[] data;
    public boolean valid;

    private int capacity;

    public int position;
    private byte[] header = new byte[4];

    public final void close() {
        if (closed) {
            return;
        }

        closed = true;
        // A read buffer whose record was missing has no data, so there is nothing to save.
        if (data == null) {
            return;
        }

        if (mode != 0) {
            // write mode
            // skip 4 header bytes, checksum covers remaining data
            int checksum = (int) Crc32Util.crc32(data, 4, length - 4);

            // write checksum at position 0
            position = 0;
            // Overwrites the header at position 0; length stays the same, because position 4
            // doesn't exceed it.
            writeInt(checksum);

            // flush data to the record store
            RecordStoreUtil.writeRecord(recordName, data, length);
        }

        data = null;
        recordName = null;
    }

    public final void writeInt(int val) {
        // Big-endian order: 0x01020304 becomes bytes 01, 02, 03, 04.
        header[0] = (byte) ((val >> 24) & 0xFF);
        header[1] = (byte) ((val >> 16) & 0xFF);
        header[2] = (byte) ((val >> 8) & 0xFF);
        header[3] = (byte) (val & 0xFF);
        // Goes through write, so position advances by 4 and length grows if needed.
        write(header, 4);
    }

    public final int readInt() {
        // Masking with 0xFF stops sign extension: bytes FF 00 00 01 give 0xFF000001.
        byte b0 = data[position];
        byte b1 = data[position + 1];
        byte b2 = data[position + 2];
        byte b3 = data[position + 3];

        // unsigned byte to int conversion and shift
        int val = ((b0 & 0xFF) << 24)
            | ((b1 & 0xFF) << 16)
            | ((b2 & 0xFF) << 8)
            | (b3 & 0xFF);

        position += 4;
        return val;
    }

    public final int write(byte[] buf, int newLen) {
        // copy to data buffer at current position
        System.arraycopy(buf, 0, data, position, newLen);
        // data is never resized; a write past capacity throws from arraycopy.
        position += newLen;

        // update length and size if position exceeded
        if (position > length) {
            length = position;
            size = position;
        }

        return newLen;
    }

    private RecordBuffer(CString name, byte mode, int newCapacity, boolean flag) {
        this.mode = mode;
        // Starting at -1 makes read mode ask the record store for the size.
        size = -1;
        recordName = new CString(name);

        switch (this.mode) {
            case 0: // read mode
                int storedSize;
                // Only a record with a positive size gets a buffer.
                if (size < 0 && (storedSize = RecordStoreUtil.recordSize(recordName)) > 0) {
                    size = storedSize;
                }

                capacity = size;
                if (capacity > 0) {
                    data = new byte[capacity];
                }

                if (data != null) {
                    // The allocated array only marks that the record exists and is replaced by the
                    // array read.
                    data = RecordStoreUtil.readRecord(recordName);
                    int readLength;
                    if (data == null) {
                        readLength = -1;
                    } else {
                        capacity = data.length;
                        size = capacity;
                        length = capacity;
                        position = 4;
                        readLength = capacity;
                    }

                    if (readLength != -1) {
                        // A record of 4 bytes or fewer has no payload and is marked invalid.
                        if (size > 4) {
                            int checksum = (int) Crc32Util.crc32(data, 4, length - 4);
                            position = 0;
                            int storedChecksum = readInt();
                            // Reading then resumes at the first payload byte.
                            position = 4;
                            valid = (checksum == storedChecksum);
                        } else {
                            valid = false;
                        }
                    } else {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
                break;

            case 1: // write modes
            case 2:
                int headerSize = 4;
                // newCapacity 100 gives a 104-byte buffer.
                capacity = newCapacity + headerSize;
                data = new byte[capacity];

                position = headerSize;
                size = headerSize;
                length = headerSize;

                valid = true;
                break;
            default:
                break;
        }
    }

    public RecordBuffer(CString name, byte mode, int newCapacity) {
        this(name, mode, newCapacity, true);
    }

    private byte mode;
}
