/*
 * Reads a classpath resource by prepending "/" to its name and returns its bytes in a ByteBuf, or
 * null when the resource is absent or reports no available bytes. The remaining helpers read and
 * write big-endian ints and one-byte booleans on in-memory byte streams.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

	public static ByteBuf loadResource(String name) {
		String path = new StringBuffer().append("/").append(name).toString();
		InputStream inputstream = StreamUtil.class.getResourceAsStream(path);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		if (inputstream == null) {
			return null;
		}
		int size = 0;
		try {
			// The buffer size comes from available(); an exception counts as 0, which returns
			// null.
			size = datainputstream.available();
		} catch (Exception e) {
			size = 0;
		}
		if (size == 0) {
			try { datainputstream.close(); } catch (IOException e) { }
			return null;
		}
		byte [] buffer = new byte[size];
		int bytesRead = 0;
		try {
			// A read may return fewer bytes than asked, so reading goes on until the buffer is full or
			// the stream ends; only the bytes read are kept.
			int n;
			while (bytesRead < size && (n = datainputstream.read(buffer, bytesRead, size - bytesRead)) > 0) {
				bytesRead += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try { datainputstream.close(); } catch (IOException e) { }
        ByteBuf result = new ByteBuf();
        // The result is trimmed to the bytes actually read, which can be fewer than size if the
        // stream ended early or a read failed.
        result.allocate(bytesRead);
		byte[] bytes = new byte[bytesRead];
		System.arraycopy(buffer, 0, bytes, 0, bytesRead);
		result.bytes = bytes;
		result.length = bytesRead;
		return result;
	}

	public static int readInt(ByteArrayInputStream input) {
		byte[] buffer = new byte[4];
		try {
			input.read(buffer);
		} catch (Exception e) {
		}
		// Big-endian: bytes 00 00 01 02 give 258. A short read leaves the missing bytes as 0.
		return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
	}

	public static boolean readBoolean(ByteArrayInputStream input) {
		// Any nonzero byte is true, including the -1 that read returns at end of stream.
		if (input.read() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void writeInt(ByteArrayOutputStream output, int value) {
		// write keeps only the low eight bits, so value >>> 24 sends the top byte.
		output.write(value >>> 24);
		output.write(value >> 16 & 0xff);
		output.write(value >> 8 & 0xff);
		output.write(value & 0xff);
	}

	public static void writeBoolean(ByteArrayOutputStream output, boolean flag) {
		output.write(!flag ? 0 : 1);
	}
}
