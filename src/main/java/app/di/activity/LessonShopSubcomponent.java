/*
 * Dagger AndroidInjector for LessonShopActivity; its abstract Builder is seeded with the activity
 * instance to inject.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.lessonshop.LessonShopActivity;

import dagger.android.AndroidInjector;

public interface LessonShopSubcomponent extends AndroidInjector<LessonShopActivity> {
    abstract class Builder extends AndroidInjector.Builder<LessonShopActivity> { }
}
