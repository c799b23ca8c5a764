/*
 * Puts the given factory into a SingingResourceFragment's viewModelFactory field, overwriting what
 * was there.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback;

import app.inject.viewmodel.ViewModelFactory;

public final class AcxSingingDelegateInjector {

    public static void injectMembers(SingingResourceFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
