/*
 * Sets a ComposeMediaFragment's viewModelFactory field, replacing any value it held before.
 */
package com.calmevex.stu.ui.lesson.lessonsections.acxsing.playback;

import app.inject.viewmodel.ViewModelFactory;

public final class AcxSingingBaseInjector {

    public static void injectMembers(ComposeMediaFragment instance, ViewModelFactory factory) {
        instance.viewModelFactory = factory;
    }
}
