package com.calmevex.stu.ui.set;

import app.inject.viewmodel.ViewModelFactory;

/**
 * Writes the given ViewModelFactory into a NewMyInfoPhoneActivity's viewModelFactory field; it
 * must run before the activity reads that field.
 */
public final class MyInfoPhoneActivityInjector {
    public static void injectViewModelFactory(NewMyInfoPhoneActivity instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
