public final class WindowFlags
{
    // Single-bit options set by withFlags

    public static final int TILE_X = 0x080000;

    public static final int TILE_Y = 0x100000;

    // Field holding the transform mode

    public static final int TRANSFORM_MASK = 0x70000;

    // Neither option set

    public static final int FLIP_NONE = 0x0000;

    // Only the second option set

    public static final int FLIP_Y = 0x10000;

    // Only the first option set

    public static final int FLIP_X = 0x20000;

    // Both options set

    public static final int FLIP_XY = 0x30000;

    //--------------------------------------------------------------------------

    /*
    Build the transform field
    */

    public static int buildFlags(boolean flipX, boolean flipY)
    {
        // The returned values match the transform constants: flipX alone gives FLIP_X
        // (0x20000), flipY alone FLIP_Y, both FLIP_XY, neither FLIP_NONE.
        Guard.check();

        int value = 0;

        if (!flipX)
        {
            if (flipY)
            {
                value = FLIP_Y;
            }
            else
            {
                value = FLIP_NONE;
            }
        }
        else
        {
            if (flipY)
            {
                value = FLIP_XY;
            }
            else
            {
                value = FLIP_X;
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

        // Only the three-bit transform field is examined; the true cases are those with bit 0x20000
        // set within TRANSFORM_MASK.
        int select = flags & TRANSFORM_MASK;

        switch (select)
        {
            case FLIP_XY:
            case FLIP_X:

                active = true;
                break;

            case FLIP_NONE:
            case FLIP_Y:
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
        int setting = value & TRANSFORM_MASK;

        switch (setting)
        {
            case FLIP_XY:
            case FLIP_Y:

                confirmed = true;
                break;

            case FLIP_NONE:
            case FLIP_X:
            default:

                confirmed = false;
                break;
        }

        return (confirmed);
    }

    //--------------------------------------------------------------------------

    public static int withMask(int flags, int transformMode)
    {
        Guard.check();

        return ((flags & ~TRANSFORM_MASK) | transformMode);
    }

    /**
     * Replace the two option bits in a flag word
     */

    public static int withFlags(int value, boolean tiledX, boolean tiledY)
    {
        int bitmask = 0;

        if (tiledX)
        {
            bitmask |= TILE_X;
        }

        if (tiledY)
        {
            bitmask |= TILE_Y;
        }

        Guard.check();

        // Clear the previous option bits

        bitmask |= value & ~(TILE_X | TILE_Y);

        return (bitmask);
    }
}
