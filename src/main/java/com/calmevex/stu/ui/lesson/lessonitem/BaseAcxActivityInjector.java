/*
 * Assigns the given ViewModelFactory to a BaseAcxActivity's viewModelFactory field, replacing
 * whatever value it held.
 */
package com.calmevex.stu.ui.lesson.lessonitem;

import app.inject.viewmodel.ViewModelFactory;

public final class BaseAcxActivityInjector {
    public static void injectMembers(BaseAcxActivity baseAcxActivity, ViewModelFactory viewModelFactory) {
        baseAcxActivity.viewModelFactory = viewModelFactory;
    }
}
