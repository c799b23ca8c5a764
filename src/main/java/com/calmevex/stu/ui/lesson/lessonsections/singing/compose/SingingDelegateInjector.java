/*
 * Puts the factory passed in into a SingingPracticeFragment's viewModelFactory field, replacing
 * any earlier one.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose;

import app.inject.viewmodel.ViewModelFactory;

public final class SingingDelegateInjector {

    public static void injectMembers(SingingPracticeFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
