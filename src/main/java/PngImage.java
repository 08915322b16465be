/*
 * Rebuilds a PNG byte array from sections of a stream. It first reads a total length, two shorts
 * and a keep flag, then sizes one array, copies stream sections into it at computed offsets with
 * fixed values between them, and may overwrite a chunk with bytes from a DataBlock read next.
 * buildPng decodes the array with Image.createImage and records its size. The array is kept as
 * data only when the keep flag is set; the decoded Image is always kept.
 */
import javax.microedition.lcdui.Image;

/**
 * Image source that rebuilds PNG data read from a stream.
 */
public class PngImage extends ImageSource {
    private Image image;

    public void load(StreamFrame source) {
        int totalLength = source.readInt();
        
        short width = source.readShort();
        short height = source.readShort();
        boolean keepData = source.readBoolean();

        // Worked through: a width of 4 gives a paletteLength of 12 + 12 = 24 and a headerLength of
        // 24 + 33 = 57; with a width of 0 the header stays 33 and paletteLength stays 0.
        int headerLength = 33;
        int paletteLength = width * 3;
        
        if (width > 0) {
            paletteLength += 12;
            headerLength = paletteLength + 33;
        }
        
        if (height > 0) {
            // A positive height adds height + 12 to the header and removes height + 4 from
            // totalLength, because that many bytes are copied in the separate block below.
            headerLength += height + 12;
            totalLength -= height + 4;
        }

        byte[] pngData = new byte[headerLength + (totalLength + 4 - 21 + 10 + 4)];

        // Copies 17 stream bytes at the offset returned by writeUtf16, then skips paletteLength
        // bytes that are not read from the stream here.
        int offset = readBytes(source, 17, pngData, ByteUtils.writeUtf16("", pngData, 0)) + paletteLength;

        if (height > 0) {
            // Two zero bytes and then height as a big-endian 16-bit value, for example 300 written
            // as 0, 0, 1, 44.
            pngData[offset++] = 0;
            pngData[offset++] = 0;
            pngData[offset++] = (byte) (height >>> 8);
            pngData[offset++] = (byte) height;

            offset = readBytes(source, height + 4, pngData, ByteUtils.writeUtf16("", pngData, offset));
        }

        offset = readBytes(source, 4, pngData, offset);
        offset = readBytes(source, totalLength - 21, pngData, ByteUtils.writeUtf16("", pngData, offset));
        ByteUtils.writeUtf16("", pngData, offset);

        DataBlock db = (DataBlock) source.readObject((byte) 33, false, false);

        if (db != null) {
            buildPng(pngData, db.data);
        } else {
            buildPng(pngData, null);
        }

        // Dropping the array leaves data null but keeps the Image decoded from it.
        if (!keepData) {
            pngData = null;
        }

        this.data = pngData;
    }

    public void render(DataBlock target) {
    }

    public final void buildPng(byte[] pngData, byte[] extraChunk) {
        if (extraChunk != null) {
            // The stored length leaves out the chunk's last 4 bytes: a 20-byte chunk writes 16
            // into bytes 35 and 36. The bytes are copied from index 41, so pngData must have room
            // for 41 + extraChunk.length bytes.
            int chunkLength = extraChunk.length - 4;

            pngData[33] = (byte) 0;
            pngData[34] = (byte) 0;
            pngData[35] = (byte) (chunkLength >>> 8);
            pngData[36] = (byte) chunkLength;
            
            ByteUtils.writeUtf16("", pngData, 37);
            
            System.arraycopy(extraChunk, 0, pngData, 41, extraChunk.length);
        }

        Image img = Image.createImage(pngData, 0, pngData.length);

        // Width and height are taken from the decoded Image, not from the shorts read in load.
        this.width = (short) img.getWidth();
        this.height = (short) img.getHeight();
        this.image = img;
    }

    /**
     * Returns the index just past the copied bytes, so calls can be chained to fill the array in
     * order.
     */
    private static int readBytes(StreamFrame source, int length, byte[] target, int idx) {
        source.readInto(target, idx, length);
        return idx + length;
    }

    public final Image getImage() {
        return this.image;
    }
}
