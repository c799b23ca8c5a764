/*
 * Assigns the given factory to a SingingPlayFragment's viewModelFactory field, overwriting
 * whatever was there.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose;

import app.inject.viewmodel.ViewModelFactory;

public final class SingingPlayerInjector {

    public static void injectMembers(SingingPlayFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
