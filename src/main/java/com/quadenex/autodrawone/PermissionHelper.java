package com.quadenex.autodrawone;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class PermissionHelper {
    private static int recordAudioRequestCode = 0;
    private static int storagePermissionRequestCode = 0;

    /**
     * Only request code 1 is handled; an empty grantResults array, which Android delivers when the
     * request is interrupted, is logged as a denial.
     */
    public static void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.w("CheckPermissionsUtils", "RECORD_AUDIO Permission granted by user.");
                } else {
                    Log.w("CheckPermissionsUtils", "RECORD_AUDIO Permission denied by user.");
                }
                return;
            }
        }
    }

    public static boolean requestStoragePermission(Activity activity) {
        boolean result = false;
        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous; the caller gets false now and is not called again by
            // this helper.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            result = true;
        }
        return result;
    }
}
