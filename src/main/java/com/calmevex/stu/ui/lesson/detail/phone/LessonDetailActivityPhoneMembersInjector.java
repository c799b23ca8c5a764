/*
 * Sets the phone lesson-detail activity's viewModelFactory field to the given ViewModelFactory;
 * that single assignment is all it does.
 */
package com.calmevex.stu.ui.lesson.detail.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class LessonDetailActivityPhoneMembersInjector {
    public static void injectController(LessonDetailActivityPhone phoneActivity, ViewModelFactory controller) {
        phoneActivity.viewModelFactory = controller;
    }
}
