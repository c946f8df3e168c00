/*
 * Asks the user for runtime permissions from an Activity and offers a way to the app's system
 * settings page. Each request method first checks whether the platform wants a rationale shown. If
 * so, it shows an OK/Cancel dialog and requests only on OK; otherwise it requests at once. Results
 * reach the activity's permission callback with one of the PERMISSIONS_ request codes, and
 * openAppInfoSetting starts the settings page for a result under REQUEST_APPINFO_SETTING. The
 * activity is kept in a field that each request method overwrites and that the dialog's OK handler
 * reads when clicked.
 */
package com.bralevel.fullbackup.permission;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

public class AppPermission {
    /**
     * Set by each request method before its dialog shows; the OK handler reads it at click time,
     * so a later request on the same object with another activity changes which activity an
     * earlier open dialog requests through.
     */
    Activity mActivityContext;
    /**
     * Request codes passed to requestPermissions; the activity's result callback gets the same
     * code back, which tells the requests apart.
     */
    public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE = 100;
    public static final int PERMISSIONS_READ_CONTACT = 101;
    public static final int PERMISSIONS_READ_SMS= 102;
    public static final int PERMISSIONS_READ_CALLLOG = 103;
    public static final int PERMISSIONS_READ_BOOKMARK = 104;
    private static final int REQUEST_APPINFO_SETTING = 105;


    public  void requestExternalStoragePermission(Activity activityContext){
        mActivityContext = activityContext;
        // True after an earlier denial without "don't ask again"; false before the first request
        // and after a permanent denial, and in those cases the system prompt is requested
        // directly.
        if(ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            showMessageOKCancel(activityContext,"You need to allow to write external storage for saving backup files", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivityContext,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            PERMISSIONS_WRITE_EXTERNAL_STORAGE);
                }
            });
        }else {
            ActivityCompat.requestPermissions(mActivityContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }
    /**
     * Cancel has no listener, so it only closes the dialog and no request is made.
     */
    public void showMessageOKCancel(Activity activityContext, String message, DialogInterface.OnClickListener okListener) {
        new  AlertDialog.Builder(activityContext)
                .setTitle("Permission Require")
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Codes without a case, such as PERMISSIONS_READ_BOOKMARK, leave the name empty in the
     * message. On OK it opens this app's details page in system settings, found by a package: URI,
     * and the activity gets REQUEST_APPINFO_SETTING in onActivityResult when the user returns.
     */
    public void openAppInfoSetting(final Activity activityContext, int requestPermissionCode) {
        String permission = "";
       switch (requestPermissionCode) {
           case PERMISSIONS_WRITE_EXTERNAL_STORAGE:
               permission = "External Storage";
               break;
           case PERMISSIONS_READ_CONTACT:
               permission = "Read Contact";
               break;
           case PERMISSIONS_READ_SMS:
               permission = "Read SMS";
               break;
           case PERMISSIONS_READ_CALLLOG:
               permission = "Read CallLog";
               break;
       }
        showMessageOKCancel(activityContext, "To use this feature , you need to allow access to "+permission+"on the Setting page", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activityContext.getPackageName(), null);
                intent.setData(uri);
                activityContext.startActivityForResult(intent, REQUEST_APPINFO_SETTING);
            }
        });
    }

    /**
     * Same rationale-then-request flow as the storage request, for READ_CONTACTS under
     * PERMISSIONS_READ_CONTACT.
     */
    public void requestReadContactPermission(Activity activityContext) {
        mActivityContext = activityContext;
        if(ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.READ_CONTACTS))
        {
            showMessageOKCancel(activityContext,"You need to allow to read contact permission for contact backup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivityContext,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_READ_CONTACT);
                }
            });
        }else {
            ActivityCompat.requestPermissions(mActivityContext,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_READ_CONTACT);
        }
        }
    /**
     * Same rationale-then-request flow, for READ_SMS under PERMISSIONS_READ_SMS.
     */
    public void requestReadSMSPermission(Activity activityContext) {
        mActivityContext = activityContext;
        if(ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.READ_SMS))
        {
            showMessageOKCancel(activityContext,"You need to allow to read SMS permission for SMS backup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivityContext,
                            new String[]{Manifest.permission.READ_SMS},
                            PERMISSIONS_READ_SMS);
                }
            });
        }else {
            ActivityCompat.requestPermissions(mActivityContext,
                    new String[]{Manifest.permission.READ_SMS},
                    PERMISSIONS_READ_SMS);
        }
    }
    /**
     * Same rationale-then-request flow, for READ_CALL_LOG under PERMISSIONS_READ_CALLLOG.
     */
    public void requestCallLogPermission(Activity activityContext) {
        mActivityContext = activityContext;
        if(ActivityCompat.shouldShowRequestPermissionRationale(activityContext, Manifest.permission.READ_CALL_LOG))
        {
            showMessageOKCancel(activityContext,"You need to allow to read CallLog permission for CallLog backup", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(mActivityContext,
                            new String[]{Manifest.permission.READ_CALL_LOG},
                            PERMISSIONS_READ_CALLLOG);
                }
            });
        }else {
            ActivityCompat.requestPermissions(mActivityContext,
                    new String[]{Manifest.permission.READ_CALL_LOG},
                    PERMISSIONS_READ_CALLLOG);
        }
    }

}
