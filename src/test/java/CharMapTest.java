/*
 * Gives a new CharMap a private header of seventeen zero bytes by reflection, then calls
 * paintRegion on the two chars "ab" with null first arguments; the test passes if nothing throws.
 */
import java.lang.reflect.Field;

import org.junit.Test;

public class CharMapTest {
    @Test
    public void paintingToTheEndFromTheEndPaintsNothing() throws Exception {
        CharMap map = new CharMap();
        // the stream's parameter bytes, plain mode (no kerning)
        Field header = CharMap.class.getDeclaredField("header");
        header.setAccessible(true);
        header.set(map, new byte[17]);
        map.paintRegion(null, null, ByteUtils.toByteBuffer("ab"), (short) 0, (short) 0, 2, -1);
    }
}
