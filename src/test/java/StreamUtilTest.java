/*
 * Loads a second copy of StreamUtil from the same class location through a loader with no parent,
 * whose resource streams hold 10 bytes and give at most 3 per read. loadResource must keep reading
 * until the stream ends, and its returned buffer's bytes field must hold all 10.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

/** A resource read whole however few bytes each read of its stream gives. */
public class StreamUtilTest {
    @Test
    public void loadResourceReadsAStreamThatDeliversAFewBytesAtATime() throws Exception {
        // StreamUtil loaded afresh by a loader whose resources come 3 bytes per read
        URL classes = StreamUtil.class.getProtectionDomain().getCodeSource().getLocation();
        // A null parent keeps the application loader from supplying StreamUtil, so this loader
        // defines its own copy.
        ClassLoader loader = new URLClassLoader(new URL[] {classes}, null) {
            public InputStream getResourceAsStream(String name) {
                return new ByteArrayInputStream(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}) {
                    public synchronized int read(byte[] b, int off, int len) {
                        // Capping len splits the 10 bytes into reads of 3, 3, 3 and 1.
                        return super.read(b, off, Math.min(len, 3));
                    }
                };
            }
        };
        // Reflection is needed because this copy of StreamUtil is a different class from the one
        // the test compiles against.
        Object buf = loader.loadClass("StreamUtil").getMethod("loadResource", String.class).invoke(null, "any.bin");
        Field bytes = buf.getClass().getDeclaredField("bytes");
        bytes.setAccessible(true);
        assertEquals(10, ((byte[]) bytes.get(buf)).length);
        // The last byte being 10 shows that no byte was lost or repeated at a read boundary.
        assertEquals(10, ((byte[]) bytes.get(buf))[9]);
    }
}
