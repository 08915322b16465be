import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WindowFlagsTest {
    @Test
    public void withMaskReplacesOnlyTheGestureField() {
        int flags = WindowFlags.BIT_LOOP | WindowFlags.GESTURE_FULL | 0x12;
        assertEquals(WindowFlags.BIT_LOOP | WindowFlags.GESTURE_DRAG | 0x12, WindowFlags.withMask(flags, WindowFlags.GESTURE_DRAG));
    }
}
