package com.calmevex.stu.ui.lesson.lessonshop;

import app.inject.viewmodel.ViewModelFactory;
import g.b;

public final class LessonShopActivity_MembersInjector implements b<LessonShopActivity> {

    public static void injectPresenter(LessonShopActivity activity, ViewModelFactory factory) {
        // Assigns the field directly, so the field must not be private.
        activity.viewModelFactory = factory;
    }
}
