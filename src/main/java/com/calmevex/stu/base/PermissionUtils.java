/*
 * Runs the camera, record-audio and storage permission flows for a BaseActivity. Each request
 * method does one of three things: it calls the activity's Need* method at once if the permission
 * is held, shows the activity's rationale with a callback, or asks the system with request code 0,
 * 1 or 2. onPermissionResult must receive the results of those requests. It maps each code back to
 * its permission and calls the matching Need*, never-ask or denied method. The rationale callbacks
 * hold the activity through a weak reference, and proceed re-sends the same request code.
 */
package com.calmevex.stu.base;

import android.Manifest;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class PermissionUtils {

    /**
     * Each array holds one permission and is paired with a fixed request code (0 camera, 1 audio,
     * 2 storage) that onPermissionResult switches on.
     */
    private static final String[] CAMERA_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    private static final String[] RECORD_AUDIO_PERMISSIONS = new String[]{android.Manifest.permission.RECORD_AUDIO};
    private static final String[] STORAGE_PERMISSIONS = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * If the permission is held, NeedCamera runs now. If a rationale is due,
     * showRationaleForCamera runs and is expected to call proceed or cancel. Otherwise a system
     * request with code 0 is made, and its answer arrives in onPermissionResult.
     */
    static void requestCameraPermission(BaseActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
            target.NeedCamera();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
            target.showRationaleForCamera(new CameraRationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, CAMERA_PERMISSIONS, 0);
        }
    }

    /**
     * Same three-way decision as for the camera, using RECORD_AUDIO and request code 1.
     */
    static void requestRecordAudioPermission(BaseActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, RECORD_AUDIO_PERMISSIONS)) {
            target.NeedRecordAudio();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, RECORD_AUDIO_PERMISSIONS)) {
            target.showRationaleForRecordAudio(new AudioRationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, RECORD_AUDIO_PERMISSIONS, 1);
        }
    }

    /**
     * Same three-way decision as for the camera, using WRITE_EXTERNAL_STORAGE and request code 2.
     */
    static void requestStoragePermission(BaseActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
            target.NeedStorage();
        } else if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
            target.showRationaleForStorage(new StorageRationaleCallback(target));
        } else {
            ActivityCompat.requestPermissions(target, STORAGE_PERMISSIONS, 2);
        }
    }

    /**
     * requestCode and grantResults must come from the activity's onRequestPermissionsResult.
     * Unknown codes, including the fragment's code 3, reach default and do nothing.
     */
    static void onPermissionResult(BaseActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // For targets below API 23 the live permission state decides. A missing grant is a
                // denial, and a present grant falls through to the normal check.
                if(target.getApplicationInfo().targetSdkVersion<Build.VERSION_CODES.M
                        && !permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)){
                    target.showCameraDenied();
                    return;
                }
                // Granted leads to Need*. Otherwise no due rationale means never-ask-again, and
                // anything else is a plain denial. Example: the user denies with "don't ask again"
                // ticked, shouldShowRequestPermissionRationale returns false, and
                // onCameraNeverAskAgain runs.
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.NeedCamera();
                } else if(!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraNeverAskAgain();
                } else {
                    target.showCameraDenied();
                }
                break;
            // Same three outcomes as case 0, for record-audio.
            case 1:
                if(target.getApplicationInfo().targetSdkVersion<Build.VERSION_CODES.M
                        && !permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, RECORD_AUDIO_PERMISSIONS)){
                    target.showRecordAudioDenied();
                    return;
                }
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.NeedRecordAudio();
                } else if(!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, RECORD_AUDIO_PERMISSIONS)) {
                    target.onRecordAudioNeverAskAgain();
                } else {
                    target.showRecordAudioDenied();
                }
                break;
            // Same three outcomes as case 0, for storage.
            case 2:
                if(target.getApplicationInfo().targetSdkVersion<Build.VERSION_CODES.M
                        && !permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)){
                    target.showStorageDenied();
                    return;
                }
                if (permissions.dispatcher.PermissionUtils.verifyPermissions(grantResults)) {
                    target.NeedStorage();
                } else if(!permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(target, STORAGE_PERMISSIONS)) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.showStorageDenied();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Passed to showRationaleForCamera. proceed re-requests with code 0 so that the answer returns
     * through the same case, and cancel reports a denial.
     */
    private static final class CameraRationaleCallback implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<BaseActivity> activityRef;

        private CameraRationaleCallback(BaseActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final BaseActivity activity = activityRef.get();
            // The activity may have been garbage-collected while the rationale was open, and in
            // that case nothing happens.
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 0);
        }

        @Override
        public void cancel() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            activity.showCameraDenied();
        }
    }

    /**
     * Rationale callback for record-audio. proceed re-requests with code 1, and cancel calls
     * showRecordAudioDenied.
     */
    private static final class AudioRationaleCallback implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<BaseActivity> activityRef;

        private AudioRationaleCallback(BaseActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, RECORD_AUDIO_PERMISSIONS, 1);
        }

        @Override
        public void cancel() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            activity.showRecordAudioDenied();
        }
    }

    /**
     * Rationale callback for storage. proceed re-requests with code 2, and cancel calls
     * showStorageDenied.
     */
    private static final class StorageRationaleCallback implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<BaseActivity> activityRef;

        private StorageRationaleCallback(BaseActivity target) {
            this.activityRef = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            final BaseActivity activity = activityRef.get();
            if (activity == null) return;
            activity.showStorageDenied();
        }
    }
}
