/*
 * Writes the given ViewModelFactory into a NewChangeDnsActivity's viewModelFactory field; it must
 * run before the activity reads that field.
 */
package com.calmevex.stu.ui.set;

import app.inject.viewmodel.ViewModelFactory;

public final class ChangeDnsActivityInjector {
    public static void injectViewModelFactory(NewChangeDnsActivity instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
