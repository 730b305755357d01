/*
 * Connects the permission helper to an AppCompatActivity host. The rationale check, the context,
 * the support fragment manager and the direct permission request all go to that one activity.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

/**
 * Implementation of {@link EasyPermissionsHost} for {@link AppCompatActivity} clients.
 */
class AppCompatPermissionHelper extends EasyPermissionsHost<AppCompatActivity> {

    public AppCompatPermissionHelper(AppCompatActivity host) {
        super(host);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public Context getContext() {
        return getHost();
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    public void directRequestPermissions(int requestCode, String... perms) {
        // ActivityCompat delivers the result to the activity's onRequestPermissionsResult, tagged
        // with this requestCode.
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }
}
