/*
 * Adapts a BaseActivity to PermissionDeniedCallback. run() hands the adapter to
 * PermissionDispatcher. The two-array run() forwards the denied and never-ask permissions to
 * showCameraStorageDenied.
 */
package com.calmevex.stu.base;

public final class BaseActivityPermissionAdapter implements BaseActivity.PermissionDeniedCallback {
    private final BaseActivity activity;

    public BaseActivityPermissionAdapter(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void run() {
        PermissionDispatcher.dispatch(this);
    }

    @Override
    public final void run(String[] denied,
            String[] permissionsNeverAsk) {
        activity.showCameraStorageDenied(denied, permissionsNeverAsk);
    }
}
