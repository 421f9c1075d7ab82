// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions3), which no registry serves.
// Only the members the app calls are present.
package com.tbruyelle.rxpermissions3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.rxjava3.core.Observable;

/**
 * Asks Android for runtime permissions through a headless fragment and reports the outcome as an
 * Observable.
 */
public class RxPermissions {

    static final String TAG = "RxPermissions";

    private final FragmentManager fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public RxPermissions(Fragment fragment) {
        fragmentManager = fragment.getChildFragmentManager();
    }

    /**
     * Emits true once if every permission is granted (at once when all are already held), false if
     * any is refused, then completes.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> permissionsFragment().request(permissions, granted -> {
            emitter.onNext(granted);
            emitter.onComplete();
        }));
    }

    private RxPermissionsFragment permissionsFragment() {
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
