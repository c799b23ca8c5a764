package com.calmevex.stu.ui.lesson.detail.phone;

import app.inject.viewmodel.ViewModelFactory;
import g.b;

public final class LessonDetailActivityPhoneMembersInjector implements b<LessonDetailActivityPhone> {
    /**
     * Sets the field directly; run before the activity reads viewModelFactory.
     */
    public static void injectController(LessonDetailActivityPhone phoneActivity, ViewModelFactory controller) {
        phoneActivity.viewModelFactory = controller;
    }
}
