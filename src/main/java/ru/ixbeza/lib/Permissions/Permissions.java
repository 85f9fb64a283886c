package ru.ixbeza.lib.Permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The runtime permissions the app needs: storage and camera. Each is asked for with its own
 * request code; its help screen reports back with 10004 (storage) or 10008 (camera).
 */
public class Permissions {

    /**
     * True when every permission the device needs is granted.
     */
    public static boolean isCheckAll(Context _Context) {
        return Storage.isCheck(_Context) && Camera.isCheck(_Context);
    }

    private static boolean isGranted(Context _Context, String... _Permissions) {
        for (String _Permission : _Permissions) {
            if (_Context.checkSelfPermission(_Permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * Runtime permissions exist from Android 6 on; older devices grant them at install.
     */
    private static boolean isRuntime() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static class Storage {
        private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        public static final int REQUEST_CODE = 4;

        public static boolean isNeedByDevice() { return isRuntime(); }
        public static boolean isGranted(Context _Context) { return !isRuntime() || Permissions.isGranted(_Context, PERMISSIONS); }
        public static boolean isCheck(Context _Context) { return !isNeedByDevice() || isGranted(_Context); }
        public static void grant(Activity _Activity) {
            if (isRuntime()) _Activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        public static void showGrantActivity(Activity _Activity) {
            _Activity.startActivityForResult(new Intent(_Activity, PermissionStorageActivity.class), REQUEST_CODE);
        }
    }

    public static class Camera {
        private static final String[] PERMISSIONS = {Manifest.permission.CAMERA};
        public static final int REQUEST_CODE = 8;

        public static boolean isNeedByDevice() { return isRuntime(); }
        public static boolean isGranted(Context _Context) { return !isRuntime() || Permissions.isGranted(_Context, PERMISSIONS); }
        public static boolean isCheck(Context _Context) { return !isNeedByDevice() || isGranted(_Context); }
        public static void grant(Activity _Activity) {
            if (isRuntime()) _Activity.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
        public static void showGrantActivity(Activity _Activity) {
            _Activity.startActivityForResult(new Intent(_Activity, PermissionCameraActivity.class), REQUEST_CODE);
        }
    }
}
