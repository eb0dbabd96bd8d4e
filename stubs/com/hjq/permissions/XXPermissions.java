// Stand-in for XXPermissions, com.hjq:xxpermissions (not served by any registry): checks
// permissions and requests the missing ones through the system dialog (dangerous permissions)
// or the system settings page (WRITE_SETTINGS), using a headless support-library Fragment.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission checks and requests.
 * <p>
 * Usage: {@code XXPermissions.with(activity).permission(...).request(callback)}. Callbacks run on
 * the main thread: at once when everything is already granted, otherwise when the system answers.
 */
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts a request builder for the given activity.
     */
    public static XXPermissions with(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity == null");
        }
        return new XXPermissions(activity);
    }

    /**
     * Adds permissions to request; duplicates and nulls are ignored.
     */
    public XXPermissions permission(String... names) {
        if (names != null) {
            for (String name : names) {
                if (name != null && !permissions.contains(name)) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    /**
     * True when every given permission is granted (vacuously true for none).
     * WRITE_SETTINGS counts as granted when {@link Settings.System#canWrite} says so; any other
     * permission when {@link ContextCompat#checkSelfPermission} reports it granted.
     */
    public static boolean isGranted(Context context, String... names) {
        if (names == null) {
            return true;
        }
        for (String name : names) {
            if (!isGranted(context, name)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests the added permissions. When all are granted already, the callback's onGranted
     * runs at once with all of them and {@code all == true}.
     */
    public void request(OnPermissionCallback callback) {
        List<String> requested = new ArrayList<>(permissions);
        if (isGranted(activity, requested.toArray(new String[0]))) {
            if (callback != null) {
                callback.onGranted(requested, true);
            }
            return;
        }
        // Only a FragmentActivity is asked here; any other activity gets the current state at once
        // with no dialog, while the library also asks from a plain Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity instanceof FragmentActivity
                && !activity.isFinishing()) {
            FragmentManager manager = ((FragmentActivity) activity).getSupportFragmentManager();
            if (!manager.isDestroyed()) {
                RequestFragment fragment = new RequestFragment();
                fragment.requested = requested;
                fragment.callback = callback;
                manager.beginTransaction().add(fragment, RequestFragment.TAG + fragment.hashCode())
                        .commitNowAllowingStateLoss();
                if (fragment.isAdded()) {
                    fragment.start();
                    return;
                }
                fragment.callback = null;
                RequestFragment.remove(manager, fragment);
            }
        }
        // Nothing can be asked for here: report the current state.
        deliver(activity, requested, new HashMap<String, Boolean>(), callback);
    }

    private static boolean isGranted(Context context, String name) {
        if (isSpecial(name)) {
            return Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(context);
        }
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean isSpecial(String name) {
        // Only WRITE_SETTINGS goes through a settings page here; the library also treats others,
        // such as SYSTEM_ALERT_WINDOW and REQUEST_INSTALL_PACKAGES, as special.
        return Manifest.permission.WRITE_SETTINGS.equals(name);
    }

    /**
     * Splits the requested permissions into granted and denied and calls the callback:
     * onGranted(granted, true) when all are granted; otherwise onGranted(granted, false) when
     * some are, then onDenied(denied, never).
     *
     * @param answers answers the system gave for some permissions; the others are checked now
     */
    static void deliver(Activity activity, List<String> requested, Map<String, Boolean> answers,
                        OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String name : requested) {
            Boolean answer = answers.get(name);
            boolean ok = answer != null ? answer : isGranted(activity, name);
            (ok ? granted : denied).add(name);
        }
        // never stays true only when no denied permission can show a rationale, and WRITE_SETTINGS
        // never can; the library reports true when any one is permanently denied.
        boolean never = true;
        for (String name : denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, name)) {
                never = false;
                break;
            }
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        callback.onDenied(denied, never);
    }

    /**
     * Headless fragment that asks the system and receives its answer. Public with a no-argument
     * constructor only so the framework can re-create it; a re-created instance has no callback
     * and just removes itself.
     */
    public static final class RequestFragment extends Fragment {

        static final String TAG = "com.hjq.permissions.RequestFragment";
        /** Small codes: FragmentActivity keeps only the lower 16 bits for the fragment. */
        private static final int CODE_PERMISSIONS = 0x51;
        private static final int CODE_SETTINGS = 0x52;

        List<String> requested;
        OnPermissionCallback callback;
        private final Map<String, Boolean> answers = new HashMap<>();
        private boolean finished;

        public RequestFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (requested == null) {
                // Re-created by the framework: the original request and callback are gone.
                finished = true;
                if (getFragmentManager() != null) {
                    getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                }
            }
        }

        void start() {
            List<String> normal = new ArrayList<>();
            for (String name : requested) {
                if (!isSpecial(name) && !isGranted(getActivity(), name)) {
                    normal.add(name);
                }
            }
            if (!normal.isEmpty()) {
                requestPermissions(normal.toArray(new String[0]), CODE_PERMISSIONS);
            } else {
                openSettingsOrFinish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode != CODE_PERMISSIONS || finished) {
                super.onRequestPermissionsResult(requestCode, names, results);
                return;
            }
            // An empty answer means the request was interrupted: everything asked is denied.
            if (names == null || names.length == 0) {
                for (String name : requested) {
                    if (!isSpecial(name) && !isGranted(getActivity(), name)) {
                        answers.put(name, Boolean.FALSE);
                    }
                }
            } else {
                for (int i = 0; i < names.length; i++) {
                    boolean ok = results != null && i < results.length
                            && results[i] == PackageManager.PERMISSION_GRANTED;
                    answers.put(names[i], ok);
                }
            }
            openSettingsOrFinish();
        }

        private void openSettingsOrFinish() {
            boolean needSettings = false;
            for (String name : requested) {
                if (isSpecial(name) && !isGranted(getActivity(), name)) {
                    needSettings = true;
                }
            }
            if (needSettings) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                try {
                    startActivityForResult(intent, CODE_SETTINGS);
                    return;
                } catch (ActivityNotFoundException e) {
                    // No settings page: report the current state.
                }
            }
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != CODE_SETTINGS || finished) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            finish();
        }

        private void finish() {
            if (finished) {
                return;
            }
            finished = true;
            Activity activity = getActivity();
            OnPermissionCallback target = callback;
            callback = null;
            if (getFragmentManager() != null) {
                remove(getFragmentManager(), this);
            }
            if (activity != null) {
                deliver(activity, requested, answers, target);
            }
        }

        static void remove(FragmentManager manager, Fragment fragment) {
            try {
                manager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            } catch (IllegalStateException busy) {
                // Called while the manager runs other transactions: remove a little later.
                manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }
}
