package unnamed;

import androidx.fragment.app.FragmentManager;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Permission helper whose host shows the rationale dialog through a {@link FragmentManager}.
 */
public abstract class EasyPermissionsHost<T> extends PermissionHelper<T> {

    public EasyPermissionsHost(T object) {
        super(object);
    }

    /**
     * @return {@link FragmentManager} to check if the
     * {@link RationaleDialogFragmentCompat} already exists.
     */
    public abstract FragmentManager getFragmentManager();

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton,
                              String negativeButton, int theme, int requestCode,
                              String... perms) {
        // The dialog is both looked up in and added to this manager.
        FragmentManager fm = getFragmentManager();

        // Check if fragment is already showing
        Object fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");
        // If the dialog is already shown, this call shows nothing, and its requestCode and perms
        // are dropped.
        if (fragment instanceof RationaleDialogFragmentCompat) {
            return;
        }

        // This tag must match the lookup tag above, or duplicate dialogs would no longer be
        // caught.
        RationaleDialogFragmentCompat.newInstance(rationale, positiveButton, negativeButton,
                theme, requestCode, perms)
                .showAllowingStateLoss(fm, "RationaleDialogFragmentCompat");
    }
}
