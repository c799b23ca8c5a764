package com.calmevex.stu.ui.set;

import app.inject.viewmodel.ViewModelFactory;

import g.b;

public final class MyInfoPhoneActivityInjector implements b<NewMyInfoPhoneActivity> {
    /**
     * Assigns the field directly, so it must be visible from this package.
     */
    public static void injectViewModelFactory(NewMyInfoPhoneActivity instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
