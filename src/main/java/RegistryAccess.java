/**
 * The platform's billing registry, which checks the shop's buy and catalogue links. This build
 * has no billing service, so no link resolves and the shop falls back to its own screens.
 */
public final class RegistryAccess {
    private static RegistryAccess shared;

    /**
     * The instance is created on the first call, and every later call returns the same one.
     */
    public static RegistryAccess getSharedHolder() {
        if (shared == null) {
            shared = new RegistryAccess();
        }
        return shared;
    }

    /**
     * This is always false, whatever the arguments are.
     */
    public static boolean isResolvable(CString uri, boolean openOnExit, RegistryAccess holder) {
        return false;
    }
}
