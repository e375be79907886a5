package cc.sylerel.framework.permissions;

/** How a permission request through {@link PermissionFragmentActivity} ended. */
public interface PermissionCallback {
    void permissionGranted();

    void permissionDenied();

    /**
     * The system will not prompt again for this permission, so asking again shows nothing.
     */
    void permissionNeverAskAgain();
}
