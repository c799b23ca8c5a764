/*
 * Turns camera permission results for a BaseFragment into one of three callbacks on that fragment.
 * Only request code 3 is handled, and every other code is ignored.
 */
package com.calmevex.stu.base;

import android.Manifest;
import android.os.Build;

final class PermissionResultHandler {


    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};


    static void handlePermissionResult(BaseFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // Apps that target below API 23 are granted permissions at install time, so here
                // the live permission state decides instead of grantResults. A missing camera
                // grant counts as a denial.
                if(target.getActivity().getApplicationInfo().targetSdkVersion<Build.VERSION_CODES.M
                        && !permissions.dispatcher.PermissionUtils.hasSelfPermissions(target.getActivity(), CAMERA_PERMISSIONS)){
                    target.showPermissionDeniedToast();
                    return;
                }
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.onPermissionGranted();
                } else if(!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), CAMERA_PERMISSIONS)) {
                    target.showPermissionSettingsDialog();
                } else {
                    target.showPermissionDeniedToast();
                }
                break;
        }
    }
}
