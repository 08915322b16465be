/**
 * Recolours PNG resources from a palette-difference table. loadPalette reads a file with a
 * six-byte "FGPLDF" header, a version that must be 1, an entry count, and six bytes per entry
 * (source RGB, then replacement RGB) into parallel arrays. repaletteImage then loads a PNG, finds
 * its palette chunk, replaces in place each colour that exactly matches a source entry, recomputes
 * that chunk's CRC-32 with the static table, writes the CRC back into the same buffer and wraps
 * the buffer in a Picture. If loadPalette was never called, entryCount is 0 and no colour changes.
 */
final class PaletteSwapper {

	/**
	 * Holds the CRC last computed by repaletteImage; it is reset to 0 before each computation.
	 */
	private int crc = 0;
	/**
	 * Reflected CRC-32 lookup table, built once and indexed by the low byte of the running value.
	 */
	private static int[] crcTable;

	static {
		int[] table = new int[256];
		for (int i = 0; i < 256; i++) {
			int value = i;
			int bit = 8;
			// Each index is shifted right eight times, and the polynomial is XORed in whenever the
			// bit shifted out was set.
			while (--bit >= 0) {
				if ((value & 1) != 0) {
					value = 0xedb88320 ^ value >>> 1;
					continue;
				}
				value >>>= 1;
			}
			table[i] = value;
		}
		crcTable = table;
	}

	public PaletteSwapper() {
	}

	public final void loadPalette(String path) {
		ByteBuf buf = StreamUtil.loadResource(path);
		// On a missing resource the failure is reported and readPaletteFile is skipped, so the
		// arrays keep whatever they held before.
		if (buf == null)
			Engine.fatal("Could not load palette difference file: " + path);
		else
			readPaletteFile(buf);
	}

	private void readPaletteFile(ByteBuf buf) {
		ByteReader reader = new ByteReader();
		reader.setSource(buf);
		// The magic bytes are checked one at a time, and any mismatch reports and returns before
		// entryCount or the arrays change.
		if ((char) reader.readByte() != 'F') {
			Engine.fatal("invalid plf data");
			return;
		}
		if ((char) reader.readByte() != 'G') {
			Engine.fatal("invalid plf data");
			return;
		}
		if ((char) reader.readByte() != 'P') {
			Engine.fatal("invalid plf data");
			return;
		}
		if ((char) reader.readByte() != 'L') {
			Engine.fatal("invalid plf data");
			return;
		}
		if ((char) reader.readByte() != 'D') {
			Engine.fatal("invalid plf data");
			return;
		}
		if ((char) reader.readByte() != 'F') {
			Engine.fatal("invalid plf data");
			return;
		}
		int version = reader.readInt();
		if (version != 1) {
			Engine.fatal("invalid palette file version");
			return;
		}
		// entryCount is set before the arrays are sized, so every array holds exactly one byte per
		// entry, read in from-RGB then to-RGB order.
		entryCount = reader.readInt();
		fromR = new byte[entryCount];
		fromG = new byte[entryCount];
		fromB = new byte[entryCount];
		toR = new byte[entryCount];
		toG = new byte[entryCount];
		toB = new byte[entryCount];
		for (int i = 0; i < entryCount; i++) {
			fromR[i] = reader.readByte();
			fromG[i] = reader.readByte();
			fromB[i] = reader.readByte();
			toR[i] = reader.readByte();
			toG[i] = reader.readByte();
			toB[i] = reader.readByte();
		}
	}

	final Picture repaletteImage(String imageName) {
		GameString filename = Picture.toResourceName(imageName);
		String path = filename.getNativeString();
		ByteBuf buf = StreamUtil.loadResource(path);
		if (buf == null) {
			Engine.fatal("Could not load repaletting image data");
			return null;
		}
		ByteReader reader = new ByteReader();
		reader.setSource(buf);
		// The eight bytes must match the PNG signature, where -119 is byte 137 as a signed Java
		// byte; a mismatch returns null without reporting.
		if (reader.readByte() != -119)
			return null;
		if (reader.readByte() != 'P')
			return null;
		if (reader.readByte() != 'N')
			return null;
		if (reader.readByte() != 'G')
			return null;
		if (reader.readByte() != '\r')
			return null;
		if (reader.readByte() != '\n')
			return null;
		if (reader.readByte() != 26)
			return null;
		if (reader.readByte() != '\n')
			return null;

		int palStart = -1;
		int palSize = 0;
		boolean found = false;
		// Each chunk is a length, a type, the data and a CRC; the loop stops at the first palette
		// chunk or when the reader overflows.
		while (!reader.isOverflowed() && !found) {
			int chunkPos = reader.getPosition();
			int chunkSize = reader.readInt();
			int chunkType = reader.readInt();
			if (chunkType == 0x504c5445) {
				palStart = chunkPos;
				palSize = chunkSize;
				found = true;
			} else {
				// Skips the data, then reads the four-byte CRC so the position lands on the next
				// chunk's length.
				reader.setPosition(reader.getPosition() + chunkSize);
				reader.readInt();
			}
		}
		if (palStart == -1)
			return null;
		// Rewinds to the chunk start and skips the length and type fields, leaving the reader on
		// the first palette byte.
		reader.setPosition(palStart);
		reader.readInt();
		reader.readInt();
		// The palette must hold whole RGB triples; for example, 48 bytes give 16 colours, while 50
		// bytes return null.
		if (palSize % 3 != 0)
			return null;
		int entryCount = palSize / 3;
		for (int i = 0; i < entryCount; i++) {
			int pos = reader.getPosition();
			// Bytes are read straight from buf.bytes at the reader's position so that replacements
			// overwrite the buffer in place.
			byte red = buf.bytes[pos];
			byte green = buf.bytes[pos + 1];
			byte blue = buf.bytes[pos + 2];
			// The first matching difference entry wins; the break ignores any later entries with
			// the same source colour.
			for (int j = 0; j < this.entryCount; j++) {
				if (red != fromR[j] || green != fromG[j]
						|| blue != fromB[j])
					continue;
				buf.bytes[pos] = toR[j];
				buf.bytes[pos + 1] = toG[j];
				buf.bytes[pos + 2] = toB[j];
				break;
			}
			reader.setPosition(reader.getPosition() + 3);
		}
		// After the palette loop the reader sits on the chunk's CRC field, which is where the new
		// CRC is written.
		int crcPos = reader.getPosition();
		reader.readInt();
		crc = 0;
		byte[] data = buf.bytes;
		// For example, a 48-byte palette gives 52 CRC bytes, beginning at the chunk type.
		int len = 4 + palSize;
		// the chunk CRC covers the chunk type and data, not the length field
		int start = palStart + 4;
		// CRC-32 starts from all ones (the inverse of the reset value 0) and inverts the result at
		// the end.
		int value = ~crc;
		for (int i = start; i < start + len; i++) {
			value = crcTable[(value ^ data[i]) & 0xFF] ^ (value >>> 8);
		}
		crc = ~value;

		int newCrc = crc;
		DataWriter writer = new DataWriter();
		writer.attach(buf);
		writer.setPosition(crcPos);
		writer.writeInt(newCrc);
		// The Picture is built from the modified buffer, not from the original resource data.
		Picture rawImage = new Picture();
		rawImage.setData(buf);

		return rawImage;
	}

	/**
	 * Parallel arrays: index j in all six describes the same difference entry.
	 */
	private byte[] fromR;
	private byte[] fromG;
	private byte[] fromB;
	private byte[] toR;
	private byte[] toG;
	private byte[] toB;
	private int entryCount;
}
