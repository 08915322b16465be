/**
 * Tracks twelve stages as int flags: clearGroup writes 0 over a whole group's stages, and the
 * constructor leaves only group 0 at 0. The stages fall into five groups, 0-1, 2-4, 5-7, 8-10 and
 * 11, which groupOf and clearGroup each encode and must keep in agreement. currentGroup scans the
 * flags. The static helpers map a stage to its group, a group to the next one, and a group to a
 * fixed offset.
 */
public final class StageProgress {
    /**
     * One int per stage: 1 after reset, 0 once its group is cleared.
     */
    public int[] flags = null;

    public StageProgress() {
        flags = new int[12];
        // After construction flags 0 and 1 are 0 and the rest are 1, so currentGroup returns
        // groupOf(1), which is 0.
        resetFlags();
        clearGroup(0);
    }

    private void resetFlags() {
        int i;
        for (i = 0; i < 12; i++) {
            flags[i] = 1;
        }
    }

    public final void clearGroup(int group) {
        int start = 0;
        int end = 0;
        // Ranges are half-open. An unknown group leaves start and end at 0 and changes nothing.
        switch (group) {
            case 0:
                start = 0;
                end = 2;
                break;
            case 1:
                start = 2;
                end = 5;
                break;
            case 2:
                start = 5;
                end = 8;
                break;
            case 3:
                start = 8;
                end = 11;
                break;
            case 4:
                start = 11;
                end = 12;
                break;
        }
        int i;
        for (i = start; i < end; i++) {
            flags[i] = 0;
        }
    }

    // Group of the stage before the first uncleared one; 4 when every stage is cleared.
    public final int currentGroup() {
        int group = 4;
        for (int i = 0; i < 12; i++) {
            if (flags[i] != 0) {
                // For example, with stages 0 to 4 at 0 and stage 5 at 1, this gives groupOf(4),
                // which is 1. If stage 0 is nonzero, it gives groupOf(-1), which is -1.
                group = groupOf(i - 1);
                break;
            }
        }
        return group;
    }

    public static int groupOf(int stage) {
        switch (stage) {
            case 0:
            case 1:
                return 0;
            case 2:
            case 3:
            case 4:
                return 1;
            case 5:
            case 6:
            case 7:
                return 2;
            case 8:
            case 9:
            case 10:
                return 3;
            case 11:
                return 4;
            default:
                // Any stage outside 0 to 11 maps to -1.
                return -1;
        }
    }

    /**
     * Group 4 is the last group and returns -1.
     */
    public static int nextGroup(int group) {
        switch (group) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 4;
            default:
                return -1;
        }
    }

    public static int offsetOf(int group) {
        // Offsets grow by 8, 8, 10 and 12 from group to group; any group outside 0 to 4 gives -1.
        switch (group) {
            case 0:
                return 0;
            case 1:
                return 8;
            case 2:
                return 16;
            case 3:
                return 26;
            case 4:
                return 38;
            default:
                return -1;
        }
    }
}
