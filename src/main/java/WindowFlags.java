public final class WindowFlags
{
    // Single-bit options set by withFlags

    public static final int BIT_VISIBLE = 0x080000;

    public static final int BIT_LOOP = 0x100000;

    // Field holding the gesture mode

    public static final int GESTURE_MASK = 0x70000;

    // Neither option set

    public static final int GESTURE_OFF = 0x0000;

    // Only the second option set

    public static final int GESTURE_DRAG = 0x10000;

    // Only the first option set

    public static final int GESTURE_FULL = 0x20000;

    // Both options set

    public static final int GESTURE_BLOCKED = 0x30000;

    //--------------------------------------------------------------------------

    /*
    Build the gesture field
    */

    public static int buildFlags(boolean flipX, boolean flipY)
    {
        // The returned values match the gesture constants: flipX alone gives GESTURE_FULL
        // (0x20000), flipY alone GESTURE_DRAG, both GESTURE_BLOCKED, neither GESTURE_OFF.
        Guard.check();

        int value = 0;

        if (!flipX)
        {
            if (flipY)
            {
                value = GESTURE_DRAG;
            }
            else
            {
                value = GESTURE_OFF;
            }
        }
        else
        {
            if (flipY)
            {
                value = GESTURE_BLOCKED;
            }
            else
            {
                value = GESTURE_FULL;
            }
        }

        return (value);
    }

    //--------------------------------------------------------------------------

    /*
    Return true if the first option is set
    */

    public static boolean isFlippedX(int flags)
    {
        Guard.check();

        boolean active = false;

        // Only the three-bit gesture field is examined; the true cases are those with bit 0x20000
        // set within GESTURE_MASK.
        int select = flags & GESTURE_MASK;

        switch (select)
        {
            case GESTURE_BLOCKED:
            case GESTURE_FULL:

                active = true;
                break;

            case GESTURE_OFF:
            case GESTURE_DRAG:
            // Values outside the four named modes, such as 0x40000, count as unset.
            default:

                active = false;
                break;
        }

        return (active);
    }

    //--------------------------------------------------------------------------

    /*
    Return true if the second option is set
    */

    public static boolean isFlippedY(int value)
    {
        Guard.check();

        boolean confirmed = false;

        // True exactly when bit 0x10000 is set in the field.
        int setting = value & GESTURE_MASK;

        switch (setting)
        {
            case GESTURE_BLOCKED:
            case GESTURE_DRAG:

                confirmed = true;
                break;

            case GESTURE_OFF:
            case GESTURE_FULL:
            default:

                confirmed = false;
                break;
        }

        return (confirmed);
    }

    //--------------------------------------------------------------------------

    public static int withMask(int flags, int gestureMode)
    {
        Guard.check();

        return ((flags & ~GESTURE_MASK) | gestureMode);
    }

    /**
     * Replace the two option bits in a flag word
     */

    public static int withFlags(int value, boolean tiledX, boolean tiledY)
    {
        int bitmask = 0;

        if (tiledX)
        {
            bitmask |= BIT_VISIBLE;
        }

        if (tiledY)
        {
            bitmask |= BIT_LOOP;
        }

        Guard.check();

        // Clear the previous option bits

        bitmask |= value & ~(BIT_VISIBLE | BIT_LOOP);

        return (bitmask);
    }
}
