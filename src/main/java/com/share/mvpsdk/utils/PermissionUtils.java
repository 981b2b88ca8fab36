/*
 * Runtime permission helper keyed by request code: the code picks the permission from a fixed
 * table. A permission that is already held calls the grant at once. Otherwise the grant is stored
 * under the code until requestPermissionsResult removes it, and it is called only if the first
 * result is granted.
 */
package com.share.mvpsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;

/**
 * 权限请求：4 相机，7 读存储，8 写存储，9 写存储（下载更新）。
 * A permission not yet held is requested; its result reaches the grant through
 * requestPermissionsResult, which BaseCompatActivity calls.
 */
public class PermissionUtils {

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    private static final SparseArray<String> PERMISSIONS = new SparseArray<>();
    private static final SparseArray<PermissionGrant> pendingGrants = new SparseArray<>();

    static {
        PERMISSIONS.put(4, Manifest.permission.CAMERA);
        PERMISSIONS.put(7, Manifest.permission.READ_EXTERNAL_STORAGE);
        PERMISSIONS.put(8, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Codes 8 and 9 ask for the same permission, but because the codes differ, their pending
        // grants are kept apart.
        PERMISSIONS.put(9, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        // The code must be in the table; an unknown code gives a null permission.
        String permission = PERMISSIONS.get(requestCode);
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        } else {
            // A second request with the same code replaces the grant that is waiting.
            pendingGrants.put(requestCode, grant);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    public static void requestPermissionsResult(int requestCode, int[] grantResults) {
        PermissionGrant grant = pendingGrants.get(requestCode);
        // Removed before the result is checked, so a denied request leaves no pending grant
        // behind.
        pendingGrants.remove(requestCode);
        if (grant != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            grant.onPermissionGranted(requestCode);
        }
    }
}
