/*
 * Dagger AndroidInjector for LessonDetailActivityPhone; its abstract Builder is seeded with the
 * activity instance it injects.
 */
package app.di.activity;

import com.calmevex.stu.ui.lesson.detail.phone.LessonDetailActivityPhone;

import dagger.android.AndroidInjector;

public interface LessonDetailPhoneSubcomponent extends AndroidInjector<LessonDetailActivityPhone> {
    abstract class Builder extends AndroidInjector.Builder<LessonDetailActivityPhone> { }
}
