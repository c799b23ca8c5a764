/*
 * Sets a SingingComposeFragment's viewModelFactory field, replacing any factory it held before.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose;

import app.inject.viewmodel.ViewModelFactory;

public final class SingingBaseInjector {

    public static void injectMembers(SingingComposeFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
