/*
 * withMask swaps FLIP_X for FLIP_Y in the transform field and keeps TILE_Y and the low bits 0x12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowFlagsTest {
    @Test
    public void withMaskReplacesOnlyTheTransformField() {
        int flags = WindowFlags.TILE_Y | WindowFlags.FLIP_X | 0x12;
        assertEquals(WindowFlags.TILE_Y | WindowFlags.FLIP_Y | 0x12, WindowFlags.withMask(flags, WindowFlags.FLIP_Y));
    }
}
