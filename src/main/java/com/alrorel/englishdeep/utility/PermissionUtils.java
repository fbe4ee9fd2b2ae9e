/*
 * Wraps Android runtime permission calls so that below API 23 permissions count as granted,
 * requests are skipped and no rationale is reported. It also keeps its own "asked before" flag for
 * each permission in the default shared preferences. Callers are expected to call
 * markedPermissionAsAsked after a request, because shouldAskForPermission relies on that flag.
 */
package com.alrorel.englishdeep.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class PermissionUtils {

    /*Check if version is marshmallow and above.
     *Used In deciding to ask runtime permission
     * */
    public static boolean useRunTimePermissions() {
        // LOLLIPOP_MR1 is API 22, so this is true from API 23 upward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean hasPermission(Activity activity, String permission) {
        if (useRunTimePermissions()) {
            return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        if (useRunTimePermissions()) {
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (useRunTimePermissions()) {
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    public static boolean shouldShowRational(Activity activity, String permission) {
        if (useRunTimePermissions()) {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static boolean shouldAskForPermission(Activity activity, String permission) {
        if (useRunTimePermissions()) {
            // Worked cases: not granted and never asked gives true; asked before with a rationale
            // to show gives true; asked before with no rationale (the user chose not to be asked
            // again) gives false, and goToAppSettings is then the remaining route.
            return !hasPermission(activity, permission) &&
                    (!hasAskedForPermission(activity, permission) ||
                            shouldShowRational(activity, permission));
        }
        return false;
    }

    public static void goToAppSettings(Activity activity) {
        // Targets this app's system details screen through a "package:" URI built from its own
        // package name.
        android.content.Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .fromParts("package", activity.getPackageName(), null));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
    }

    public static boolean hasAskedForPermission(Activity activity, String permission){
        // The key is the raw permission string; it reads false until marked, and it shares the
        // default preferences with other entries.
        return PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(permission,false);
    }

    public static void markedPermissionAsAsked(Activity activity,String permission) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(permission, true).apply();
    }
}
