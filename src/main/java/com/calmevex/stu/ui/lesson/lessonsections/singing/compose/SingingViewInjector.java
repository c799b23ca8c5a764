/*
 * Sets a SingingPlayFragment2's viewModelFactory field to the given factory, replacing any value
 * it held before.
 */
package com.calmevex.stu.ui.lesson.lessonsections.singing.compose;

import app.inject.viewmodel.ViewModelFactory;

public final class SingingViewInjector {

    public static void injectMembers(SingingPlayFragment2 instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
