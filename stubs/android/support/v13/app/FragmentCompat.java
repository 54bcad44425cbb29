/*
 * Stand-in for com.android.support:support-v13, which no registry serves. Below Android M
 * permissions are granted at install, so a request only reports what the app already holds.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

/**
 * Permission requests for platform fragments.
 */
public class FragmentCompat {

    /**
     * Checks each permission with the fragment's activity and hands the results to the fragment's
     * onRequestPermissionsResult on the main thread, after this call returns, as a real request
     * would.
     */
    public static void requestPermissions(final Fragment fragment, final String[] permissions,
                                          final int requestCode) {
        final int[] grantResults = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            grantResults[i] = ContextCompat.checkSelfPermission(fragment.getActivity(), permissions[i]);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        });
    }
}
