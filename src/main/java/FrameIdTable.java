/**
 * The resource id of a case's scene frame. Cases 0 and 1 have one variant, cases 2 to 11 three.
 * The pack keeps each case variant as a pair of frames from frame 97 on: the loading screen's frame
 * (IndicatorScreen) and, right after it, the scene frame given here.
 */
public final class FrameIdTable {
    public static int lookupFrameId(int slot, int variant) {
        // Case 3, variant 1 gives index 6 and frame 110; the id holds the frame twice.
        int index = slot < 2 ? slot : 2 + (slot - 2) * 3 + variant;
        int frame = 98 + 2 * index;
        return frame << 15 | frame;
    }
}
