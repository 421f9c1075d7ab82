// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions3), which no registry serves.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The headless fragment that RxPermissions adds to launch the system permission request.
 */
public class RxPermissionsFragment extends Fragment {

    interface Result {
        void granted(boolean granted);
    }

    private Result pending;

    private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

    void request(String[] permissions, Result result) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With no permissions at all this reports true, whereas the RxPermissions library rejects
        // an empty request with an IllegalArgumentException.
        if (missing.isEmpty()) {
            result.granted(true);
            return;
        }
        pending = result;
        launcher.launch(missing.toArray(new String[0]));
    }

    private void onResult(Map<String, Boolean> grants) {
        Result result = pending;
        pending = null;
        if (result == null) {
            return;
        }
        boolean all = !grants.isEmpty();
        for (Boolean granted : grants.values()) {
            all &= Boolean.TRUE.equals(granted);
        }
        result.granted(all);
    }
}
