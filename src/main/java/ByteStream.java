/**
 * Fixed-size big-endian byte buffer with one cursor, pos, that every read and write advances. A
 * write sets modified only when it changes a byte, so rewriting the same values leaves modified
 * false; setFlag tracks the separate state flag the same way.
 */
public final class ByteStream {
    public boolean modified;
    public byte[] data = null;
    public boolean state;
    public int pos;
    public int size;

    public final void writeByte(byte b) {
        // There is no bounds check, so a pos at or past size throws
        // ArrayIndexOutOfBoundsException.
        if(data[pos] != b) {
            data[pos] = b;
            modified = true;
        }
        pos++;
    }

    public final void writeBool(boolean b) {
        if(b) {
            writeByte((byte) 1);
        } else {
            writeByte((byte) 0);
        }
    }
    public final void writeShort(short s) {
        writeByte((byte)(s >> 8));
        writeByte((byte)s);     
    }

    public final void writeInt(int i) {
        writeShort((short)(i >> 16));
        writeShort((short)i);   
    }
    public final boolean readBool() {
        byte b = readByte();
        // Only the byte 1 reads as true; any other value is false.
        if(b == 1) {
            return true;
        }
        return false;
    }

    public final byte readByte() {
        byte b = data[pos++];
        return b;
    }
    public final short readShort() {
        // The low byte is masked so its sign does not spill; bytes 0x01, 0xFF give 0x01FF = 511.
        return (short)((readByte() << 8) | (readByte() & 0xff));
    }

    public final int readInt() {
        return (readShort() << 16) | (readShort() & 0xffff);
    }
    public ByteStream(int size) {
        this.size = size;
        data = new byte[size];
    }
    public final void setFlag(boolean flag) {
        modified = state != flag || modified;
        state = flag;
    }
}
