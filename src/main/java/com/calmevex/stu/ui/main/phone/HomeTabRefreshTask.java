/*
 * Adapts a HomeTabController to BaseActivity.PermissionGrantedCallback, so that running the
 * callback calls the controller's loadShareUrl.
 */
package com.calmevex.stu.ui.main.phone;

import com.calmevex.stu.base.BaseActivity;

class HomeTabRefreshTask implements BaseActivity.PermissionGrantedCallback {

  final HomeTabController controller;

  HomeTabRefreshTask(HomeTabController homeTabController) {
    this.controller = homeTabController;
  }

  @Override
  public void run() {
    this.controller.loadShareUrl();
  }
}
