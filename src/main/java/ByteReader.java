/** Byte reader over a ByteBuf with big-endian integer and GameString decoding. */
final class ByteReader {
	private ByteBuf buffer;
	private int position;
	private boolean overflowed;
	private byte[] scratch = new byte[8];

	/** Creates a new byte reader; call setSource() to assign data. */
	public ByteReader() {
		// A new reader has no buffer, so reading before setSource fails.
		this.reset();
	}

	/** Assigns data to this reader, resetting position and overflow flag. */
	public final void setSource(ByteBuf source) {
		this.reset();
		if (source == null) {
			return;
		}
		this.buffer = source;
	}

	/** Returns the current read position in the buffer. */
	public final int getPosition() {
		return this.position;
	}

	/** Sets the read position. */
	public final void setPosition(int argPos) {
		// The position is not checked against the buffer length.
		this.position = argPos;
	}

	/** Clears the buffer, the overflow flag and the position. */
	private void reset() {
		buffer = null;
		overflowed = false;
		position = 0;
	}

	/** Returns true if the reader has attempted to read past the end of the buffer. */
	public final boolean isOverflowed() {
		return this.overflowed;
	}

	/** Reads one byte; returns 0 once the reader has overflowed. */
	public final byte readByte() {
		byte result = 0;
		// Once overflowed, every read returns 0 and the position no longer moves.
		if (!overflowed) {
			readBytes(scratch, 1);
			result = scratch[0];
		}
		return result;
	}

	/** Reads a big-endian int; returns 0 once the reader has overflowed. */
	public final int readInt() {
		int result = 0;
		if (!overflowed) {
			readBytes(scratch, 4);
			// Bytes are joined high byte first; for example 00 00 01 02 gives 258.
			result = (unsignedByte(scratch[0]) << 24) + (unsignedByte(scratch[1]) << 16) + (unsignedByte(scratch[2]) << 8) + unsignedByte(scratch[3]);
		}
		return result;
	}

	/** Reads a length-prefixed block into a new GameString. */
	public final GameString readBlock() {
		int length = readInt();
		// A negative length or one longer than the bytes left marks an overflow and reads an empty
		// block.
		if (length < 0 || length > buffer.length - position) {
			overflowed = true;
			length = 0;
		}
		ByteBuf buf2 = new ByteBuf();
		// One more byte than needed is allocated, so a zero length still allocates one byte.
		buf2.allocate(length + 1);
		readBytes(buf2.bytes, length);
		buf2.length = length;
		GameString gameString = new GameString();
		gameString.readFrom(buf2);
		return gameString;
	}

	/** Copies len bytes into dst, or marks the reader overflowed if too few remain. */
	private void readBytes(byte[] dst, int len) {
		int count = len;
		int end;
		// A failed read zeroes the bytes asked for and leaves the position where it was.
		if ((end = position + count) > buffer.length) {
			overflowed = true;
			for (int i = 0; i < count; i++) {
				dst[i] = 0;
			}
		} else {
			System.arraycopy(buffer.bytes, position, dst, 0, count);
			position += count;
		}
	}

	/** Returns the byte as a value from 0 to 255. */
	private static int unsignedByte(byte val) {
		if (val < 0) {
			return val + 256;
		}
		return val;
	}
}
