/*
 * Injector that stores the given ViewModelFactory in the activity's viewModelFactory field.
 */
package com.calmevex.stu.ui.lesson.lessonshop;

import app.inject.viewmodel.ViewModelFactory;

public final class LessonShopActivity_MembersInjector {

    public static void injectPresenter(LessonShopActivity activity, ViewModelFactory factory) {
        activity.viewModelFactory = factory;
    }
}
