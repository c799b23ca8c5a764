/*
 * Both permission adapters pass themselves to dispatch from run(); because its body is empty,
 * those calls change nothing.
 */
package com.calmevex.stu.base;

public final class PermissionDispatcher {

    // No-op.
    public static void dispatch(BaseActivity.PermissionDeniedCallback callback) {
    }

}
