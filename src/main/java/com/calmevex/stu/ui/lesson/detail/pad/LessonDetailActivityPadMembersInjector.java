/*
 * Sets the pad lesson-detail activity's viewModelFactory field to the given ViewModelFactory; that
 * single assignment is all it does.
 */
package com.calmevex.stu.ui.lesson.detail.pad;

import app.inject.viewmodel.ViewModelFactory;

public final class LessonDetailActivityPadMembersInjector {
    public static void injectController(LessonDetailActivityPad padActivity, ViewModelFactory controller) {
        padActivity.viewModelFactory = controller;
    }
}
