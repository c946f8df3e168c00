/*
 * Thin stateless wrappers over the support-library permission check and rationale query.
 */
package com.bralevel.fullbackup.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * True only when checkSelfPermission reports PERMISSION_GRANTED; a denial gives false.
     */
    public boolean checkPermission(Context context, String permission) {
        boolean isPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            isPermissionGranted = true;
        } else {
            isPermissionGranted = false;
        }
        return isPermissionGranted;
    }
    /**
     * Passes straight through to ActivityCompat, the same check AppPermission makes before each
     * request.
     */
    public boolean shouldShowRequestPermissionRationaleDialog(Activity activityContext,String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activityContext,permission);
    }

}
