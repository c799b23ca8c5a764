/*
 * Assigns the given factory to an ACXSingPlaybackFragment's viewModelFactory field, overwriting
 * any previous value.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback;

import app.inject.viewmodel.ViewModelFactory;

public final class AcxSingingViewInjector {

    public static void injectMembers(ACXSingPlaybackFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
