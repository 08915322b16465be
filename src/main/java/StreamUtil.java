import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

	public static ByteBuf loadResource(String s) {
		// Resources are looked up from the classpath root.
		String s2 = new StringBuffer().append("/").append(s).toString();
		InputStream inputstream = StreamUtil.class.getResourceAsStream(s2);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		// Wrapping a null stream does not read it, so this check is still reached before any use.
		if (inputstream == null) {
			return null;
		}
		int i = 0;
		try {
			// available() sets the buffer size; a resource reporting zero counts as missing.
			i = datainputstream.available();
		} catch (Exception e) {
			i = 0;
		}
		if (i == 0) {
			try { datainputstream.close(); } catch (IOException e) { }
			return null;
		}
		byte [] buffer = new byte[i];
		int l = 0;
		try {
			// A read may return fewer bytes than asked, so reading goes on until the buffer is full or
			// the stream ends; only the bytes read are kept.
			int n;
			while (l < i && (n = datainputstream.read(buffer, l, i - l)) > 0) {
				l += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try { datainputstream.close(); } catch (IOException e) { }
        ByteBuf ld2 = new ByteBuf();
        ld2.allocate(l);
		byte[] bytes = new byte[l];
		System.arraycopy(buffer, 0, bytes, 0, l);
		ld2.bytes = bytes;
		ld2.length = l;
		return ld2;
	}

	public static int readInt(ByteArrayInputStream bytearrayinputstream) {
		byte[] Buffer = new byte[4];
		try {
			// Missing bytes read as zero because the buffer starts zeroed.
			bytearrayinputstream.read(Buffer);
		} catch (Exception e) {
		}
		// Big-endian: bytes 01 02 03 04 give 0x01020304.
		int val = (Buffer[0] & 0xff) << 24 | (Buffer[1] & 0xff) << 16 | (Buffer[2] & 0xff) << 8 | Buffer[3] & 0xff;
		return val;
	}

	public static boolean readBoolean(ByteArrayInputStream bytearrayinputstream) {
		if (bytearrayinputstream.read() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void writeInt(ByteArrayOutputStream bytearrayoutputstream, int i) {
		// Unsigned shift keeps only the top byte; write keeps the low 8 bits.
		bytearrayoutputstream.write(i >>> 24);
		bytearrayoutputstream.write(i >> 16 & 0xff);
		bytearrayoutputstream.write(i >> 8 & 0xff);
		bytearrayoutputstream.write(i & 0xff);
	}

	public static void writeBoolean(ByteArrayOutputStream bytearrayoutputstream, boolean flag) {
		bytearrayoutputstream.write(!flag ? 0 : 1);
	}
}
