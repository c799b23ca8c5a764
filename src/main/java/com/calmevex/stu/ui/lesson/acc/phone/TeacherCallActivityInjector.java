/*
 * Assigns the given ViewModelFactory to a TeacherCallActivity's viewModelFactory field, replacing
 * whatever value it held.
 */
package com.calmevex.stu.ui.lesson.acc.phone;

import app.inject.viewmodel.ViewModelFactory;

public final class TeacherCallActivityInjector {
    public static void injectMembers(TeacherCallActivity teacherCallActivity, ViewModelFactory viewModelFactory) {
        teacherCallActivity.viewModelFactory = viewModelFactory;
    }
}
