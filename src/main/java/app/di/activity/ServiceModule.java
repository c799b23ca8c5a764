/*
 * Supplies StudentApi by calling RetrofitManager.getInstance().getService on every request;
 * nothing is kept here.
 */
package app.di.activity;

import app.net.RetrofitManager;
import app.net.StudentApi;

/**
 * APP服务提供
 */
public class ServiceModule {
    StudentApi provideService() {
        return RetrofitManager.getInstance().getService(StudentApi.class);
    }
}
