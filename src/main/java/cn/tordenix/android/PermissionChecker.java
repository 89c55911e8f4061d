/*
 * Checks four permissions with checkCallingOrSelfPermission: external storage write, internet,
 * phone state and network state. It logs an error for each one denied and returns false if any is
 * denied. Every check runs, so all missing permissions reach the log together.
 */
package cn.tordenix.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PermissionChecker {
	public static boolean checkPermissions(Context context) {
		boolean ret = true;

		if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			Log.e("AdSDK", "Lack of android.permission.WRITE_EXTERNAL_STORAGE permissions!");
			ret = false;
		}

		if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)) {
			Log.e("AdSDK", "Lack of android.permission.INTERNET permissions!");
			ret = false;
		}

		if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
			Log.e("AdSDK", "Lack of android.permission.READ_PHONE_STATE permission!");
			ret = false;
		}

		if (PackageManager.PERMISSION_DENIED == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
			Log.e("AdSDK", "Lack of android.permission.ACCESS_NETWORK_STATE permission!");
			ret = false;
		}
		return ret;
	}
}
